/*
 * A settings screen that loads each stored preference into switches, spinners and radio buttons in
 * onCreate and writes every change straight back through DataAccess from the widget listeners.
 * update() is the shared refresh step. It works out what is visible and the color and icon
 * previews from stored settings and the color and icon fields, and it starts a one-time background
 * load of the system ringtones. Other screens are opened with request codes 0 to 3 (color picker,
 * image cropper, click sound file, reminder sound file), and onActivityResult branches on those
 * codes. Choosing a sound is a chain of dialogs: a type dialog picks default (-1), system ringtone
 * (-2) or custom file (-3), then either a ringtone list or a file picker follows. A single
 * MediaPlayer field plays previews and is released in onPause.
 */
package com.galberia.mycounter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galberia.mycounter.dao.DaoDataAccess;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import tw.com.albert.publib.DialogInputText;
import tw.com.albert.publib.PubTool;

public class ActivitySetting extends AppCompatActivity {
    /**
     * Names of subfolders under getFilesDir() that hold the copied custom click and reminder sound
     * files; createSoundSettingDirPath picks one by its isClick flag.
     */
    public static final String SOUND_SETTING_DIR_CLICK_NAME = "sound_setting_dir_click";
    public static final String SOUND_SETTING_DIR_REMINDER_NAME = "sound_setting_dir_reminder";

    /**
     * Each switch mirrors one boolean setting: its state is read from DataAccess in onCreate, and
     * its listener writes every toggle straight back.
     */
    private Switch swh_keep_screen_on;
    private Switch swh_keep_screen_ori;
    private Switch swh_vibration;
    private Switch swh_click_sound;
    private Switch swh_use_volume_buttons;
    private Switch swh_show_name_icon_in_count_button;
    private Switch swh_counter_default_rem_his;

    /**
     * update() shows exactly one of this pair: vgCounterMoreOpen is the tap row shown while
     * openCounterDefaultMore is false, and vgCounterMore is the expanded section shown once it is
     * true.
     */
    private ViewGroup vgCounterMoreOpen;
    private ViewGroup vgCounterMore;
    private TextView tvCounterDefaultName;
    private RadioGroup rgCounterDefaultColor;
    private RadioButton rbCounterDefaultColor;
    private ImageView iv_counter_default_icon;
    private Spinner sprSpeech;
    private Spinner sprReminder;
    private TextView tvManageTypes;
    private TextView tvMaintainIcons;
    private Button btn_click_sound;
    private Button btn_reminder;

    /**
     * Default counter color index. Tool.default_color is also the fallback when the color picker
     * returns no value.
     */
    private int color = Tool.default_color;
    /**
     * Icon id of the default counter as previewed by update(). It is replaced by a pick in
     * DialogSelIcon or by the id of a newly inserted custom icon after cropping.
     */
    private int icon = Tool.default_icon;
    /**
     * Only ever set to true in this class, by tapping the expand row, and carried across
     * recreation through the instance state bundle.
     */
    private boolean openCounterDefaultMore = false;

    // 0: not loaded, 1: loading, 2: loaded
    private AtomicInteger ringtonesLoadFlag = new AtomicInteger(0);
    /**
     * Filled once by a background thread started from update(). It is read only after the load
     * flag reaches 2.
     */
    private final List<Tool.RingtoneDataEach> ringtones = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swh_keep_screen_on = findViewById(R.id.activity_setting_swh_keep_screen_on);
        // setChecked runs before the listener is attached, so loading the stored value does not
        // fire a redundant write back.
        swh_keep_screen_on.setChecked(DataAccess.getSettingScreenKeepOn(ActivitySetting.this));
        swh_keep_screen_on.setOnCheckedChangeListener((buttonView, isChecked) -> DataAccess.setSettingScreenKeepOn(ActivitySetting.this, isChecked));

        swh_keep_screen_ori = findViewById(R.id.activity_setting_swh_keep_screen_orientation);
        swh_keep_screen_ori.setChecked(DataAccess.getSettingScreenKeepOrientation(ActivitySetting.this));
        swh_keep_screen_ori.setOnCheckedChangeListener((buttonView, isChecked) -> DataAccess.setSettingScreenKeepOrientation(ActivitySetting.this, isChecked));

        swh_vibration = findViewById(R.id.activity_setting_swh_vibration);
        swh_vibration.setChecked(DataAccess.getSettingVibration(ActivitySetting.this));
        swh_vibration.setOnCheckedChangeListener((buttonView, isChecked) -> DataAccess.setSettingVibration(ActivitySetting.this, isChecked));

        swh_click_sound = findViewById(R.id.activity_setting_swh_click_sound);
        swh_click_sound.setChecked(DataAccess.getSettingClickSound(ActivitySetting.this));
        // Besides storing the flag, this calls update() so that btn_click_sound appears or
        // disappears together with the switch.
        swh_click_sound.setOnCheckedChangeListener((buttonView, isChecked) -> {
            DataAccess.setSettingClickSound(ActivitySetting.this, isChecked);
            update();
        });

        swh_use_volume_buttons = findViewById(R.id.activity_setting_swh_use_volume_buttons);
        swh_use_volume_buttons.setChecked(DataAccess.getSettingUseVolumeButtons(ActivitySetting.this));
        swh_use_volume_buttons.setOnCheckedChangeListener((buttonView, isChecked) -> DataAccess.setSettingUseVolumeButtons(ActivitySetting.this, isChecked));

        swh_show_name_icon_in_count_button = findViewById(R.id.activity_setting_swh_show_name_icon_in_count_button);
        swh_show_name_icon_in_count_button.setChecked(DataAccess.getSettingShowNameIconInCountButton(ActivitySetting.this));
        swh_show_name_icon_in_count_button.setOnCheckedChangeListener((buttonView, isChecked) -> DataAccess.setSettingShowNameIconInCountButton(ActivitySetting.this, isChecked));

        swh_counter_default_rem_his = findViewById(R.id.activity_setting_swh_counter_default_rem_his);
        swh_counter_default_rem_his.setChecked(DataAccess.getSettingDefaultRemHis(ActivitySetting.this));
        swh_counter_default_rem_his.setOnCheckedChangeListener((buttonView, isChecked) -> DataAccess.setSettingDefaultRemHis(ActivitySetting.this, isChecked));

        vgCounterMoreOpen = findViewById(R.id.activity_setting_ll_counter_default_more_open);
        // Expanding is one-way here; update() swaps the tap row for the full default-counter
        // section.
        vgCounterMoreOpen.setOnClickListener(v -> {
            openCounterDefaultMore = true;
            update();
        });

        vgCounterMore = findViewById(R.id.activity_setting_ll_counter_default_more);

        tvCounterDefaultName = findViewById(R.id.activity_setting_tv_counter_default_name);
        tvCounterDefaultName.setOnClickListener(v -> {
            // The name dialog is wrapped in a Runnable so that it can reopen itself with run()
            // after Reset or after a new prefix is entered. prefix and name_mode are fields of
            // this Runnable, so edits carry over from one showing to the next. Nothing reaches
            // storage until Save, and dismissing the dialog any other way discards the edits.
            Runnable r = new Runnable() {
                final StringBuilder prefix = new StringBuilder(DataAccess.getConfig_DEFAULT_COUNTER_PREFIX_NAME(ActivitySetting.this));
                final AtomicInteger name_mode = new AtomicInteger(DataAccess.getConfig_DEFAULT_COUNTER_SUB_NAME_MODE(ActivitySetting.this));

                @Override
                public void run() {
                    // The two items are index 0 (timestamp) and index 1 (new serial number). The
                    // stored sub-name mode is used directly as the checked index, and a tap only
                    // changes name_mode in memory.
                    new AlertDialog.Builder(ActivitySetting.this)
                            .setSingleChoiceItems(new String[]{"[" + prefix.toString() + "] + " + getString(R.string.timestamp), "[" + prefix.toString() + "] + " + getString(R.string.new_serial_number)}, name_mode.get(),
                                    (dialog, which) -> name_mode.set(which))
                            .setPositiveButton(R.string.save, (dialog, which) -> {
                                // This is the only place where the edited prefix and mode are
                                // persisted.
                                DataAccess.setConfig_DEFAULT_COUNTER_PREFIX_NAME(ActivitySetting.this, prefix.toString());
                                DataAccess.setConfig_DEFAULT_COUNTER_SUB_NAME_MODE(ActivitySetting.this, name_mode.get());
                                dialog.dismiss();
                                Toast.makeText(ActivitySetting.this, R.string.done, Toast.LENGTH_SHORT).show();
                            })
                            .setNegativeButton(R.string.reset, (dialog, which) -> {
                                // Reset restores the prefix from R.string.my_counter_counter and
                                // the mode to 0, in memory only. The dialog is then rebuilt so
                                // that its item labels show the restored prefix.
                                prefix.setLength(0);
                                prefix.append(getString(R.string.my_counter_counter));
                                name_mode.set(0);

                                dialog.dismiss();
                                run();
                            })
                            .setNeutralButton(R.string.my_counter_change_counter_prefix, (dialog1, which) ->
                                    new DialogInputText(ActivitySetting.this, prefix.toString()) {
                                        @Override
                                        protected void OnTextInputDone(String newText) {
                                            // Blank or whitespace-only input is rejected with a
                                            // toast, and the input dialog's super callback is not
                                            // reached. Otherwise the trimmed text replaces the
                                            // prefix, so "  Laps " becomes "Laps". The choice
                                            // dialog is then dismissed and rebuilt with the new
                                            // prefix in both labels.
                                            if (PubTool.GetEmptyStrIfNullOrOri(newText).trim().length() > 0) {
                                                prefix.setLength(0);
                                                prefix.append(PubTool.GetEmptyStrIfNullOrOri(newText).trim());

                                                dialog1.dismiss();
                                                run();
                                                super.OnTextInputDone(newText);
                                            } else {
                                                Toast.makeText(ActivitySetting.this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }.show())
                            .show();
                }
            };
            r.run();
        });

        // update() calls check() on this group, and that fires the listener below. The listener
        // stores the same flag and calls update() again. The second check() finds the id already
        // checked, so RadioGroup does not notify again and the cycle ends after one round.
        color = DataAccess.getSettingCounterDefaultColor(ActivitySetting.this);
        rgCounterDefaultColor = findViewById(R.id.activity_setting_rg_counter_default_color);
        rgCounterDefaultColor.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.activity_setting_rb_counter_default_color_random) {
                DataAccess.setConfig_COUNTER_DEFAULT_COLOR_USE_RANDOM(ActivitySetting.this, true);
            } else if (checkedId == R.id.activity_setting_rb_counter_default_color) {
                DataAccess.setConfig_COUNTER_DEFAULT_COLOR_USE_RANDOM(ActivitySetting.this, false);
            }
            update();
        });

        rbCounterDefaultColor = findViewById(R.id.activity_setting_rb_counter_default_color);
        // A tap on the fixed-color option also opens ActivityColor with the current color under
        // request code 0; onActivityResult stores the result.
        rbCounterDefaultColor.setOnClickListener(v -> {
            Intent intent = new Intent(ActivitySetting.this, ActivityColor.class);
            intent.putExtra("color", color);
            startActivityForResult(intent, 0);
        });

        iv_counter_default_icon = findViewById(R.id.activity_setting_iv_counter_default_icon);
        icon = DataAccess.getSettingCounterDefaultIcon(ActivitySetting.this);
        iv_counter_default_icon.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.9f, 0.9f));
        iv_counter_default_icon.setOnClickListener(v -> {
            // A picked icon is stored and previewed at once. "Choose my own" starts the cropper
            // with a 1:1 aspect under request code 1, and onActivityResult turns the crop into a
            // new custom icon.
            DialogSelIcon d = new DialogSelIcon(ActivitySetting.this, icon, getString(R.string.my_counter_sel_icon_default_text), true, -1, true, icon) {
                @Override
                public void onClick(int iconId) {
                    super.onClick(iconId);
                    ActivitySetting.this.icon = iconId;
                    DataAccess.setSettingCounterDefaultIcon(ActivitySetting.this, ActivitySetting.this.icon);
                    ActivitySetting.this.update();
                }

                @Override
                public void onClickChooseMy() {
                    super.onClickChooseMy();
                    CropImage.ActivityBuilder activityBuilder = CropImage.activity()
                            .setAspectRatio(1, 1)
                            .setGuidelines(CropImageView.Guidelines.ON);
                    Intent intent = activityBuilder.getIntent(ActivitySetting.this);
                    ActivitySetting.this.startActivityForResult(intent, 1);
                }
            };
            d.show();
        });

        sprSpeech = findViewById(R.id.activity_setting_spr_speech);
        ArrayAdapter<CharSequence> adapterSpeech =
                ArrayAdapter.createFromResource(ActivitySetting.this, R.array.speech,
                        android.R.layout.simple_spinner_dropdown_item);
        sprSpeech.setAdapter(adapterSpeech);
        // onItemSelected also fires once for the initial selection after layout. Comparing with
        // the stored value skips that redundant write.
        sprSpeech.setSelection(DataAccess.getSettingSpeech(ActivitySetting.this));
        sprSpeech.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (DataAccess.getSettingSpeech(ActivitySetting.this) != position) {
                    DataAccess.setSettingSpeech(ActivitySetting.this, position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sprReminder = findViewById(R.id.activity_setting_spr_reminder);
        ArrayAdapter<CharSequence> adapterReminder =
                ArrayAdapter.createFromResource(ActivitySetting.this, R.array.reminder,
                        android.R.layout.simple_spinner_dropdown_item);
        sprReminder.setAdapter(adapterReminder);
        sprReminder.setSelection(DataAccess.getSettingIntervalReminderType(ActivitySetting.this));
        sprReminder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // update() follows a change because btn_reminder's visibility depends on the
                // chosen reminder type.
                if (DataAccess.getSettingIntervalReminderType(ActivitySetting.this) != position) {
                    DataAccess.setSettingIntervalReminderType(ActivitySetting.this, position);
                    update();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tvMaintainIcons = findViewById(R.id.activity_setting_tv_maintain_icons);
        tvMaintainIcons.setOnClickListener(v -> {
            Intent i = new Intent(ActivitySetting.this, ActivityMaintainIcon.class);
            startActivity(i);
        });

        tvManageTypes = findViewById(R.id.activity_setting_tv_manage_types);
        tvManageTypes.setOnClickListener(v -> {
            Intent i = new Intent(ActivitySetting.this, ActivityTypeList.class);
            startActivity(i);
        });

        btn_click_sound = findViewById(R.id.activity_setting_btn_click_sound);
        // Both buttons share one dialog flow. true selects the click-sound setting and request
        // code 2; false selects the reminder setting and request code 3.
        btn_click_sound.setOnClickListener(v -> startShowSelSoundDlg(true));
        btn_reminder = findViewById(R.id.activity_setting_btn_reminder);
        btn_reminder.setOnClickListener(v -> startShowSelSoundDlg(false));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 0 && resultCode == RESULT_OK) {
                // Falls back to Tool.default_color, which matches the field's initial value.
                color = data.getIntExtra("color", Tool.default_color);
                // No update() call is needed here, because onResume runs after onActivityResult
                // and its update() repaints the color preview.
                DataAccess.setSettingCounterDefaultColor(ActivitySetting.this, color);
            } else if (requestCode == 1) {
                // The crop result is read before resultCode is checked because the error branch
                // also needs it for getError().
                CropImage.ActivityResult activityResult = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = activityResult.getUriContent();
                    Bitmap bitmapOri = PubTool.decodeMyBitmap(ActivitySetting.this, resultUri);

                    // Each side is capped on its own at Tool.getCustIconSaveMaxWH. With a limit of
                    // M, a 3M by 3M crop becomes M by M, and a crop already smaller than M keeps
                    // its size. The 1:1 crop therefore stays square.
                    Bitmap bitmap = Bitmap.createScaledBitmap(bitmapOri, Math.min(bitmapOri.getWidth(), Tool.getCustIconSaveMaxWH(ActivitySetting.this)),
                            Math.min(bitmapOri.getHeight(), Tool.getCustIconSaveMaxWH(ActivitySetting.this)), true);

                    // The JPEG bytes become a new custom icon row, and the returned id becomes
                    // both the preview icon and the stored default.
                    icon = DaoDataAccess.insertDaoCustomIcon(PubTool.myJpegCompress(bitmap, s -> {
                    })).getIconId();
                    DataAccess.setSettingCounterDefaultIcon(ActivitySetting.this, icon);

                    // Both bitmaps are freed once their bytes are stored.
                    bitmap.recycle();
                    bitmap = null;
                    bitmapOri.recycle();
                    bitmapOri = null;

                    //--- delete files in cropper cache ---
                    int deleted_count = PubTool.deleteFilesForUri(ActivitySetting.this, resultUri);
                    PubTool.handleDebug("For CropImage: deleted files count: " + deleted_count);

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = activityResult.getError();
                    Toast.makeText(ActivitySetting.this, getString(R.string.error_) + error.toString(), Toast.LENGTH_SHORT).show();
                    PubTool.handleException(error);
                }
            } else if (requestCode == 2 || requestCode == 3) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        // The display name starts as "". If the query returns no row, the name
                        // stays empty and the copy below is skipped.
                        AtomicReference<String> display_name = new AtomicReference<>("");

                        Cursor cursor = getContentResolver().query(uri, null, null, null, null, null);
                        try {
                            if ((cursor != null) && cursor.moveToFirst()) {
                                display_name.set(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        // The display name is needed only for its extension. The copy is always
                        // named "main_sound." plus that extension, inside the click or reminder
                        // folder.
                        if (display_name.get().trim().length() > 0) {
                            InputStream is = getContentResolver().openInputStream(uri);
                            File file = new File(createSoundSettingDirPath(requestCode == 2), "main_sound." + PubTool.getFileExtension(display_name.get().trim()));

                            //---delete all sound file in sound dir---
                            PubTool.deleteAllFilesInDirectory(file.getParentFile());

                            // The wait dialog stays up while copyfileAnsyc copies in the
                            // background. Its callback receives null on success or the exception
                            // on failure.
                            AlertDialog alertDialog = new AlertDialog.Builder(ActivitySetting.this)
                                    .setMessage(R.string.please_wait___)
                                    .show();
                            PubTool.copyfileAnsyc(is, file.getAbsolutePath(), ActivitySetting.this, e -> {
                                if (e != null) {
                                    Toast.makeText(ActivitySetting.this, getString(R.string.error_) + e.toString(), Toast.LENGTH_SHORT).show();
                                    PubTool.handleException(e);
                                } else {
                                    // Only after a successful copy is the setting switched to type
                                    // -3 (custom), with the copied file's path.
                                    if (requestCode == 2) {
                                        DataAccess.setSettingSoundSettingDetail_click(ActivitySetting.this, -3, file.toURI().getPath());
                                    } else {
                                        DataAccess.setSettingSoundSettingDetail_reminder(ActivitySetting.this, -3, file.toURI().getPath());
                                    }
                                }

                                try {
                                    // The callback runs after the copy finishes, when the window
                                    // may already have changed, so dismissal is guarded and any
                                    // failure is only logged.
                                    if (alertDialog.isShowing()) alertDialog.dismiss();
                                } catch (Exception ex) {
                                    PubTool.handleException(ex);
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            PubTool.handleException(e);
            Toast.makeText(ActivitySetting.this, getString(R.string.error_) + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showToast(String text) {
        Toast.makeText(ActivitySetting.this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three fields come back in onRestoreInstanceState. That runs after onCreate has
        // re-read color and icon from DataAccess and before onResume's update(), so the restored
        // values are the ones displayed.
        outState.putInt("color", color);
        outState.putInt("icon", icon);
        outState.putBoolean("openCounterDefaultMore", openCounterDefaultMore);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        color = savedInstanceState.getInt("color");
        icon = savedInstanceState.getInt("icon");
        openCounterDefaultMore = savedInstanceState.getBoolean("openCounterDefaultMore");
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // A failure while setting up the ad is only logged, so update() still runs.
            PubTool.setAD(ActivitySetting.this, 3.0f, findViewById(R.id.activity_setting_fl_adView), DataAccess.getNoAdDeadline(ActivitySetting.this), true);
        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
        }

        update();
    }

    /**
     * The one preview player. Each new preview releases the previous player, and onPause releases
     * it and sets it to null.
     */
    private MediaPlayer mp = null;

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Errors while stopping are ignored; the finally block still clears the field so the
            // next preview starts fresh.
            if (mp != null) {
                if (mp.isPlaying()) mp.stop();
                mp.release();
            }
        } catch (Exception e) {
        } finally {
            mp = null;
        }
    }

    /**
     * Every call rebuilds the whole visible state from stored settings and fields, so it can be
     * called after any change. Callers are onResume and the listeners whose settings affect
     * visibility.
     */
    private void update() {
        if (openCounterDefaultMore) {
            vgCounterMore.setVisibility(View.VISIBLE);
            vgCounterMoreOpen.setVisibility(View.GONE);
        } else {
            vgCounterMore.setVisibility(View.GONE);
            vgCounterMoreOpen.setVisibility(View.VISIBLE);
        }

        if (DataAccess.getConfig_COUNTER_DEFAULT_COLOR_USE_RANDOM(ActivitySetting.this)) {
            rgCounterDefaultColor.check(R.id.activity_setting_rb_counter_default_color_random);
        } else {
            rgCounterDefaultColor.check(R.id.activity_setting_rb_counter_default_color);
        }

        rbCounterDefaultColor.setBackground(Tool.getCounterBgDrawable(ActivitySetting.this, color, false));
        rbCounterDefaultColor.setTextColor(Tool.getCounterTextColor(color));

        // The icon drawable is requested at the view's layout-param size.
        Tool.MyIcon myIcon = Tool.getIcon(getResources(), icon, iv_counter_default_icon.getLayoutParams().width, iv_counter_default_icon.getLayoutParams().height);
        iv_counter_default_icon.setImageDrawable(myIcon.mainImg);
        iv_counter_default_icon.setBackgroundResource(myIcon.bgResId);

        if (DataAccess.getSettingClickSound(ActivitySetting.this)) {
            btn_click_sound.setVisibility(View.VISIBLE);
        } else {
            btn_click_sound.setVisibility(View.GONE);
        }

        int reminderType = DataAccess.getSettingIntervalReminderType(ActivitySetting.this);
        // The reminder sound button is shown only for spinner positions 1 and 3 and hidden for
        // every other type.
        if (reminderType == 1 || reminderType == 3) {
            btn_reminder.setVisibility(View.VISIBLE);
        } else {
            btn_reminder.setVisibility(View.GONE);
        }

        // update() runs on the UI thread, so the move from 0 to 1 cannot race, and only one loader
        // thread ever starts. If loading throws, the flag stays at 1 and is never retried. The
        // ringtone dialog then waits its full 10 seconds and finds an empty list.
        if (ringtonesLoadFlag.get() == 0) {
            ringtonesLoadFlag.set(1);

            new Thread(() -> {
                try {
                    List<Tool.RingtoneDataEach> tmp = Tool.getSysNotiRingtones(ActivitySetting.this);
                    // The list is filled before the flag is set to 2, which is the value the
                    // waiting code checks.
                    ringtones.clear();
                    ringtones.addAll(tmp);
                    ringtonesLoadFlag.set(2);
                } catch (Exception e) {
                    PubTool.handleException(e);
                }
            }).start();
        }
    }

    /**
     * The folder is created if missing, and its absolute path is returned for building the copied
     * sound file's path.
     */
    public String createSoundSettingDirPath(boolean isClick) {
        File dir = new File(ActivitySetting.this.getFilesDir(), isClick ? SOUND_SETTING_DIR_CLICK_NAME : SOUND_SETTING_DIR_REMINDER_NAME);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Releases any previous player before creating a new one, so only one preview plays at a time.
     * MediaPlayer.create returns null when the URI cannot be prepared, hence the null check before
     * start.
     */
    private void playSoundByUri(String uri) {
        try {
            try {
                if (mp != null) {
                    if (mp.isPlaying()) mp.stop();
                    mp.release();
                }
            } catch (Exception e) {
                PubTool.handleException(e);
            }

            mp = MediaPlayer.create(ActivitySetting.this, Uri.parse(uri));
            if (mp != null) mp.start();
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    /**
     * The stored detail for the chosen sound seeds the type dialog, and its URI preselects a
     * ringtone. The three Runnables are built first; r shows the type dialog and calls one of the
     * others depending on the choice.
     */
    private void startShowSelSoundDlg(boolean isClick) {
        try {
            DataAccess.SoundSettingDetail soundSettingDetail = isClick ? DataAccess.getSettingSoundSettingDetail_click(ActivitySetting.this) : DataAccess.getSettingSoundSettingDetail_reminder(ActivitySetting.this);
            // The type is held in an AtomicInteger so the dialog's lambdas can change it.
            AtomicInteger type = new AtomicInteger(soundSettingDetail.type);

            // This runs on a worker thread that the type dialog's click handler starts. It polls
            // the flag 50 times at 200 ms each (10 s), then builds the list on the UI thread. A
            // list that has not finished loading by then counts as empty.
            Runnable r_ringtones = () -> {
                try {
                    // wait up to 10 seconds for the ringtone list to finish loading
                    int i = 0;
                    while (i < 50 && ringtonesLoadFlag.get() != 2) {
                        Thread.sleep(200);
                        i++;
                    }
                    // This local list shadows the field. A list that has not finished loading is
                    // replaced by an empty list.
                    List<Tool.RingtoneDataEach> ringtones = ringtonesLoadFlag.get() == 2 ? this.ringtones : new ArrayList<>();

                    runOnUiThread(() -> {
                        try {
                            String[] titles = new String[ringtones.size()];
                            if (ringtones.size() == 0) {
                                Toast.makeText(ActivitySetting.this, getString(R.string.system_ringtones) + "：" + getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            } else {
                                // The stored URI picks the checked row, and the last matching row
                                // wins. With no match, row 0 is checked. For example, a stored URI
                                // equal to row 3's URI checks row 3.
                                AtomicInteger tmp_sel = new AtomicInteger(0);
                                for (int m = 0; m < ringtones.size(); m++) {
                                    titles[m] = ringtones.get(m).title;
                                    if (soundSettingDetail.uri.equals(ringtones.get(m).uri)) {
                                        tmp_sel.set(m);
                                    }
                                }

                                new AlertDialog.Builder(ActivitySetting.this)
                                        .setTitle(R.string.system_ringtones)
                                        .setSingleChoiceItems(titles, tmp_sel.get(), (dialog, which) -> {
                                            // Tapping a row plays it at once as a preview.
                                            tmp_sel.set(which);
                                            playSoundByUri(ringtones.get(which).uri);
                                        })
                                        .setPositiveButton(R.string.ok_done, (dialog, which) -> {
                                            if (isClick) {
                                                DataAccess.setSettingSoundSettingDetail_click(ActivitySetting.this, -2, ringtones.get(tmp_sel.get()).uri);
                                            } else {
                                                DataAccess.setSettingSoundSettingDetail_reminder(ActivitySetting.this, -2, ringtones.get(tmp_sel.get()).uri);
                                            }
                                        })
                                        .show();
                            }
                        } catch (Exception e) {
                            PubTool.handleException(e);
                        }
                    });
                } catch (Exception e) {
                    PubTool.handleException(e);
                }
            };

            Runnable r_my = () -> {
                try {
                    // Opens a picker for openable audio. Request code 2 (click) or 3 (reminder)
                    // tells onActivityResult which folder and setting to use.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("audio/*");

                    if (isClick) {
                        startActivityForResult(intent, 2);
                    } else {
                        startActivityForResult(intent, 3);
                    }
                } catch (Exception e) {
                    PubTool.handleException(e);
                }
            };


            Runnable r = () -> {
                try {
                    int check_which;
                    // Maps the stored type to a row: -1 to row 0, -2 to row 1, -3 to row 2, and
                    // any other value to row 0 (default).
                    if (type.get() == -1) {
                        check_which = 0;
                    } else if (type.get() == -2) {
                        check_which = 1;
                    } else if (type.get() == -3) {
                        check_which = 2;
                    } else {
                        check_which = 0;
                    }
                    new AlertDialog.Builder(ActivitySetting.this)
                            .setTitle(R.string.types)
                            .setSingleChoiceItems(new String[]{getString(R.string.default_1), getString(R.string.system_ringtones), getString(R.string.custom)}, check_which, (dialog, which) -> {
                                if (which == 0) {
                                    type.set(-1);
                                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.ok_done);
                                } else if (which == 1) {
                                    type.set(-2);
                                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.continue_);
                                } else if (which == 2) {
                                    type.set(-3);
                                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.continue_);
                                }
                            })
                            .setPositiveButton(type.get() == -1 ? R.string.ok_done : R.string.continue_, (dialog, which) -> {
                                // Default is stored with an empty URI. A system ringtone continues
                                // on a worker thread because r_ringtones may sleep while it waits
                                // for the list, and a custom choice opens the file picker.
                                if (type.get() == -1) {
                                    if (isClick) {
                                        DataAccess.setSettingSoundSettingDetail_click(ActivitySetting.this, type.get(), "");
                                    } else {
                                        DataAccess.setSettingSoundSettingDetail_reminder(ActivitySetting.this, type.get(), "");
                                    }
                                } else if (type.get() == -2) {
                                    new Thread(r_ringtones).start();
                                } else if (type.get() == -3) {
                                    r_my.run();
                                }
                            })
                            .show();
                } catch (Exception e) {
                    PubTool.handleException(e);
                }
            };

            r.run();
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }
}
