/*
 * Stands in for the maker's shared library (publib): DialogChooseDateRange, a start/end date
 * chooser.
 */
package tw.com.albert.publib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Two date pickers (start and end) limited to [minDate, maxDate]. OK passes both days at 00:00 to
 * OnDateRangeChoosed, whose base implementation closes the dialog. The end day is inclusive, and
 * a start after the end is passed as chosen.
 */
public class DialogChooseDateRange {
    private final AlertDialog rangeDialog;
    private final DatePicker rangeDpStart;
    private final DatePicker rangeDpEnd;

    public DialogChooseDateRange(Context context, Date start, Date end, Date maxDate, Date minDate) {
        View view = LayoutInflater.from(context).inflate(R.layout.publib_dialog_choose_date_range, null);
        rangeDpStart = view.findViewById(R.id.publib_dialog_choose_date_range_dp_start);
        rangeDpEnd = view.findViewById(R.id.publib_dialog_choose_date_range_dp_end);
        initPicker(rangeDpStart, start, maxDate, minDate);
        initPicker(rangeDpEnd, end, maxDate, minDate);
        rangeDialog = new AlertDialog.Builder(context)
                .setView(view)
                // The listener is set after show() so that OK does not close the dialog by itself.
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private static void initPicker(DatePicker dp, Date date, Date maxDate, Date minDate) {
        dp.setMinDate(minDate.getTime());
        dp.setMaxDate(maxDate.getTime());
        Calendar c = PubTool.getNoTime(date);
        dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    private static Date getPickedDate(DatePicker dp) {
        // Clearing focus commits a value typed into a spinner field.
        dp.clearFocus();
        return PubTool.createDate(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), 0, 0, 0);
    }

    public void show() {
        rangeDialog.show();
        rangeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            try {
                OnDateRangeChoosed(getPickedDate(rangeDpStart), getPickedDate(rangeDpEnd));
            } catch (Exception e) {
                PubTool.handleException(e);
            }
        });
    }

    /**
     * Called with the chosen days (00:00) when OK is pressed. The base implementation closes the
     * dialog.
     */
    protected void OnDateRangeChoosed(Date dateNoTimeStart, Date dateNoTimeEnd) {
        rangeDialog.dismiss();
    }
}
