/*
 * Stands in for tw.com.albert.publib.PageAdShowHelp_new, the maker's full-page (interstitial) ad
 * helper. No ad is ever shown.
 */
package tw.com.albert.publib;

import android.app.Activity;
import android.content.Context;

/**
 * Full-page ad helper that shows no ad.
 */
public class PageAdShowHelp_new {

    public PageAdShowHelp_new(Context app, long intervalMs, PubTool.IMyOInterface<Long> noAdDeadline,
                              PubTool.IMyIOInterface<Activity, Boolean> isOwnActivity) {
    }

    public void doOnActivityResumed(Activity activity, PubTool.IMyOInterface<Boolean> reachAdShowTimeCond) {
    }

    public void doOnActivityPaused(Activity activity) {
    }

    /** Shows no ad; nextTime, when given, runs at once so the caller's flow goes on. */
    public void tryShowPageAdDuringActivity(Activity target, Runnable nextTime) {
        if (nextTime != null) {
            nextTime.run();
        }
    }
}
