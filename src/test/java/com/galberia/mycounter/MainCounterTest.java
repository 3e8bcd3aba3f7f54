/*
 * Robolectric tests drive the launcher's main activity through its buttons, dialogs, menu, key
 * events and intents, then check both the views and what DaoDataAccess persisted. Each test first
 * sets the main field from StartApp.launch, and every instance helper reads that field. The
 * helpers call idle after each click so that posted work and newly opened dialogs are in place
 * before an assert. A dialog is reached as the latest one shown rather than through a stored
 * reference.
 */
package com.galberia.mycounter;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galberia.mycounter.dao.DaoCounter;
import com.galberia.mycounter.dao.DaoDataAccess;
import com.galberia.mycounter.dao.DaoHistoryEntry;
import com.galberia.mycounter.dao.DaoType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.galberia.mycounter.StartApp.idle;
import static org.robolectric.Shadows.shadowOf;

/** The main screen from the launcher: counting, counter maintenance, notification focus, news. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainCounterTest {
    /**
     * Set at the start of each test; click, text, rows, sort and addDialog dereference it, so
     * calling them before launch throws a NullPointerException.
     */
    private ActivityMain main;

    /**
     * Idles before fetching so the dialog opened by the previous click is already shown; the cast
     * assumes the latest dialog is an AlertDialog.
     */
    private static AlertDialog latest() {
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void ok(AlertDialog d) {
        // Clicking the positive button does not force the dialog closed: the tests below rely on
        // it staying open when the input is refused.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Sets the text directly without key events; the view lookup only works once the dialog has
     * been shown, which latest ensures.
     */
    private static void type(AlertDialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    private static void check(AlertDialog d, int id, boolean on) {
        ((CheckBox) d.findViewById(id)).setChecked(on);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens the Add button's edit dialog and types the name; the dialog stays open. */
    private AlertDialog addDialog(String name) {
        click(R.id.activity_main_btn_add);
        AlertDialog d = latest();
        type(d, R.id.dialog_edit_counter_et_name, name);
        return d;
    }

    /**
     * Reads the names from the adapter, not from laid-out child rows, so rows scrolled out of view
     * still count; each item must be a DaoCounterWrapper.
     */
    private List<String> rows() {
        ListView lv = main.findViewById(R.id.activity_main_lv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((DaoCounterWrapper) lv.getAdapter().getItem(i)).getCounter().getName());
        }
        return names;
    }

    /**
     * Queries the table each time, so it reflects what was saved rather than what is displayed;
     * the first counter with that exact name wins, and a missing one fails the test.
     */
    private static DaoCounter stored(String name) {
        for (DaoCounter c : DaoDataAccess.selectAllDaoCounter()) if (c.getName().equals(name)) return c;
        throw new AssertionError("no counter " + name);
    }

    /**
     * The mode is the item index in the sort dialog; in the tests below 3 gives name order and 9
     * the custom order.
     */
    private void sort(int mode) {
        shadowOf(main).clickMenuItem(R.id.menu_main_sort);
        shadowOf(latest()).clickOnItem(mode);
        idle();
    }

    @Test
    public void countStopsAtGoalThenUndoResetRemarkAndVolumeKey() throws Exception {
        main = (ActivityMain) StartApp.launch();
        AlertDialog d = addDialog("Laps");
        check(d, R.id.dialog_edit_counter_cb_goal, true);
        type(d, R.id.dialog_edit_counter_et_goal, "3");
        check(d, R.id.dialog_edit_counter_cb_history, true);
        ok(d);
        // With a goal of 3, taps four and five are ignored, so the count stays at 0003.
        for (int i = 0; i < 5; i++) click(R.id.activity_main_ll_count);
        assertEquals("0003", text(R.id.activity_main_tv_count));
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_tv_goal).getVisibility());
        // A single undo goes back one step to 0002, and the goal label hides again because the
        // goal is no longer reached.
        click(R.id.activity_main_btn_undo);
        assertEquals("0002", text(R.id.activity_main_tv_count));
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_tv_goal).getVisibility());
        // Reset asks for confirmation first; after it the stored count is 0 and undo is disabled.
        click(R.id.activity_main_btn_reset);
        ok(latest());
        assertEquals("0000", text(R.id.activity_main_tv_count));
        assertEquals(0, stored("Laps").getCount());
        assertFalse(main.findViewById(R.id.activity_main_btn_undo).isEnabled());

        click(R.id.activity_main_btn_remark);
        AlertDialog remark = latest();
        // The surrounding spaces are trimmed, so both the button label and the stored memo read
        // "fast".
        type(remark, R.id.publib_dialog_input_text_et, " fast ");
        ok(remark);
        assertEquals(main.getString(R.string.main_remark) + ": fast", text(R.id.activity_main_btn_remark));
        click(R.id.activity_main_ll_count);
        // History exists only because the history box was checked; the ignored taps past the goal
        // add no entries.
        List<DaoHistoryEntry> h = DaoDataAccess.selectDaoHistoryEntry(stored("Laps"), Tool.defaultQueryStartDateMin, Tool.defaultQueryEndTimeMax);
        assertEquals(6, h.size());                  // 3 counts, undo, reset, 1 count
        // The reset entry carries no memo; only the count made after the remark was set carries
        // "fast".
        assertEquals("", h.get(4).getMemo());
        assertEquals(1, h.get(5).getCount());
        assertEquals("fast", h.get(5).getMemo());

        KeyEvent volumeUp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        main.dispatchKeyEvent(volumeUp);            // off by default
        idle();
        // The count is unchanged because volume buttons are off until the setting below is stored.
        assertEquals("0001", text(R.id.activity_main_tv_count));
        // The setting is read when the key arrives, so no relaunch is needed for the next press to
        // count.
        DataAccess.setSettingUseVolumeButtons(main, true);
        main.dispatchKeyEvent(volumeUp);
        idle();
        assertEquals("0002", text(R.id.activity_main_tv_count));
    }

    @Test
    public void addCopyEditDeleteRefuseEmptyNameAndSort() throws Exception {
        // The type is inserted before launch so it appears in the type spinners; insert fills in
        // the null id that later asserts compare against.
        DaoType work = new DaoType(null, "Work", 0);
        DaoDataAccess.insertDaoType(work);
        main = (ActivityMain) StartApp.launch();
        ok(addDialog("Charlie"));
        AlertDialog d = addDialog("Alpha");
        ((Spinner) d.findViewById(R.id.dialog_edit_counter_spr_type)).setSelection(1);
        ok(d);
        ok(addDialog("Bravo"));
        // Under the default sort, rows appear in creation order, and the most recently added
        // counter has focus.
        assertEquals(Arrays.asList("Charlie", "Alpha", "Bravo"), rows());
        assertEquals(work.getId(), stored("Alpha").getTypeId());
        assertEquals(Long.valueOf(-1), stored("Bravo").getTypeId());

        click(R.id.activity_main_btn_copy);         // of the focused Bravo; the copy gets focus
        ok(latest());
        assertEquals(4, rows().size());
        // Edits the copy, which has focus after being created, renaming it to Delta.
        click(R.id.activity_main_btn_edit);
        d = latest();
        type(d, R.id.dialog_edit_counter_et_name, "Delta");
        ok(d);
        assertEquals(Arrays.asList("Charlie", "Alpha", "Bravo", "Delta"), rows());
        assertEquals("Delta", text(R.id.activity_main_tv_name));
        // Delete acts on the focused Delta after confirmation, leaving the three originals in both
        // the list and the table.
        click(R.id.activity_main_btn_delete);
        ok(latest());
        assertEquals(Arrays.asList("Charlie", "Alpha", "Bravo"), rows());
        assertEquals(3, DaoDataAccess.selectAllDaoCounter().size());

        // A name of only spaces is refused: the error text matches checkIsError for the same
        // input, the dialog stays open and nothing is stored.
        d = addDialog("  ");
        ok(d);
        String error = ((TextView) d.findViewById(R.id.dialog_edit_counter_tv_error)).getText().toString();
        assertEquals(DaoCounterWrapper.checkIsError(main, "  ", 0, 0, 1, false, 99999, false, 0), error);
        assertTrue(error.contains(main.getString(R.string.name)));
        assertTrue(d.isShowing());
        assertEquals(3, DaoDataAccess.selectAllDaoCounter().size());
        // Closed by hand because the refused positive click left it showing.
        d.dismiss();

        sort(3);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rows());
        sort(9);                                    // no custom places yet: created order
        assertEquals(Arrays.asList("Charlie", "Alpha", "Bravo"), rows());
        ListView lv = main.findViewById(R.id.activity_main_lv);
        // The top row hides its up arrow, since there is no place above it.
        View first = lv.getChildAt(0);
        assertEquals(View.INVISIBLE, first.findViewById(R.id.adapter_counter_item_imgv_up).getVisibility());
        first.findViewById(R.id.adapter_counter_item_imgv_down).performClick();
        // Waits a second so the delayed move is applied before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), rows());
        // Charlie now sits second and stores custSort 2, so places here count from 1.
        assertEquals(2, stored("Charlie").getCustSort());
    }

    @Test
    public void notificationIntentFocusesItsCounter() throws Exception {
        main = (ActivityMain) StartApp.launch();
        AlertDialog d = addDialog("Run");
        // Only Run asks for a notification; Walk, added after it, takes focus.
        check(d, R.id.dialog_edit_counter_cb_noti, true);
        ok(d);
        ok(addDialog("Walk"));
        assertEquals("Walk", text(R.id.activity_main_tv_name));

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        // The notification is looked up under the counter's id narrowed to int.
        Notification n = shadowOf(nm).getNotification((int) stored("Run").getId().longValue());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // Delivers the notification's saved content intent as a new intent to the running
        // activity, which moves focus to Run and persists that choice.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, open);
        idle();
        assertEquals("Run", text(R.id.activity_main_tv_name));
        assertEquals(stored("Run").getId().longValue(), DataAccess.getSettingMainCounterFocusId(main));
    }

    @Test
    public void whatsNewShowsOnceAfterAnUpgrade() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Marks 45 as the last news seen, so launch shows the notes newer than it.
        DataAccess.setConfig_VERSION_NEWS(app, "45");
        StartApp.launch();
        AlertDialog news = latest();
        assertTrue(news.isShowing());
        String message = shadowOf(news).getMessage().toString();
        // The message includes version 46 and 67 entries but not 45, and afterwards the stored
        // news version becomes "73".
        assertTrue(message.contains(app.getString(R.string.publib_version_n, 46)));
        assertTrue(message.contains(app.getString(R.string.publib_version_n, 67)));
        assertFalse(message.contains(app.getString(R.string.publib_version_n, 45)));
        assertEquals("73", DataAccess.getConfig_VERSION_NEWS(app));
        news.dismiss();
        StartApp.launch();
        // The second launch opens no new dialog, so the latest dialog is still the dismissed one.
        assertSame(news, latest());
    }

    @Test
    public void editDialogRefusesBadNumbersAndTakesBlankFieldsAsOff() throws Exception {
        main = (ActivityMain) StartApp.launch();
        AlertDialog d = addDialog("Steps");
        TextView error = d.findViewById(R.id.dialog_edit_counter_tv_error);
        // A non-number step is refused with a bulleted invalid-input message.
        type(d, R.id.dialog_edit_counter_et_step, "x");
        ok(d);
        assertEquals("• " + main.getString(R.string.invalid_input), error.getText().toString());
        type(d, R.id.dialog_edit_counter_et_step, "2");
        check(d, R.id.dialog_edit_counter_cb_goal, true);
        // A goal of 0 with the goal box on is out of range, so nothing is saved and the dialog
        // stays open.
        type(d, R.id.dialog_edit_counter_et_goal, "0");
        ok(d);
        assertEquals("• " + main.getString(R.string.input_value_range_error), error.getText().toString());
        assertTrue(d.isShowing());
        assertEquals(0, DaoDataAccess.selectAllDaoCounter().size());

        // Unchecking the goal and blanking it counts as no goal, stored as 99999; a reminder of 0
        // is stored as -1, and turning on the deadline sets a future time.
        check(d, R.id.dialog_edit_counter_cb_goal, false);
        type(d, R.id.dialog_edit_counter_et_goal, "");
        type(d, R.id.dialog_edit_counter_et_reminder, "0");
        check(d, R.id.dialog_edit_counter_cb_deadline, true);
        ok(d);
        assertFalse(d.isShowing());
        DaoCounter c = stored("Steps");
        assertEquals(2, c.getIncrementCount());
        assertEquals(99999, c.getTargetCount());
        assertEquals(-1, c.getReminderIntervalCount());
        assertTrue(c.getDeadline() > System.currentTimeMillis());
    }

    @Test
    public void typeFilterListsItsCountersAndAddsIntoIt() throws Exception {
        DaoType work = new DaoType(null, "Work", 0);
        DaoDataAccess.insertDaoType(work);
        main = (ActivityMain) StartApp.launch();
        ok(addDialog("Loose"));
        Spinner filter = main.findViewById(R.id.activity_main_spr_type);
        // Position 2 filters to Work, which has no counters yet, while focus stays on Loose even
        // though it is hidden.
        filter.setSelection(2);
        idle();
        assertEquals(Collections.emptyList(), rows());
        assertEquals("Loose", text(R.id.activity_main_tv_name));    // focus is kept outside the filter

        AlertDialog d = addDialog("Job");
        // While filtering on Work, the add dialog preselects Work at position 1, so the new
        // counter joins the filtered list.
        assertEquals(1, ((Spinner) d.findViewById(R.id.dialog_edit_counter_spr_type)).getSelectedItemPosition());
        ok(d);
        assertEquals(Collections.singletonList("Job"), rows());
        assertEquals(work.getId(), stored("Job").getTypeId());
        // Position 1 lists Loose, which has no type, and position 0 lists all counters in creation
        // order.
        filter.setSelection(1);
        idle();
        assertEquals(Collections.singletonList("Loose"), rows());
        filter.setSelection(0);
        idle();
        assertEquals(Arrays.asList("Loose", "Job"), rows());
    }
}
