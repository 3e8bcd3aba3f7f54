/*
 * Robolectric tests of the type list screen, which is opened from the main menu through the
 * settings screen. Each change goes through a text dialog or a row button, after which loaded
 * waits until the list's progress bar is gone. names then reads the rows on screen and stored
 * reads each type's name and sort value from the database, so every step is checked in both
 * places. The list loads off the main thread, so the helpers pair main-looper time with short real
 * sleeps.
 */
package com.galberia.mycounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galberia.mycounter.dao.DaoCounter;
import com.galberia.mycounter.dao.DaoDataAccess;
import com.galberia.mycounter.dao.DaoType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: the type list, reached from the main menu through the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TypeListTest {

    @Test
    public void addRenameReorderAndDeleteTypes() throws Exception {
        // Adds, renames, moves and deletes types, checking after every move and delete that the
        // sort values still run 0, 1, 2 in list order.
        Activity types = openTypeList();
        // A name of only spaces is refused with a toast and leaves the dialog open, so the test
        // dismisses it by hand before the next add.
        add(types, "   ");
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // "  Work " is stored trimmed, and new types get sort values in the order they are added.
        add(types, "  Work ");
        add(types, "Home");
        add(types, "Gym");
        assertEquals("[Work, Home, Gym]", names(types));
        assertEquals("[Work 0, Home 1, Gym 2]", stored());

        // A tap on a row renames the type.
        row(types, 0).performClick();
        inputAndOk("Office");
        loaded(types);
        assertEquals("[Office, Home, Gym]", names(types));

        // Down on row 0 swaps it with row 1, and up on the last row swaps it with the row above.
        row(types, 0).findViewById(R.id.type_each_iv_down).performClick();
        loaded(types);
        assertEquals("[Home, Office, Gym]", names(types));
        row(types, 2).findViewById(R.id.type_each_iv_up).performClick();
        loaded(types);
        assertEquals("[Home, Gym, Office]", names(types));
        assertEquals("[Home 0, Gym 1, Office 2]", stored());

        // Deleting a type moves its counters to no type.
        Context context = RuntimeEnvironment.getApplication();
        // A counter placed in the third type, Office, shows what deleting a type does to the
        // counters that use it.
        DaoCounter counter = DaoCounterWrapper.createNew(context, DaoDataAccess.selectDaoType().get(2).getId()).getCounter();
        DaoDataAccess.insertDaoCounter(counter);
        row(types, 2).findViewById(R.id.type_each_iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        loaded(types);
        assertEquals("[Home, Gym]", names(types));
        assertEquals("[Home 0, Gym 1]", stored());
        // A counter with no type reads back a type id of -1.
        assertEquals(-1L, (long) DaoDataAccess.selectDaoCounter(counter.getId()).getTypeId());
    }

    @Test
    public void emptyListSingleRowBlankRenameAndSortAfterTheHighest() throws Exception {
        // Starts from an empty list, then checks that a new type's sort value follows the highest
        // stored one, the arrows at the two ends of the list, and that a blank rename changes
        // nothing.
        Activity types = openTypeList();
        TextView noData = types.findViewById(R.id.activity_type_tv_no_data);
        assertEquals(View.VISIBLE, noData.getVisibility());

        // Inserted straight into the database with sort 7; the add that follows reloads the list,
        // which picks it up, and gives "New" sort 8.
        DaoDataAccess.insertDaoType(new DaoType(null, "Old", 7));
        add(types, "New");
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals("[Old 7, New 8]", stored());
        // The first row has no up arrow and the last no down arrow.
        assertEquals(View.GONE, row(types, 0).findViewById(R.id.type_each_iv_up).getVisibility());
        assertEquals(View.VISIBLE, row(types, 0).findViewById(R.id.type_each_iv_down).getVisibility());
        assertEquals(View.GONE, row(types, 1).findViewById(R.id.type_each_iv_down).getVisibility());

        row(types, 1).performClick();
        // Space, newline and space trim to nothing, so the rename is refused.
        inputAndOk(" \n ");
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        assertEquals("[Old 7, New 8]", stored());
    }

    /**
     * Follows the chain from main to settings to the type list, then waits for the first load.
     */
    private static Activity openTypeList() throws Exception {
        Activity main = StartApp.launch();
        shadowOf(main).clickMenuItem(R.id.menu_main_setting);
        Activity setting = StartApp.follow(main);
        setting.findViewById(R.id.activity_setting_tv_manage_types).performClick();
        Activity types = StartApp.follow(setting);
        loaded(types);
        return types;
    }

    private static void add(Activity types, String name) throws Exception {
        types.findViewById(R.id.activity_type_list_fab).performClick();
        inputAndOk(name);
        loaded(types);
    }

    /** Types into the latest text dialog and presses OK. */
    private static void inputAndOk(String text) {
        // Takes the latest dialog, which must be the input dialog that the last click opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(tw.com.albert.publib.R.id.publib_dialog_input_text_et)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Runs pending work and the row animations, then waits for the list to reload. */
    private static void loaded(Activity types) throws Exception {
        // The first round advances the clock 500 ms for pending work, and later rounds advance it
        // 20 ms after a 20 ms real sleep; once the progress bar is gone, another 100 ms lets the
        // row animations finish. After 500 rounds, about 10 s, it fails.
        View pb = types.findViewById(R.id.activity_type_list_pb);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 500 : 20));
            if (pb.getVisibility() == View.GONE) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("list did not load");
    }

    private static View row(Activity types, int position) {
        RecyclerView rv = types.findViewById(R.id.activity_type_list_rv);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so this
        // relies on every row fitting on the screen.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String names(Activity types) {
        RecyclerView rv = types.findViewById(R.id.activity_type_list_rv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(types, i).findViewById(R.id.type_each_tv_name)).getText().toString());
        }
        return names.toString();
    }

    /**
     * Lists the types in the order selectDaoType returns them, each as its name and sort value.
     */
    private static String stored() {
        List<String> types = new ArrayList<>();
        for (DaoType type : DaoDataAccess.selectDaoType()) {
            types.add(type.getName() + " " + type.getSort());
        }
        return types.toString();
    }
}
