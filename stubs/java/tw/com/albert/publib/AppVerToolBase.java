/*
 * Stands in for the maker's shared library (publib): AppVerToolBase, which tells the app about a
 * first install or an upgrade.
 */
package tw.com.albert.publib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Keeps the last seen version code in its own preferences. setSingleton compares it with the
 * app's versionCode: no stored code on a first install calls onAppNewInstall, a different stored
 * code calls onAppUpdate; the current code is then stored.
 */
public abstract class AppVerToolBase {
    private static final String PREFS_NAME = "publib_app_ver";
    private static final String KEY_VERSION_CODE = "VERSION_CODE";

    private static AppVerToolBase singleton;
    private final Application app;

    public AppVerToolBase(Application app) {
        this.app = app;
    }

    public Application getApp() {
        return app;
    }

    /** Called once when no version was stored and the app was never updated. */
    protected abstract void onAppNewInstall(int newVersion);

    /**
     * Called when the stored version differs from the current one. oriVersion is null when an
     * updated app has no stored version yet.
     */
    protected abstract void onAppUpdate(Integer oriVersion, int newVersion);

    /**
     * Keeps the given instance and runs the version check.
     */
    public static void setSingleton(AppVerToolBase instance) {
        singleton = instance;
        singleton.checkVersion();
    }

    private void checkVersion() {
        try {
            PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            int current = Build.VERSION.SDK_INT >= 28 ? (int) pi.getLongVersionCode() : pi.versionCode;
            SharedPreferences sp = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (!sp.contains(KEY_VERSION_CODE)) {
                // An install that was updated before this check existed has a later update time.
                if (pi.lastUpdateTime > pi.firstInstallTime) {
                    onAppUpdate(null, current);
                } else {
                    onAppNewInstall(current);
                }
            } else {
                int stored = sp.getInt(KEY_VERSION_CODE, current);
                if (stored != current) {
                    onAppUpdate(stored, current);
                }
            }
            sp.edit().putInt(KEY_VERSION_CODE, current).apply();
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }
}
