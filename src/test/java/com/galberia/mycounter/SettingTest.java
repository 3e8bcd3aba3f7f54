/*
 * Robolectric tests drive the settings screen as a user would: each test launches the app through
 * StartApp, opens settings from the main menu, and changes switches, spinners, dialogs or pickers.
 * Each change is then checked twice, once as the value DataAccess reads back and once as its
 * effect on the main screen or on a newly added counter. The helpers move between activities:
 * openSettings builds the activity that was started, back returns to the one below and runs its
 * resume again, and deliver hands a finished child's result to its starter. Main-looper work is
 * run with idle after each click, and the sound tests also wait for background threads.
 * SlowMediaStore stands in the media store provider so that one test can hold a query open.
 */
package com.galberia.mycounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galberia.mycounter.dao.DaoCounter;
import com.galberia.mycounter.dao.DaoDataAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.galberia.mycounter.StartApp.idle;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings (ActivitySetting) reached from the main menu, and the colour themes picked there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingTest {

    /**
     * Clicks the settings menu item and builds the activity that the click started; follow throws
     * an AssertionError if no activity was started.
     */
    private static Activity openSettings(Activity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_main_setting);
        return StartApp.follow(main);
    }

    /**
     * Reads, by reflection, the ActivityController that Robolectric keeps in a field named
     * controller on the activity's shadow; back uses it to drive lifecycle calls, and the theme
     * test uses it to get the new instance after a recreate.
     */
    private static ActivityController<?> controller(Activity activity) {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** Closes {@code top} and brings {@code below} back to the front. */
    private static void back(Activity top, Activity below) {
        top.finish();
        // Pausing and resuming the activity below makes its onPause and onResume run again, as on
        // a return from a real child activity; finish alone would not call them.
        controller(below).pause().resume();
        idle();
    }

    /** Delivers the result of the activity that {@code from} started for a result. */
    private static void deliver(Activity from, ShadowActivity.IntentForResult request, Activity done) {
        // The result code and intent are the ones the finished activity passed to setResult;
        // receiveResult matches request.intent to the start-for-result call, so the starter's
        // onActivityResult receives them.
        shadowOf(from).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    /** Opens Settings, turns the click sound on and opens its type dialog. */
    private static Activity openClickSoundTypes() throws Exception {
        Activity setting = openSettings(StartApp.launch());
        ((Switch) setting.findViewById(R.id.activity_setting_swh_click_sound)).setChecked(true);
        // Idling lets the switch's change listener run before the type button is clicked.
        idle();
        setting.findViewById(R.id.activity_setting_btn_click_sound).performClick();
        idle();
        return setting;
    }

    @Test
    public void switchesAndSpinnersAreStoredAndMainAppliesThem() throws Exception {
        // Checks that every switch and both spinners are saved at once, that the main screen keeps
        // the screen on and locks its orientation when it comes back to the front, and that it
        // drops the keep-on flag once the switch is off again.
        Activity main = StartApp.launch();
        Activity setting = openSettings(main);
        // The screenshot needs the decor view laid out, which setup in StartApp.start has done;
        // the file is written under target for viewing and is not checked.
        StartApp.writePng(setting, "target/screen-setting.png");
        // Before any change the main window lacks FLAG_KEEP_SCREEN_ON, so the later check shows
        // that the flag comes from the setting.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ((Switch) setting.findViewById(R.id.activity_setting_swh_keep_screen_on)).setChecked(true);
        ((Switch) setting.findViewById(R.id.activity_setting_swh_keep_screen_orientation)).setChecked(true);
        ((Switch) setting.findViewById(R.id.activity_setting_swh_vibration)).setChecked(true);
        ((Switch) setting.findViewById(R.id.activity_setting_swh_use_volume_buttons)).setChecked(true);
        ((Switch) setting.findViewById(R.id.activity_setting_swh_click_sound)).setChecked(true);
        // One idle runs all five change listeners; the reads after it show that the values are
        // stored straight away, before the screen is left.
        idle();
        assertTrue(DataAccess.getSettingScreenKeepOn(setting));
        assertTrue(DataAccess.getSettingScreenKeepOrientation(setting));
        assertTrue(DataAccess.getSettingVibration(setting));
        assertTrue(DataAccess.getSettingUseVolumeButtons(setting));
        assertTrue(DataAccess.getSettingClickSound(setting));
        // Turning the click sound on also shows its type button.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.activity_setting_btn_click_sound).getVisibility());

        // Speech and reminder spinners; the reminder sound button shows only for types 1 and 3.
        ((Spinner) setting.findViewById(R.id.activity_setting_spr_speech)).setSelection(2);
        ((Spinner) setting.findViewById(R.id.activity_setting_spr_reminder)).setSelection(2);
        idle();
        assertEquals(2, DataAccess.getSettingSpeech(setting));
        assertEquals(2, DataAccess.getSettingIntervalReminderType(setting));
        assertEquals(View.GONE, setting.findViewById(R.id.activity_setting_btn_reminder).getVisibility());
        ((Spinner) setting.findViewById(R.id.activity_setting_spr_reminder)).setSelection(3);
        idle();
        assertEquals(3, DataAccess.getSettingIntervalReminderType(setting));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.activity_setting_btn_reminder).getVisibility());

        // Back on the main screen, keep-screen-on sets the window flag and keep-orientation
        // requests SCREEN_ORIENTATION_LOCKED.
        back(setting, main);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, main.getRequestedOrientation());

        // Switched off again, the flag goes when the main screen comes back.
        setting = openSettings(main);
        ((Switch) setting.findViewById(R.id.activity_setting_swh_keep_screen_on)).setChecked(false);
        back(setting, main);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void defaultNameColourAndIconGoToANewCounter() throws Exception {
        // Sets the default name prefix, colour and icon, then checks that a counter added on the
        // main screen takes all three.
        Activity main = StartApp.launch();
        Activity setting = openSettings(main);
        // The default name, colour and icon controls sit in a panel that this click expands.
        setting.findViewById(R.id.activity_setting_ll_counter_default_more_open).performClick();
        idle();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.activity_setting_ll_counter_default_more).getVisibility());

        // Name prefix: a blank prefix is refused, a valid one is kept trimmed, mode 1 = serial number.
        setting.findViewById(R.id.activity_setting_tv_counter_default_name).performClick();
        idle();
        // The neutral button of the names dialog opens a text input for the prefix.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        EditText et = input.findViewById(R.id.publib_dialog_input_text_et);
        // Three spaces trim to nothing, so OK shows the invalid input toast and leaves the input
        // dialog open.
        et.setText("   ");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(setting.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        // The prefix " Lap " is then accepted as "Lap", and the names list that follows shows it
        // in square brackets at item 1.
        et.setText(" Lap ");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog names = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(input.isShowing());
        assertTrue(names.getListView().getAdapter().getItem(1).toString().startsWith("[Lap]"));
        shadowOf(names).clickOnItem(1);
        names.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Lap", DataAccess.getConfig_DEFAULT_COUNTER_PREFIX_NAME(setting));
        assertEquals(1, DataAccess.getConfig_DEFAULT_COUNTER_SUB_NAME_MODE(setting));

        // Colour: the fixed-colour option opens ActivityColor; its pick is stored.
        setting.findViewById(R.id.activity_setting_rb_counter_default_color).performClick();
        idle();
        // The colour option starts ActivityColor for a result; the test takes that request from
        // the shadow and builds it with StartApp.start, since Robolectric does not launch it on
        // its own.
        ShadowActivity.IntentForResult request = shadowOf(setting).getNextStartedActivityForResult();
        Activity color = StartApp.start(request.intent);
        // Clicking the radio button tagged activity_color_rb_1203 finishes ActivityColor straight
        // away, and the number in the tag, 1203, is the value then stored.
        color.findViewById(R.id.rg_ColorActivity).findViewWithTag("activity_color_rb_1203").performClick();
        idle();
        assertTrue(color.isFinishing());
        deliver(setting, request, color);
        // Storing a picked colour also turns off the random-colour option.
        assertEquals(1203, DataAccess.getSettingCounterDefaultColor(setting));
        assertFalse(DataAccess.getConfig_COUNTER_DEFAULT_COLOR_USE_RANDOM(setting));

        // Icon: picked in DialogSelIcon.
        setting.findViewById(R.id.activity_setting_iv_counter_default_icon).performClick();
        idle();
        android.app.Dialog sel = ShadowDialog.getLatestDialog();
        RecyclerView rv = sel.findViewById(R.id.dialog_sel_icon_rv);
        // The icon rows are tagged with their icon number, so clicking the row tagged 5 stores
        // icon 5 and closes the dialog.
        rv.findViewWithTag(5).performClick();
        idle();
        assertFalse(sel.isShowing());
        assertEquals(5, DataAccess.getSettingCounterDefaultIcon(setting));

        // A new counter added on the main screen gets the defaults; the first serial name is _1.
        back(setting, main);
        main.findViewById(R.id.activity_main_btn_add).performClick();
        idle();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        // With the prefix "Lap" in serial mode, the first suggested name is Lap_1, and once one
        // counter is saved the next suggestion is Lap_2.
        assertEquals("Lap_1", ((EditText) edit.findViewById(R.id.dialog_edit_counter_et_name)).getText().toString());
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The saved counter is read back from the database, to show that colour 1203 and icon 5
        // were copied into it and not only shown.
        List<DaoCounter> counters = DaoDataAccess.selectAllDaoCounter();
        assertEquals(1, counters.size());
        assertEquals(1203, counters.get(0).getColor());
        assertEquals(5, counters.get(0).getIcon());
        main.findViewById(R.id.activity_main_btn_add).performClick();
        idle();
        assertEquals("Lap_2", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_edit_counter_et_name)).getText().toString());
    }

    @Test
    public void customClickSoundIsCopiedToFilesDir() throws Exception {
        // Choosing item 2 of the type dialog opens a content picker; the picked file must be
        // copied under filesDir, and the stored detail must have type -3 and point at the copy.
        Activity setting = openClickSoundTypes();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(types).clickOnItem(2);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // Eight known bytes let the copy be compared byte for byte.
        byte[] sound = {1, 2, 3, 4, 5, 6, 7, 8};
        File picked = new File(setting.getCacheDir(), "beep.ogg");
        Files.write(picked.toPath(), sound);
        // getUriForFile needs a FileProvider declared for the app with this authority, the package
        // name plus ".fileProvider".
        Uri uri = FileProvider.getUriForFile(setting, setting.getPackageName() + ".fileProvider", picked);
        // The provider answers the name query; the stream is served directly, as Robolectric on
        // Java 17 cannot open a provider's file descriptor without --add-opens java.base/java.io.
        shadowOf(setting.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(sound));
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The copy runs off the main thread, so this loop polls up to 100 times, sleeping 100 ms
        // and idling the main looper each time, until the stored type is -3; if it never becomes
        // -3, the assertion below fails.
        for (int i = 0; i < 100 && DataAccess.getSettingSoundSettingDetail_click(setting).type != -3; i++) {
            Thread.sleep(100);
            idle();
        }
        DataAccess.SoundSettingDetail detail = DataAccess.getSettingSoundSettingDetail_click(setting);
        assertEquals(-3, detail.type);
        // The copy is named main_sound.ogg inside the click sound folder, whatever the picked file
        // was called (here beep.ogg).
        File copied = new File(setting.getFilesDir(), ActivitySetting.SOUND_SETTING_DIR_CLICK_NAME + "/main_sound.ogg");
        assertEquals(copied.getAbsolutePath(), new File(detail.uri).getAbsolutePath());
        assertArrayEquals(sound, Files.readAllBytes(copied.toPath()));
    }

    @Test
    public void systemRingtoneIsPickedWhileTheListIsStillLoading() throws Exception {
        // The latch blocks SlowMediaStore's query of the internal audio list until the test counts
        // it down, so OK in the type dialog is pressed while the load is still pending.
        SlowMediaStore.answer = new CountDownLatch(1);
        Robolectric.setupContentProvider(SlowMediaStore.class, MediaStore.AUTHORITY);
        Activity setting = openClickSoundTypes();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(types).clickOnItem(1);
        // The screen stays free while the list loads, and the list shows once it has loaded.
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This idle returns while the query is still blocked, which shows that the query does not
        // run on the main looper; if it did, the test would hang here.
        idle();
        SlowMediaStore.answer.countDown();
        // waitFor advances the clock and polls until a new dialog has replaced the type dialog.
        StartApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != types);
        AlertDialog ringtones = ShadowAlertDialog.getLatestAlertDialog();
        // The provider returns the single row "Chime" with id 7, so the list has one item; OK then
        // stores type -2 and the internal audio Uri with "/7" appended.
        assertEquals("[Chime]", Arrays.toString(shadowOf(ringtones).getItems()));
        ringtones.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DataAccess.SoundSettingDetail detail = DataAccess.getSettingSoundSettingDetail_click(setting);
        assertEquals(-2, detail.type);
        assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/7", detail.uri);
    }

    /** The media store, whose one notification ringtone is answered only when the test says so. */
    public static class SlowMediaStore extends ContentProvider {
        /**
         * The field is static because Robolectric creates the provider itself; a test must set a
         * fresh latch before any query reaches it.
         */
        static CountDownLatch answer;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has the columns _id, title, uri and title_key; a query for any other Uri
            // gets this cursor at once, with no rows.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title", "uri", "title_key"});
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                try {
                    // Blocks the querying thread until the test counts down; an interrupt is
                    // rethrown as an IllegalStateException.
                    answer.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                cursor.addRow(new Object[]{7, "Chime", uri.toString(), "chime"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; the write and type operations do
            // nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void themeChoiceIsStoredAndRecreatedScreensUseIt() throws Exception {
        // Picking item 2 from the theme menu stores theme 2 and recreates the main activity; the
        // new main screen and the settings opened from it must both use the theme 2 styles and
        // colorPrimary_2.
        Activity main = StartApp.launch();
        assertEquals(R.style.AppTheme_NoActionBar, themeResId(main));
        shadowOf(main).clickMenuItem(R.id.menu_main_theme);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertEquals(2, DataAccess.getConfig_APP_THEME(main));

        // After the recreate the controller holds a new instance, so the test takes it from the
        // controller instead of keeping the old reference.
        Activity recreated = (Activity) controller(main).get();
        assertNotEquals(main, recreated);
        assertEquals(R.style.AppTheme_NoActionBar_2, themeResId(recreated));
        assertEquals(recreated.getColor(R.color.colorPrimary_2), colorPrimary(recreated));

        Activity setting = openSettings(recreated);
        assertEquals(R.style.AppTheme_2, themeResId(setting));
        assertEquals(setting.getColor(R.color.colorPrimary_2), colorPrimary(setting));
    }

    /**
     * Calls getThemeResId by reflection to read which style resource the activity was given.
     */
    private static int themeResId(Activity activity) {
        return ReflectionHelpers.callInstanceMethod(activity, "getThemeResId");
    }

    /**
     * Resolves colorPrimary through the activity's current theme, following references, so
     * value.data is the colour integer the theme supplies.
     */
    private static int colorPrimary(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
