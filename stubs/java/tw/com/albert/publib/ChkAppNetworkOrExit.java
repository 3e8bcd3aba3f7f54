/*
 * Stands in for tw.com.albert.publib.ChkAppNetworkOrExit, the maker's check that the app runs
 * with a network connection. The check stays in force: from its date on, without a connection
 * and without a running no-ad deadline, the app is closed.
 */
package tw.com.albert.publib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Network-or-exit check run on every activity resume.
 */
public class ChkAppNetworkOrExit {

    private static final ChkAppNetworkOrExit inst = new ChkAppNetworkOrExit();

    public static ChkAppNetworkOrExit getInst() {
        return inst;
    }

    /**
     * Returns true while noAdDeadline is in the future, before sinceTimeMs, or with a network
     * connection. Otherwise tells the user that a network is needed, closes every activity of
     * the task (so the main activity too) and returns false. extra is not used.
     */
    public boolean doOnActivityResume(Activity activity, Class<? extends Activity> mainActivityClass, long sinceTimeMs,
                                      PubTool.IMyOInterface<Long> noAdDeadline, Object extra) {
        long now = System.currentTimeMillis();
        if (noAdDeadline.runAndReturn() > now || now < sinceTimeMs || isConnected(activity)) {
            return true;
        }
        Toast.makeText(activity.getApplicationContext(), R.string.publib_network_required, Toast.LENGTH_LONG).show();
        activity.finishAffinity();
        return false;
    }

    @SuppressWarnings("deprecation")
    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
