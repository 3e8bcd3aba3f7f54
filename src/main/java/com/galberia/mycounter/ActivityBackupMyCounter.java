/*
 * Connects the app's database and settings to an inherited local backup and restore screen. It
 * supplies the database directory and name, and flushes the write-ahead log before a backup. A
 * restore is bracketed by two hooks: the start hook snapshots the current counters into
 * daoCounterListTmp, and the end hook cancels their notifications, resets the database session and
 * rebuilds notifications. Progress is pushed as 33, then 66, then 100.
 */
package com.galberia.mycounter;

import com.galberia.mycounter.dao.App;
import com.galberia.mycounter.dao.DaoCounter;
import com.galberia.mycounter.dao.DaoDataAccess;

import java.util.List;

import tw.com.albert.publib.ActivityDataBackup_FI;
import tw.com.albert.publib.PubTool;

public class ActivityBackupMyCounter extends ActivityDataBackup_FI
{

    /**
     * Counters read before a restore; filled by the start hook, consumed and set back to null by
     * the end hook.
     */
    private List<DaoCounter> daoCounterListTmp;

    @Override
    public String getOldExternalSavePathSubDirName()
    {
        return "";
    }

    @Override
    public String getDbName()
    {
        return App.getApp().getDbDirAndName()[1];
    }

    @Override
    public String getDbDir()
    {
        return App.getApp().getDbDirAndName()[0];
    }

    @Override
    public Integer getTitleResId()
    {
        return super.getTitleResId();
    }

    @Override
    public long onGetNoADDeadlineTime()
    {
        return DataAccess.getNoAdDeadline(this);
    }

    @Override
    public void onPreBackup()
    {
        super.onPreBackup();
        // Runs before the copy so rows still held in the write-ahead log are in the main database
        // file being backed up.
        DaoDataAccess.runCmdWalCheckPointForAndroid9();
    }

    @Override
    public void onRecoveryStartInBackground(List lstFilesTmp, BgStatus bgStatus)
    {
        super.onRecoveryStartInBackground(lstFilesTmp, bgStatus);

        //要恢復前，先存下資料庫中會有的『提醒通知列』到this.daoCounterListTmp
        this.daoCounterListTmp = DaoDataAccess.selectAllDaoCounter();
        try
        {
            // An interrupted sleep is only passed to PubTool.handleException, and the restore
            // continues.
            Thread.sleep(100);
        } catch (InterruptedException e)
        {
            PubTool.handleException(e, false);
        }
        updateProgressPushToUiThread(33);
        try
        {
            Thread.sleep(100);
        } catch (InterruptedException e)
        {
            PubTool.handleException(e, false);
        }
    }

    @Override
    public void onRecoveryEndInBackground(List lstFilesTmp, BgStatus bgStatus)
    {
        super.onRecoveryEndInBackground( lstFilesTmp,  bgStatus);

        //如果有取得要恢復前的『提醒通知列』，在此取消通知
        if (this.daoCounterListTmp != null)
        {
            for (DaoCounter daoCounter : this.daoCounterListTmp)
            {
                // Each old counter id is the notification id to cancel, so notifications of
                // counters missing from the restored data are removed as well.
                Tool.cancelNotification(this, daoCounter.getId().intValue() );
            }
            this.daoCounterListTmp = null;
        }

        //恢復後顯示新的『提醒通知列』
        try
        {
            Thread.sleep(100);
        } catch (InterruptedException e)
        {
            PubTool.handleException(e, false);
        }
        updateProgressPushToUiThread(66);
        try
        {
            Thread.sleep(100);
        } catch (InterruptedException e)
        {
            PubTool.handleException(e, false);
        }

        // Reset after the files are replaced so the notification refresh reads the restored
        // database.
        App.getApp().reSetDaoSession();
        Tool.refreshAllNotification(this);
        updateProgressPushToUiThread(100);
    }

    @Override
    public boolean getAutoCreateNoDuplicateFileName()
    {
        return DataAccess.getConfig_AUTO_CREATE_NODUPLICATE_FILE_NAME(this);
    }

    @Override
    public void saveAutoCreateNoDuplicateFileName(boolean autoCreateNoDuplicateFileName)
    {
        super.saveAutoCreateNoDuplicateFileName(autoCreateNoDuplicateFileName);
        // Also kept in the app's own settings, which getAutoCreateNoDuplicateFileName reads back.
        DataAccess.setConfig_AUTO_CREATE_NODUPLICATE_FILE_NAME(this, autoCreateNoDuplicateFileName);
    }

}
