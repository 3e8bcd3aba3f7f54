/*
 * Connects the app's database and settings to an inherited Google Drive backup screen. It supplies
 * the database location and backup file name, and flushes the write-ahead log before a backup. It
 * keeps the auto-backup switches and the time string of the last backup or successful restore in
 * the app's settings, and onGetLocalSavedVerCode returns that time string. A restore is bracketed
 * by two hooks: the start hook snapshots the current counters, and the end hook cancels their
 * notifications, resets the database session and rebuilds notifications.
 */
package com.galberia.mycounter;

import com.galberia.mycounter.dao.App;
import com.galberia.mycounter.dao.DaoCounter;
import com.galberia.mycounter.dao.DaoDataAccess;

import java.util.List;

import tw.com.albert.publib.ActivityDataBackup_G;

public class ActivityBackupMyCounterG extends ActivityDataBackup_G
{

    /**
     * Set by the restore start hook, read and cleared by the end hook.
     */
    private List<DaoCounter> daoCounterListTmp;

    @Override
    public String getDbDirPath()
    {
        return App.getApp().getDbDirAndName()[0];
    }

    @Override
    public String getDbName()
    {
        return App.getApp().getDbDirAndName()[1];
    }

    @Override
    public String getGoogleBackupFileName()
    {
        // The cloud file uses the same name as the local database file.
        return App.getApp().getDbDirAndName()[1];
    }


    @Override
    public void onPreBackup()
    {
        super.onPreBackup();
        DaoDataAccess.runCmdWalCheckPointForAndroid9();
    }

    @Override
    public void onRecoveryStartInBackground(List lstFilesTmp)
    {
        super.onRecoveryStartInBackground(lstFilesTmp);

        //要恢復前，先存下資料庫中會有的『提醒通知列』到this.daoCounterListTmp
        this.daoCounterListTmp = DaoDataAccess.selectAllDaoCounter();
    }

    @Override
    public void onRecoveryEndInBackground(List lstFilesTmp)
    {
        super.onRecoveryEndInBackground( lstFilesTmp);

        //如果有取得要恢復前的『提醒通知列』，在此取消通知
        if (this.daoCounterListTmp != null)
        {
            for (DaoCounter daoCounter : this.daoCounterListTmp)
            {
                // Counter ids double as notification ids, so old notifications are cancelled even
                // for counters absent from the restored data.
                Tool.cancelNotification(this, daoCounter.getId().intValue() );
            }
            this.daoCounterListTmp = null;
        }

        //恢復後顯示新的『提醒通知列』
        App.getApp().reSetDaoSession();
        Tool.refreshAllNotification(this);
    }

    @Override
    public boolean onGetAutoBackupRecoverySetting()
    {
        return DataAccess.getConfig_GDRIVE_AUTO_BACKUP(this);
    }

    @Override
    public void onSetAutoBackupRecoverySetting(boolean isAutoBackup)
    {
        super.onSetAutoBackupRecoverySetting(isAutoBackup);
        DataAccess.setConfig_GDRIVE_AUTO_BACKUP(this, isAutoBackup);
    }


    @Override
    public void onBackupSuccess(String fileSaveTimeString)
    {
        super.onBackupSuccess(fileSaveTimeString);
        // This time string becomes the value onGetLocalSavedVerCode returns.
        DataAccess.setConfig_GDRIVE_AUTO_BACKUP_CODE(this, fileSaveTimeString);
    }

    @Override
    public void onRecoveryResultOut(boolean isSuccess, String savedTimeBackupFile)
    {
        super.onRecoveryResultOut(isSuccess,  savedTimeBackupFile);
        if( isSuccess )
        {
            // A failed restore leaves the previously stored time string unchanged.
            DataAccess.setConfig_GDRIVE_AUTO_BACKUP_CODE(this, savedTimeBackupFile);
        }
    }

    @Override
    public long onGetNoADDeadlineTime()
    {
        return DataAccess.getNoAdDeadline(this);
    }

    @Override
    public boolean onGetAutoBackupOnlyInBg()
    {
        // The base result is discarded; only the stored setting is returned.
        super.onGetAutoBackupOnlyInBg();
        return DataAccess.getConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(this);
    }

    @Override
    public void onSetAutoBackupOnlyInBg(boolean isAutoBackupOnlyInBg)
    {
        super.onSetAutoBackupOnlyInBg(isAutoBackupOnlyInBg);
        DataAccess.setConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(this, isAutoBackupOnlyInBg);
    }


    @Override
    public String onGetLocalSavedVerCode()
    {
        return DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(this);
    }
}
