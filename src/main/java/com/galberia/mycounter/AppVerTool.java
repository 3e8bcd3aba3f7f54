/*
 * Runs a one-time settings migration on an app upgrade through the hooks of AppVerToolBase. A new
 * install needs no action.
 */
package com.galberia.mycounter;

import android.app.Application;

import tw.com.albert.publib.AppVerToolBase;
import tw.com.albert.publib.PubTool;

public class AppVerTool extends AppVerToolBase {

    public AppVerTool(Application mainApplication) {
        super(mainApplication);
    }

    @Override
    protected void onAppNewInstall(int newVersion) {

    }

    @Override
    protected void onAppUpdate(Integer oriVersion, int newVersion) {
        try {
            // A missing previous version counts as 1, so such upgrades also run the migration
            // below.
            int realOldVersion = (oriVersion == null ? 1 : oriVersion);//無舊版號時視為版本1
            if (realOldVersion < newVersion) {
                // An upgrade from version 49 or earlier clears the stored backup folder, turns on
                // the old external backup option and resets the last-use time to 0.
                if (realOldVersion <= 49) {
                    DataAccess.setConfig_BACKUP_CHOOSE_DIR(getApp(), "");//清除備份資料夾路徑
                    DataAccess.setConfig_SHOW_OLD_EXTERNAL_FILE_BACKUP(getApp(), true);//打開(舊版的)外部備份選項
                    DataAccess.setConfig_USE_TIME_FROM_LAST_PAD(getApp(), 0L);
                }
            }
        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
        }
    }
}
