/*
 * Drives the history screen end to end under Robolectric, with native graphics and a fixed
 * 360x640dp xhdpi screen. Each test either counts through the main screen or inserts entries
 * directly with DaoDataAccess, then opens history from the main menu and reads the RecyclerView
 * rows back as text. The list loads on a worker, so every step that changes the mode, the range or
 * the data is followed by loaded, which idles the main looper and waits for the progress bar to
 * hide. Dialogs are fetched as the latest one shown, so each helper must take its dialog before
 * the next one opens.
 */
package com.galberia.mycounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galberia.mycounter.dao.DaoCounter;
import com.galberia.mycounter.dao.DaoDataAccess;
import com.galberia.mycounter.dao.DaoHistoryEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galberia.mycounter.StartApp.waitFor;
import static com.galberia.mycounter.StartApp.text;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: the history of a counter, reached from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryTest {

    /** FileProvider keeps each authority's roots in a static map, but every test has its own data dir. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is private, so it is reached by reflection; once it is cleared, the next uri
        // lookup builds its roots again from this test's cache dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void countedEntriesAreListedEditedSharedExportedAndDeleted() throws Exception {
        Activity main = StartApp.launch();
        // Add opens the edit-counter dialog, and idling the looper lets it show before it is
        // fetched as the latest dialog.
        main.findViewById(R.id.activity_main_btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_edit_counter_et_name)).setText("Laps");
        ((CheckBox) edit.findViewById(R.id.dialog_edit_counter_cb_history)).setChecked(true);
        // History is ticked before OK so that each tap below is stored as an entry.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View count = main.findViewById(R.id.activity_main_ll_count);
        count.performClick();
        count.performClick();
        // The remark typed here lands on the next count, the third, as the row check below
        // expects.
        main.findViewById(R.id.activity_main_btn_remark).performClick();
        inputAndOk("fast");
        count.performClick();

        shadowOf(main).clickMenuItem(R.id.menu_main_history);
        Activity history = StartApp.follow(main);
        RecyclerView rv = history.findViewById(R.id.rv_HistoryActivity);
        loaded(history);
        // Three taps give three records; the remark did not add one.
        assertEquals("Total 3 records", text(history, R.id.tv_records_HistoryActivity));
        // Each row reads count, diff and memo: the first entry has no diff shown, the later ones
        // show +1, and only the third carries the remark.
        assertEquals("[1]  |[2] +1 |[3] +1 fast", rows(rv));
        // Saves the laid-out screen as a PNG under target; no assertion depends on it.
        StartApp.writePng(history, "target/screen-history.png");

        // A tap on a row in mode 0 edits its remark; the text is trimmed.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A short idle lets the row click post its remark dialog before inputAndOk fetches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        inputAndOk("  warm up ");
        loaded(history);
        assertEquals("[1]  warm up|[2] +1 |[3] +1 fast", rows(rv));
        // The trimmed text is what gets stored, read back here over the widest date range.
        assertEquals("warm up", DaoDataAccess.selectDaoHistoryEntry(counter(), new Date(0), new Date(Long.MAX_VALUE)).get(0).getMemo());

        shadowOf(history).clickMenuItem(R.id.menu_history_share);
        // Share goes through a chooser, and the real SEND intent is its EXTRA_INTENT.
        Intent chooser = started(history);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Laps - "));
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        // Shared text puts tabs between fields and CRLF after each line, so the first row's empty
        // diff gives two tabs in a row.
        assertTrue(shared, shared.startsWith("[1]\t\t") && shared.contains("\twarm up\r\n[2]\t+1\t") && shared.endsWith("\tfast\r\n"));

        // CSV export: plain numbers, tab-separated, shared as a FileProvider uri once an app takes it.
        ComponentName sink = new ComponentName("org.example.sink", "org.example.sink.Receive");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/octet-stream");
        // Registers an activity that accepts ACTION_SEND with this MIME type; without one the
        // export reports that it cannot proceed, as the refusal test shows.
        shadowOf(history.getPackageManager()).addActivityIfNotPresent(sink);
        shadowOf(history.getPackageManager()).addIntentFilterForActivity(sink, filter);
        shadowOf(history).clickMenuItem(R.id.menu_history_export_csv);
        String note = history.getString(R.string.csv_file_note___);
        // The export runs in the background, so the test waits until the note dialog is the latest
        // one before pressing OK.
        waitFor(() -> note.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent csvSend = started(history).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = csvSend.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file sits in the app cache dir and is exposed under the cache root of the
        // fileProvider authority.
        assertEquals("content://com.galberia.mycounter.fileProvider/cache/MyCounter.csv", uri.toString());
        assertTrue((csvSend.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Read back from disk to check exactly what was written; splitting on CRLF leaves no empty
        // last element.
        String[] lines = new String(Files.readAllBytes(new File(history.getCacheDir(), "MyCounter.csv").toPath()),
                StandardCharsets.UTF_8).split("\r\n");
        assertEquals(3, lines.length);
        // Each CSV line holds count, diff, time and memo; the first diff is empty and the time
        // uses the yyyy/MM/dd HH:mm:ss layout.
        assertTrue(lines[0], lines[0].matches("1\t\t\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\twarm up"));
        // The diff is a plain 1 here, with no plus sign, unlike in the list and the shared text.
        assertTrue(lines[2], lines[2].matches("3\t1\t[^\t]+\tfast"));

        // Clear asks for confirmation first, and OK removes every entry of the counter.
        shadowOf(history).clickMenuItem(R.id.menu_history_clear_data);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        loaded(history);
        assertEquals(0, DaoDataAccess.selectDaoHistoryEntryCount(counter().getId()));
        assertEquals(0, rv.getAdapter().getItemCount());
        // The word stays singular for totals of 0 and 1 and is plural for 3.
        assertEquals("Total 0 record", text(history, R.id.tv_records_HistoryActivity));
    }

    @Test
    public void groupingSortRemarksOnlyAndGroupDetail() throws Exception {
        // Yesterday 10:02 (1), 10:07 (2), 10:25 (3, "m") and 12:40 (5).
        Activity history = openHistoryWith(new int[][]{{10, 2, 1}, {10, 7, 2}, {10, 25, 3}, {12, 40, 5}});
        RecyclerView rv = history.findViewById(R.id.rv_HistoryActivity);
        Switch remarksOnly = history.findViewById(R.id.sh_remark_only_HistoryActivity);
        // Remarks-only keeps just the entries with a non-empty memo, here only count 3.
        remarksOnly.setChecked(true);
        loaded(history);
        assertEquals("[3]  m", rows(rv));
        assertEquals("Total 1 record", text(history, R.id.tv_records_HistoryActivity));

        // Mode 3 (hour): empty hours carry the count in grey; the switch hides and turns off.
        chooseMode(history, 3);
        // Hour groups run from 10 to 12: the 10 o'clock group ends at count 3, 11 has no entries
        // and repeats 3, and 12 reaches 5, two more.
        assertEquals("[3]  |[3]  |[5] +2 ", rows(rv));
        // Row 1 is the empty 11 o'clock hour, whose carried count is drawn grey.
        assertEquals(Color.GRAY, ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_history_tv_count)).getCurrentTextColor());
        assertEquals(View.GONE, remarksOnly.getVisibility());
        assertFalse(remarksOnly.isChecked());
        assertEquals("Every hour ▾", text(history, R.id.btn_mode_HistoryActivity));
        chooseMode(history, 1);
        assertEquals(17, rv.getAdapter().getItemCount());
        chooseMode(history, 4);
        // Mode 4 folds all four entries into one row ending at count 5.
        assertEquals("[5]  ", rows(rv));
        chooseMode(history, 6);
        // 45-minute groups: three windows carry count 3 before the one holding 12:40 reaches 5.
        inputAndOk("45");
        loaded(history);
        assertEquals("Custom (45 minutes) ▾", text(history, R.id.btn_mode_HistoryActivity));
        assertEquals("[3]  |[3]  |[3]  |[5] +2 ", rows(rv));

        // Sorting by time reverses the list so that the newest group comes first.
        history.findViewById(R.id.btn_sort_by_time_HistoryActivity).performClick();
        loaded(history);
        assertEquals("[5] +2 |[3]  |[3]  |[3]  ", rows(rv));

        // A tap on a group opens its entries in the detail screen, without mode button or menu.
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Activity detail = StartApp.follow(history);
        assertTrue(detail instanceof ActivityHistorySubDetail);
        loaded(detail);
        // The detail list keeps the newest-first order, and its oldest entry again shows no diff.
        assertEquals("[3] +1 m|[2] +1 |[1]  ", rows(detail.findViewById(R.id.rv_HistoryActivity)));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_mode_HistoryActivity).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_day_range_HistoryActivity).getVisibility());
    }

    @Test
    public void refusedInputAndEmptyHistory() throws Exception {
        // A single entry at 9:00 yesterday is enough for the input checks.
        Activity history = openHistoryWith(new int[][]{{9, 0, 1}});
        // Custom minutes outside 1..5270400 or not a number: refused, mode stays.
        for (String bad : new String[]{"0", "5270401", "abc"}) {
            chooseMode(history, 6);
            inputAndOk(bad);
            // The dialog stays open after a refusal, so it is dismissed by hand before the next
            // try.
            assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // After three refusals the mode button still shows the default per-record mode.
        assertEquals("Each record ▾", text(history, R.id.btn_mode_HistoryActivity));

        // In custom mode at 1 minute, a range of more than 1,000,000 minutes is refused.
        chooseMode(history, 6);
        inputAndOk("1");
        loaded(history);
        String range = text(history, R.id.tv_day_range_HistoryActivity);
        // Tapping the range opens a date-range dialog; moving its start back several years makes
        // the range too long for one-minute groups.
        history.findViewById(R.id.tv_day_range_HistoryActivity).performClick();
        Dialog rangeDialog = ShadowDialog.getLatestDialog();
        ((DatePicker) rangeDialog.findViewById(tw.com.albert.publib.R.id.publib_dialog_choose_date_range_dp_start)).updateDate(2020, 0, 1);
        ((AlertDialog) rangeDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(history.getString(R.string.my_counter_please_reduce_the_data_range_or__), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // The refused range leaves the shown range text unchanged.
        assertEquals(range, text(history, R.id.tv_day_range_HistoryActivity));

        // Export with no app to take the file says so.
        shadowOf(history).clickMenuItem(R.id.menu_history_export_csv);
        waitFor(() -> "Unable to process request".equals(ShadowToast.getTextOfLatestToast()));

        // A counter that keeps no history shows nothing; share and delete say there is no data.
        DaoCounter counter = counter();
        // Turning history off only hides entries: the stored one survives, as the last check
        // shows.
        counter.setRememberHistory(false);
        DaoDataAccess.updateDaoCounter(counter);
        // Choosing a mode reloads the list with the changed setting.
        chooseMode(history, 0);
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.rv_HistoryActivity)).getAdapter().getItemCount());
        for (int item : new int[]{R.id.menu_history_share, R.id.menu_history_clear_data}) {
            // Reset so that each menu item's own toast is checked, not one left from the previous
            // item.
            ShadowToast.reset();
            shadowOf(history).clickMenuItem(item);
            assertEquals("No data", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(1, DaoDataAccess.selectDaoHistoryEntryCount(counter.getId()));
    }

    /** One counter with history entries yesterday at {hour, minute, count}; count 3 gets remark "m". */
    private static Activity openHistoryWith(int[][] entries) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DaoCounter counter = DaoCounterWrapper.createNew(context, null).getCounter();
        counter.setName("Steps");
        counter.setRememberHistory(true);
        DaoDataAccess.insertDaoCounter(counter);
        for (int[] e : entries) {
            // Each entry falls yesterday at the given hour and minute, with seconds zeroed, so all
            // of them lie on one past day.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -1);
            c.set(Calendar.HOUR_OF_DAY, e[0]);
            c.set(Calendar.MINUTE, e[1]);
            c.set(Calendar.SECOND, 0);
            // Only count 3 gets a memo; the others get an empty string, which the remarks-only
            // filter skips.
            DaoDataAccess.insertDaoHistoryEntry(new DaoHistoryEntry(null, c.getTime(), e[2], e[2] == 3 ? "m" : "", counter.getId()));
        }
        Activity main = StartApp.launch();
        shadowOf(main).clickMenuItem(R.id.menu_main_history);
        Activity history = StartApp.follow(main);
        loaded(history);
        return history;
    }

    private static DaoCounter counter() {
        // Each test stores one counter, so the first one is the counter under test.
        return DaoDataAccess.selectAllDaoCounter().get(0);
    }

    private static void chooseMode(Activity history, int mode) throws Exception {
        history.findViewById(R.id.btn_mode_HistoryActivity).performClick();
        // Taken before the looper runs: in custom mode the minutes input opens on top of it.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(chooser).clickOnItem(mode);
        // Mode 6 opens the minutes input instead of reloading, so the caller types into it and
        // waits on its own.
        if (mode != 6) {
            loaded(history);
        }
    }

    /** Types into the latest text dialog and presses OK. */
    private static void inputAndOk(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(tw.com.albert.publib.R.id.publib_dialog_input_text_et)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the list worker to finish and the rows to be laid out. */
    private static void loaded(Activity history) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The progress bar turning GONE marks the end of loading; the extra 100 ms idle lets the
        // RecyclerView bind its rows.
        waitFor(() -> history.findViewById(R.id.pb_HistoryActivity).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Intent started(Activity activity) throws Exception {
        // A one-element array lets the lambda hand the intent out.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Every share and export in these tests goes through a chooser.
        assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());
        return next[0];
    }

    /** Rows as "count diff memo", joined by "|". */
    private static String rows(RecyclerView rv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Assumes every row is bound; a row scrolled off screen would have no holder, and this
            // line would throw.
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            sb.append(i > 0 ? "|" : "").append(rowText(row, R.id.adapter_history_tv_count)).append(' ')
                    .append(rowText(row, R.id.adapter_history_tv_diff)).append(' ').append(rowText(row, R.id.adapter_history_tv_memo));
        }
        return sb.toString();
    }

    private static String rowText(View parent, int id) {
        TextView tv = parent.findViewById(id);
        // Hidden fields read as empty, so a hidden diff and a visible empty one give the same
        // text.
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }
}
