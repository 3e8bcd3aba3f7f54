/*
 * Stands in for tw.com.albert.publib.ActivityDataBackup_G, the maker's Google Drive backup screen.
 * Sign-in can't be had and is taken as done; the Drive is the folder AutoGDriveBackup uses on the
 * device, so backup and restore really copy the database to and from it.
 */
package tw.com.albert.publib;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Drive backup screen. Subclasses name the database and the Drive file, store the two
 * automatic-backup settings and hook into backup and restore.
 */
public abstract class ActivityDataBackup_G extends AppCompatActivity {

    private TextView tvFileTime;
    private TextView tvLocalCode;
    private TextView tvResult;
    private ProgressBar pbBusy;
    private Button btnBackup;
    private Button btnRestore;
    private SwitchCompat swOnlyInBg;

    public abstract String getDbDirPath();

    public abstract String getDbName();

    public abstract String getGoogleBackupFileName();

    /** Called on a background thread before the database file is copied to the Drive. */
    public void onPreBackup() {
    }

    /** Called on a background thread before the database is replaced by the Drive file. */
    public void onRecoveryStartInBackground(List<File> lstFilesTmp) {
    }

    /** Called on a background thread after the database was replaced. */
    public void onRecoveryEndInBackground(List<File> lstFilesTmp) {
    }

    public abstract boolean onGetAutoBackupRecoverySetting();

    /** Called when the user turns automatic backup on or off; subclasses store it. */
    public void onSetAutoBackupRecoverySetting(boolean isAutoBackup) {
        this.swOnlyInBg.setEnabled(isAutoBackup);
    }

    /** Called after a backup with the Drive file's time string. */
    public void onBackupSuccess(String fileSaveTimeString) {
    }

    /** Called after a restore; savedTimeBackupFile is the restored Drive file's time string. */
    public void onRecoveryResultOut(boolean isSuccess, String savedTimeBackupFile) {
    }

    /** No-ad deadline (ms) for the banner at the bottom of the screen. */
    public abstract long onGetNoADDeadlineTime();

    /** Whether automatic backups are made only when the app is left; false unless overridden. */
    public boolean onGetAutoBackupOnlyInBg() {
        return false;
    }

    /** Called when the user changes the "only in background" option; subclasses store it. */
    public void onSetAutoBackupOnlyInBg(boolean isAutoBackupOnlyInBg) {
    }

    /** Time string of the last backup or restore made on this device. */
    public abstract String onGetLocalSavedVerCode();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publib_backup_g);
        setTitle(R.string.publib_gdrive_title);

        this.tvFileTime = findViewById(R.id.publib_gdrive_tv_file_time);
        this.tvLocalCode = findViewById(R.id.publib_gdrive_tv_local_code);
        this.tvResult = findViewById(R.id.publib_gdrive_tv_result);
        this.pbBusy = findViewById(R.id.publib_gdrive_pb);
        this.btnBackup = findViewById(R.id.publib_gdrive_btn_backup);
        this.btnRestore = findViewById(R.id.publib_gdrive_btn_restore);
        this.swOnlyInBg = findViewById(R.id.publib_gdrive_sw_only_in_bg);
        ((TextView) findViewById(R.id.publib_gdrive_tv_account)).setText(getString(R.string.publib_gdrive_signed_in_, AutoGDriveBackup.getDriveDir(this).getPath()));

        SwitchCompat swAutoBackup = findViewById(R.id.publib_gdrive_sw_auto_backup);
        boolean isAutoBackup = onGetAutoBackupRecoverySetting();
        swAutoBackup.setChecked(isAutoBackup);
        this.swOnlyInBg.setChecked(onGetAutoBackupOnlyInBg());
        this.swOnlyInBg.setEnabled(isAutoBackup);
        swAutoBackup.setOnCheckedChangeListener((buttonView, isChecked) -> onSetAutoBackupRecoverySetting(isChecked));
        this.swOnlyInBg.setOnCheckedChangeListener((buttonView, isChecked) -> onSetAutoBackupOnlyInBg(isChecked));

        this.btnBackup.setOnClickListener(v -> doBackup());
        this.btnRestore.setOnClickListener(v -> confirmRestore());
        showState();

        try {
            PubTool.setAD(this, 3f, findViewById(R.id.publib_gdrive_fl_ad), onGetNoADDeadlineTime(), true);
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    private File getDriveFile() {
        return new File(AutoGDriveBackup.getDriveDir(this), getGoogleBackupFileName());
    }

    private void showState() {
        File driveFile = getDriveFile();
        String none = getString(R.string.publib_gdrive_none);
        this.tvFileTime.setText(getString(R.string.publib_gdrive_file_time_, driveFile.isFile() ? AutoGDriveBackup.getTimeString(driveFile) : none));
        String code = onGetLocalSavedVerCode();
        this.tvLocalCode.setText(getString(R.string.publib_gdrive_local_code_, code == null || code.isEmpty() ? none : code));
    }

    private void setBusy(boolean busy) {
        this.btnBackup.setEnabled(!busy);
        this.btnRestore.setEnabled(!busy);
        this.pbBusy.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    private void doBackup() {
        setBusy(true);
        this.tvResult.setText("");
        new Thread(() -> {
            String timeString = null;
            try {
                onPreBackup();
                timeString = AutoGDriveBackup.getTimeString(AutoGDriveBackup.backupToDrive(this, getDbDirPath(), getDbName(), getGoogleBackupFileName()));
            } catch (Exception e) {
                PubTool.handleException(e);
            }
            final String result = timeString;
            runOnUiThread(() -> {
                if (result != null) {
                    onBackupSuccess(result);
                    this.tvResult.setText(getString(R.string.publib_gdrive_backup_done_, result));
                } else {
                    this.tvResult.setText(R.string.publib_backup_failed);
                }
                showState();
                setBusy(false);
            });
        }).start();
    }

    private void confirmRestore() {
        final File driveFile = getDriveFile();
        if (!driveFile.isFile()) {
            this.tvResult.setText(R.string.publib_backup_no_backup_file);
            return;
        }
        final String timeString = AutoGDriveBackup.getTimeString(driveFile);
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.publib_gdrive_confirm_restore_, timeString))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> doRestore(driveFile, timeString))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void doRestore(final File driveFile, final String timeString) {
        setBusy(true);
        this.tvResult.setText("");
        new Thread(() -> {
            boolean isSuccess = false;
            try {
                List<File> lstFilesTmp = new ArrayList<>();
                lstFilesTmp.add(driveFile);
                onRecoveryStartInBackground(lstFilesTmp);
                ActivityDataBackup_FI.replaceDbFile(driveFile, new File(getDbDirPath(), getDbName()));
                onRecoveryEndInBackground(lstFilesTmp);
                isSuccess = true;
            } catch (Exception e) {
                PubTool.handleException(e);
            }
            final boolean result = isSuccess;
            runOnUiThread(() -> {
                onRecoveryResultOut(result, timeString);
                this.tvResult.setText(result ? getString(R.string.publib_gdrive_restored_, timeString) : getString(R.string.publib_restore_failed));
                showState();
                setBusy(false);
            });
        }).start();
    }
}
