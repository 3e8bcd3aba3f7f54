/*
 * Application subclass that keeps a process-wide singleton, opens the greenDAO database session,
 * and uses activity lifecycle callbacks to apply a stored colour theme and drive the page-ad
 * helper. onCreate publishes the static instance, builds the session through reSetDaoSession,
 * installs the AppVerTool singleton and then registers the callbacks. The first created activity
 * starts MobileAds and builds pageAdShowHelp once. The resume, pause and
 * tryShowPageAdDuringActivity paths all use that helper, so they depend on an activity having been
 * created first; until then their exceptions are caught and reported.
 */
package com.galberia.mycounter.dao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.galberia.mycounter.ActivityMain;
import com.galberia.mycounter.AppVerTool;
import com.galberia.mycounter.DataAccess;
import com.galberia.mycounter.R;
import com.galberia.mycounter.Tool;
import com.google.android.gms.ads.MobileAds;

import javax.annotation.Nullable;

import org.greenrobot.greendao.database.Database;

import tw.com.albert.publib.AppVerToolBase;
import tw.com.albert.publib.ChkAppNetworkOrExit;
import tw.com.albert.publib.PageAdShowHelp_new;
import tw.com.albert.publib.PubTool;

public class App extends MultiDexApplication {

    private static final boolean  ENCRYPTED           = false;
    /**
     * The same name is used to open the database and is returned by getDbDirAndName, so both
     * always point at one file.
     */
    private static final String   DBName              = "MyCounter.db";
    private static       App      app;
    private              DaoSession daoSession;
    private MyOpenHelper helper;

    public int needRestartAppForThemeChange = 0;
    private PageAdShowHelp_new pageAdShowHelp;
    /**
     * Becomes true after the first onActivityCreated, so MobileAds initialization and helper
     * creation happen at most once per process.
     */
    private boolean calledAdInit= false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before AppVerTool is built, because that constructor receives this static field
        // rather than this.
        app = this;
        PubTool.currentRefApp = this;

        // Opens the database before any activity exists, so getDaoSession is non-null once
        // onCreate returns.
        this.reSetDaoSession();
        AppVerToolBase.setSingleton(new AppVerTool(app));

        this.registerActivityLifecycleCallbacks(this.callback );
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, ahead of onCreate, so classes in secondary dex files can load
        // before anything else touches them.
        MultiDex.install(this);
    }

    /**
     * Replaces both helper and session; code holding the previous DaoSession must call
     * getDaoSession again afterwards.
     */
    public void reSetDaoSession() {
        // A failure while closing the old helper is only reported, and the database is reopened
        // anyway.
        try { if (this.helper != null) { this.helper.close(); } }
        catch (Exception e) { PubTool.handleException( e ); }
        this.helper = new MyOpenHelper(this, DBName);
        Database  db     = helper.getWritableDb();
        this.daoSession = new DaoMaster(db).newSession(); //取得session用於取得各table的data存取物件
        // Only logs a debug message when the helper reports false; nothing is seeded here.
        if(!this.helper.getHasInitDataThenSetTrue()) { PubTool.handleDebug( "DB新建立!" );}
    }

    public String[] getDbDirAndName(  ) {
        // Two-element array: the directory containing the database file, then the bare file name
        // "MyCounter.db".
        return new String[]{this.getDatabasePath(DBName).getParent(), DBName};
    }

    /**
     * Returns null until onCreate has run.
     */
    public static App getApp() { return app; }

    public DaoSession getDaoSession() { return this.daoSession; }

    private void setForCustomActivityTheme(Activity activity) {
        try {
            // 只處理本app與publib的activity, 不處理第三方Library的activity.
            if(isMyOwnClass(activity)) {
                int nowTheme = DataAccess.getConfig_APP_THEME ( activity );
                // Only the main screen uses the NoActionBar style family; every other own activity
                // uses the AppTheme family.
                if(activity.getClass().equals(ActivityMain.class)) { // 只有主頁需要NoActionBar
                    int themeId = R.style.AppTheme_NoActionBar;
                    // Stored values 1 to 4 pick a numbered variant; any other value keeps the base
                    // style, e.g. 3 gives AppTheme_NoActionBar_3, while 0 or 7 gives
                    // AppTheme_NoActionBar.
                    if (nowTheme == 1) { themeId = R.style.AppTheme_NoActionBar_1; } else if (nowTheme == 2) { themeId = R.style.AppTheme_NoActionBar_2;  } else if (nowTheme == 3) { themeId = R.style.AppTheme_NoActionBar_3;  } else if (nowTheme == 4) { themeId = R.style.AppTheme_NoActionBar_4; }
                    activity.setTheme ( themeId );
                } else {
                    int themeId = R.style.AppTheme;
                    if (nowTheme == 1) { themeId = R.style.AppTheme_1; } else if (nowTheme == 2) { themeId = R.style.AppTheme_2;  } else if (nowTheme == 3) { themeId = R.style.AppTheme_3;  } else if (nowTheme == 4) { themeId = R.style.AppTheme_4; }
                    activity.setTheme ( themeId );
                }
            }
        } catch (Exception e) {
            PubTool.handleException( "SuperBear", e);
        }
    }

    private static boolean isMyOwnClass( Activity activity) {
        String activityPg = activity.getClass().getPackage().getName();
        String myPrivateRPg = R.class.getPackage().getName();
        String myPublicRPg = tw.com.albert.publib.R.class.getPackage().getName();
        // A prefix match on the package, so subpackages of this app or of publib count as own, and
        // activities from other libraries do not.
        return activityPg.startsWith(myPrivateRPg) ||
                activityPg.startsWith(myPublicRPg);
    }

    public void tryShowPageAdDuringActivity(final Activity target, @Nullable Runnable nextTime) {
        try {
            // Throws before the first activity is created because the helper is still null; the
            // catch reports it.
            this.pageAdShowHelp.tryShowPageAdDuringActivity(target, nextTime);
        } catch(Exception ex) {
            PubTool.handleException("SuperBear", ex);
        }
    }

    /**
     * Initialized when the instance is constructed, so it already exists when onCreate registers
     * it.
     */
    private Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            App.this.setForCustomActivityTheme( activity );
            if(!App.this.calledAdInit) {
                // The initialization-status callback is empty, so the result is ignored.
                MobileAds.initialize(App.this, status -> {
                });

                if ( App.this.pageAdShowHelp == null ) {
                    // The no-ad deadline is read through the lambda on each call, not captured
                    // once.
                    App.this.pageAdShowHelp = new PageAdShowHelp_new(App.this , Tool.USE_TIME_SUM_FOR_PAGE_AD, () -> DataAccess.getNoAdDeadline(App.this), (Activity currentAct) -> App.isMyOwnClass( currentAct ) );
                }
                App.this.calledAdInit = true;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                // Rechecked on each resume; the long constant and the no-ad deadline supplier are
                // passed straight through to the network check.
                boolean canUse = ChkAppNetworkOrExit.getInst().doOnActivityResume(activity, ActivityMain.class, 1618023600000L, () -> DataAccess.getNoAdDeadline( activity ), null);
                // Inverts the check's result, so the helper receives true when doOnActivityResume
                // returned false.
                PubTool.IMyOInterface reachADShowTimeCond_withIAPNoAddCond = () -> !canUse;
                App.this.pageAdShowHelp.doOnActivityResumed(activity, reachADShowTimeCond_withIAPNoAddCond);
            } catch(Exception ex) {
                PubTool.handleException("SuperBear", ex);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            try {
                // Without this forwarding the helper would only see resumes and never the matching
                // pauses.
                App.this.pageAdShowHelp.doOnActivityPaused(activity);
            } catch(Exception ex) {
                PubTool.handleException("SuperBear", ex);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
