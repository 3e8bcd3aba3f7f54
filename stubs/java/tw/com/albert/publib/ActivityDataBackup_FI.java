/*
 * Stands in for tw.com.albert.publib.ActivityDataBackup_FI, the maker's local-file backup screen.
 * Backups are copies of the database file in the app's own "backup" folder; a restore copies a
 * chosen one back over the database on a background thread.
 */
package tw.com.albert.publib;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Local-file backup screen. Subclasses name the database and hook into backup and restore.
 */
public abstract class ActivityDataBackup_FI extends AppCompatActivity {

    /**
     * State of one restore run, handed to the background hooks.
     */
    public static class BgStatus {
        /** True once the database file has been replaced by the backup. */
        public volatile boolean isDbReplaced = false;
    }

    private TextView tvResult;
    private ProgressBar pbProgress;
    private Button btnBackup;
    private Button btnRestore;

    /** Folder name older versions used in shared storage; backups now live in the app's own folder. */
    public abstract String getOldExternalSavePathSubDirName();

    public abstract String getDbName();

    public abstract String getDbDir();

    /** Title of the screen, or null for the default title. */
    public Integer getTitleResId() {
        return null;
    }

    /** No-ad deadline (ms) for the banner at the bottom of the screen. */
    public abstract long onGetNoADDeadlineTime();

    /** Called on a background thread before the database file is copied. */
    public void onPreBackup() {
    }

    /** Called on a background thread before the database is replaced by lstFilesTmp's file. */
    public void onRecoveryStartInBackground(List<File> lstFilesTmp, BgStatus bgStatus) {
    }

    /** Called on a background thread after the database was replaced. */
    public void onRecoveryEndInBackground(List<File> lstFilesTmp, BgStatus bgStatus) {
    }

    /** When true, every backup gets a new name; otherwise a backup of the same minute is overwritten. */
    public abstract boolean getAutoCreateNoDuplicateFileName();

    /** Called when the user changes the option; subclasses store it. */
    public void saveAutoCreateNoDuplicateFileName(boolean autoCreateNoDuplicateFileName) {
    }

    /** Shows percent (0-100) on the progress bar; callable from any thread. */
    public void updateProgressPushToUiThread(final int percent) {
        runOnUiThread(() -> this.pbProgress.setProgress(percent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publib_backup_fi);
        Integer titleResId = getTitleResId();
        setTitle(titleResId != null ? titleResId : R.string.publib_backup_title);

        this.tvResult = findViewById(R.id.publib_backup_tv_result);
        this.pbProgress = findViewById(R.id.publib_backup_pb);
        this.btnBackup = findViewById(R.id.publib_backup_btn_backup);
        this.btnRestore = findViewById(R.id.publib_backup_btn_restore);
        ((TextView) findViewById(R.id.publib_backup_tv_folder)).setText(getString(R.string.publib_backup_folder_, getBackupDir().getPath()));

        CheckBox cbNoDuplicate = findViewById(R.id.publib_backup_cb_no_duplicate);
        cbNoDuplicate.setChecked(getAutoCreateNoDuplicateFileName());
        cbNoDuplicate.setOnCheckedChangeListener((buttonView, isChecked) -> saveAutoCreateNoDuplicateFileName(isChecked));

        this.btnBackup.setOnClickListener(v -> doBackup());
        this.btnRestore.setOnClickListener(v -> chooseBackupToRestore());

        try {
            PubTool.setAD(this, 3f, findViewById(R.id.publib_backup_fl_ad), onGetNoADDeadlineTime(), true);
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    private File getBackupDir() {
        File base = getExternalFilesDir(null);
        return new File(base != null ? base : getFilesDir(), "backup");
    }

    /**
     * The database name with the time to the minute; with the no-duplicate option an existing
     * file of that name is kept and a number is added.
     */
    private File getNewBackupFile() {
        String dbName = getDbName();
        int dot = dbName.lastIndexOf('.');
        String name = dot > 0 ? dbName.substring(0, dot) : dbName;
        String ext = dot > 0 ? dbName.substring(dot) : "";
        String stamp = name + "_" + new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(new Date());
        File file = new File(getBackupDir(), stamp + ext);
        if (getAutoCreateNoDuplicateFileName()) {
            for (int i = 2; file.exists(); i++) {
                file = new File(getBackupDir(), stamp + "_" + i + ext);
            }
        }
        return file;
    }

    private void setBusy(boolean busy) {
        this.btnBackup.setEnabled(!busy);
        this.btnRestore.setEnabled(!busy);
    }

    private void showResultOnUiThread(final String msg) {
        runOnUiThread(() -> {
            this.tvResult.setText(msg);
            setBusy(false);
        });
    }

    private void doBackup() {
        setBusy(true);
        this.tvResult.setText("");
        new Thread(() -> {
            String msg;
            try {
                updateProgressPushToUiThread(0);
                onPreBackup();
                File target = getNewBackupFile();
                copyFile(new File(getDbDir(), getDbName()), target);
                updateProgressPushToUiThread(100);
                msg = getString(R.string.publib_backup_saved_, target.getName());
            } catch (Exception e) {
                PubTool.handleException(e);
                msg = getString(R.string.publib_backup_failed);
            }
            showResultOnUiThread(msg);
        }).start();
    }

    private void chooseBackupToRestore() {
        File[] files = getBackupDir().listFiles(File::isFile);
        if (files == null || files.length == 0) {
            this.tvResult.setText(R.string.publib_backup_no_backup_file);
            return;
        }
        // Newest first.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.publib_backup_choose_file)
                .setItems(names, (dialog, which) -> confirmRestore(files[which]))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void confirmRestore(final File file) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.publib_backup_confirm_restore_, file.getName()))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> doRestore(file))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void doRestore(final File file) {
        setBusy(true);
        this.tvResult.setText("");
        new Thread(() -> {
            String msg;
            try {
                BgStatus bgStatus = new BgStatus();
                List<File> lstFilesTmp = new ArrayList<>();
                lstFilesTmp.add(file);
                updateProgressPushToUiThread(0);
                onRecoveryStartInBackground(lstFilesTmp, bgStatus);
                replaceDbFile(file, new File(getDbDir(), getDbName()));
                bgStatus.isDbReplaced = true;
                onRecoveryEndInBackground(lstFilesTmp, bgStatus);
                updateProgressPushToUiThread(100);
                msg = getString(R.string.publib_backup_restored_, file.getName());
            } catch (Exception e) {
                PubTool.handleException(e);
                msg = getString(R.string.publib_restore_failed);
            }
            showResultOnUiThread(msg);
        }).start();
    }

    static void copyFile(File src, File dst) throws IOException {
        File dir = dst.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    /**
     * Puts a copy of backup in place of dbFile. The copy is renamed over the database, so a
     * connection still open on the old file writes nothing into the new one when it closes; the
     * old file's -wal/-shm/-journal are deleted so SQLite does not apply them to the restored data.
     */
    static void replaceDbFile(File backup, File dbFile) throws IOException {
        File tmp = new File(dbFile.getPath() + ".restore");
        copyFile(backup, tmp);
        if (!tmp.renameTo(dbFile)) {
            tmp.delete();
            throw new IOException("Cannot replace " + dbFile);
        }
        new File(dbFile.getPath() + "-wal").delete();
        new File(dbFile.getPath() + "-shm").delete();
        new File(dbFile.getPath() + "-journal").delete();
    }
}
