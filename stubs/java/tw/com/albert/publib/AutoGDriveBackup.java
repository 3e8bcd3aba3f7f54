/*
 * Stands in for tw.com.albert.publib.AutoGDriveBackup, the maker's automatic Google Drive backup.
 * Google Drive can't be reached, so a fixed folder in the app's files dir stands for the Drive:
 * the backup is a copy of the database file in that folder.
 */
package tw.com.albert.publib;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Automatic backup of the database to the Drive folder, with a notification of the result.
 */
public class AutoGDriveBackup {

    private static final String NOTI_CHANNEL_ID = "publib_gdrive_backup";

    /** The folder that stands for the Google Drive. */
    static File getDriveDir(Context context) {
        return new File(context.getFilesDir(), "gdrive");
    }

    /** The time string of a Drive backup file, kept by the app as its backup code. */
    static String getTimeString(File driveFile) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(driveFile.lastModified()));
    }

    /** Copies the database file to the Drive folder and returns the Drive file. */
    static File backupToDrive(Context context, String dbDir, String dbFileName, String driveBackupFileName) throws IOException {
        File driveFile = new File(getDriveDir(context), driveBackupFileName);
        ActivityDataBackup_FI.copyFile(new File(dbDir, dbFileName), driveFile);
        return driveFile;
    }

    /**
     * Backs the database up to the Drive folder on a background thread. Called at start-up with
     * fromStartupCheckOnlyBackupInBg true: when the "only in background" setting is on, backups
     * are made only when the app is left, so nothing is done and onNothingDone runs. Otherwise
     * preBackup runs (it flushes the WAL), the file is copied, its time string goes to
     * setBackupCode, a notification opening notiActivityClass tells the result, and onDone runs,
     * also after a failure. The Drive folder has no other writer, so getBackupCode and
     * setOnlyInBg are not needed here.
     */
    public static void startTryBackup(Activity callerActivity, int appIconResId,
                                      PubTool.IMyOInterface<Boolean> getOnlyInBg, PubTool.IMyIInterface<Boolean> setOnlyInBg,
                                      Runnable onNothingDone, boolean fromStartupCheckOnlyBackupInBg,
                                      String dbDir, String dbFileName, String driveBackupFileName,
                                      Class<? extends Activity> notiActivityClass, int pendingIntentReqCode, int notificationId, int smallIconResId,
                                      PubTool.IMyOInterface<String> getBackupCode, PubTool.IMyIInterface<String> setBackupCode,
                                      Runnable preBackup, Runnable onDone) {
        if (fromStartupCheckOnlyBackupInBg && Boolean.TRUE.equals(getOnlyInBg.runAndReturn())) {
            onNothingDone.run();
            return;
        }
        final Context context = callerActivity.getApplicationContext();
        new Thread(() -> {
            try {
                preBackup.run();
                File driveFile = backupToDrive(context, dbDir, dbFileName, driveBackupFileName);
                String timeString = getTimeString(driveFile);
                setBackupCode.runNoReturn(timeString);
                showNotification(context, appIconResId, notiActivityClass, pendingIntentReqCode, notificationId, smallIconResId,
                        context.getString(R.string.publib_gdrive_backup_done_, timeString));
            } catch (Exception e) {
                PubTool.handleException(e);
                showNotification(context, appIconResId, notiActivityClass, pendingIntentReqCode, notificationId, smallIconResId,
                        context.getString(R.string.publib_backup_failed));
            } finally {
                onDone.run();
            }
        }).start();
    }

    private static void showNotification(Context context, int appIconResId, Class<? extends Activity> notiActivityClass,
                                         int pendingIntentReqCode, int notificationId, int smallIconResId, String text) {
        try {
            String title = context.getString(R.string.publib_gdrive_title);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.createNotificationChannel(new NotificationChannel(NOTI_CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
            }
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, pendingIntentReqCode, new Intent(context, notiActivityClass), flags);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTI_CHANNEL_ID)
                    .setSmallIcon(smallIconResId)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), appIconResId);
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
            NotificationManagerCompat.from(context).notify(notificationId, builder.build());
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }
}
