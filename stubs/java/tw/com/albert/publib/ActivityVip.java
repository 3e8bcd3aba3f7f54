/*
 * Stands in for tw.com.albert.publib.ActivityVip, the maker's in-app purchase (VIP) screen.
 * Billing can't be had: the screen shows the deadlines and the auto-sync option, and every
 * purchase answers that nothing was paid, leaving the deadlines as they are.
 */
package tw.com.albert.publib;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.util.Date;

/**
 * VIP screen. Subclasses read and store the no-ad deadline, the specific-features deadline and
 * the auto-sync option.
 */
public abstract class ActivityVip extends AppCompatActivity {

    public abstract long getNoAdDeadlineTime();

    /** Called when a purchase moves the no-ad deadline; subclasses store it. */
    public void setNoAdDeadlineTime(long val) {
    }

    public abstract boolean getAutoSyncWithGDrive();

    /** Called when the user changes the auto-sync option; subclasses store it. */
    public void setAutoSyncWithGDrive(boolean val) {
    }

    public abstract long getSpecificFeaturesDeadlineTime();

    /** Called when a purchase moves the specific-features deadline; subclasses store it. */
    public void setSpecificFeaturesDeadlineTime(long val) {
    }

    public abstract String getSpecificFeaturesDesc();

    /** Whether the specific-features part is shown. */
    public abstract boolean getSpecificFeaturesEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publib_vip);
        setTitle(R.string.publib_vip_title);

        findViewById(R.id.publib_vip_ll_sf).setVisibility(getSpecificFeaturesEnabled() ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.publib_vip_tv_sf_desc)).setText(getSpecificFeaturesDesc());

        SwitchCompat swAutoSync = findViewById(R.id.publib_vip_sw_auto_sync);
        swAutoSync.setChecked(getAutoSyncWithGDrive());
        swAutoSync.setOnCheckedChangeListener((buttonView, isChecked) -> setAutoSyncWithGDrive(isChecked));

        final TextView tvMsg = findViewById(R.id.publib_vip_tv_msg);
        View.OnClickListener onBuy = v -> tvMsg.setText(R.string.publib_vip_unpaid);
        findViewById(R.id.publib_vip_btn_buy_no_ad).setOnClickListener(onBuy);
        findViewById(R.id.publib_vip_btn_buy_sf).setOnClickListener(onBuy);
        ((TextView) findViewById(R.id.publib_vip_tv_no_ad_deadline)).setText(getDeadlineText(getNoAdDeadlineTime()));
        ((TextView) findViewById(R.id.publib_vip_tv_sf_deadline)).setText(getDeadlineText(getSpecificFeaturesDeadlineTime()));
    }

    private String getDeadlineText(long deadline) {
        if (deadline <= System.currentTimeMillis()) {
            return getString(R.string.publib_vip_not_active);
        }
        Date date = new Date(deadline);
        return getString(R.string.publib_vip_until_, DateFormat.getDateFormat(this).format(date) + " " + DateFormat.getTimeFormat(this).format(date));
    }
}
