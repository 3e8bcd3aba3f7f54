/*
 * Tests the counter info screen and the bar and pie chart screens, each opened from the main menu.
 * Counters are made through the main screen's dialogs or stored directly with DaoDataAccess. Chart
 * contents are read from the chart views' data sets and value formatters rather than from pixels.
 * The type spinner on the main screen decides which counters the charts include, so the charts are
 * opened again after each selection.
 */
package com.galberia.mycounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.galberia.mycounter.dao.DaoCounter;
import com.galberia.mycounter.dao.DaoDataAccess;
import com.galberia.mycounter.dao.DaoType;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galberia.mycounter.StartApp.text;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5 (counter info) and job 6 (bar and pie charts), reached from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InfoChartTest {
    /**
     * Matches a yyyy/MM/dd HH:mm:ss time in digits, so time fields are checked without fixing
     * their values.
     */
    private static final String TIME = "\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d";

    @Test
    public void infoShowsTimesResetsHistoryAndGoalProgress() throws Exception {
        Activity main = StartApp.launch();
        main.findViewById(R.id.activity_main_btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) edit.findViewById(R.id.dialog_edit_counter_cb_goal)).setChecked(true);
        ((EditText) edit.findViewById(R.id.dialog_edit_counter_et_goal)).setText("10");
        ((CheckBox) edit.findViewById(R.id.dialog_edit_counter_cb_history)).setChecked(true);
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View count = main.findViewById(R.id.activity_main_ll_count);
        for (int i = 0; i < 3; i++) {
            count.performClick();
        }
        // Reset asks for confirmation, and the looper is idled after OK so the reset finishes
        // before counting resumes.
        main.findViewById(R.id.activity_main_btn_reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        count.performClick();
        count.performClick();

        shadowOf(main).clickMenuItem(R.id.menu_main_info);
        Activity info = StartApp.follow(main);
        assertTrue(text(info, R.id.tvInitTime_InfoActivity).matches(TIME));
        // The counter was created moments ago, so the time since creation shows zero hours and
        // minutes.
        assertTrue(text(info, R.id.tvInitTimeToNow_InfoActivity).matches("00:00:\\d\\d"));
        assertTrue(text(info, R.id.tvLastChangeCountTime_InfoActivity).matches(TIME));
        assertTrue(text(info, R.id.tvLastExecToInitCountTime_InfoActivity).matches(TIME));
        assertEquals("1", text(info, R.id.tvNumsOfExecToInitCount_InfoActivity));
        // 3 counts, the reset and 2 counts.
        assertEquals("6", text(info, R.id.tvNumsOfHistoryCount_InfoActivity));
        // Two counts since the reset toward a goal of 10 is 20.00%.
        assertEquals("20.00%", text(info, R.id.tvTargetProgressCount_InfoActivity));
        // No deadline was set, so its row is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.tvDeadlineTime_InfoActivity).getVisibility());
    }

    @Test
    public void infoBranchesForUnsetTimesNoHistoryDownwardGoalAndPassedDeadline() throws Exception {
        // Stored directly and never counted or reset, so both timestamp fields have no value.
        DaoCounter c = counter("Down", 5, -1L);
        c.setInitCount(10);
        c.setTargetCountEnabled(true);
        c.setTargetCount(0);
        c.setRememberHistory(false);
        // A deadline two days and one minute in the past.
        c.setDeadline(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L - 60000);
        DaoDataAccess.updateDaoCounter(c);
        Activity main = StartApp.launch();
        shadowOf(main).clickMenuItem(R.id.menu_main_info);
        Activity info = StartApp.follow(main);
        assertEquals("No data", text(info, R.id.tvLastChangeCountTime_InfoActivity));
        assertEquals("No data", text(info, R.id.tvLastExecToInitCountTime_InfoActivity));
        assertEquals("", text(info, R.id.tvLastExecToInitCountTimeToNow_InfoActivity));
        assertEquals(View.GONE, info.findViewById(R.id.tvNumsOfHistoryCount_InfoActivity).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tvNumsOfHistoryHead_InfoActivity).getVisibility());
        // Going from 10 down to 0, a count of 5 is halfway, so 50.00%.
        assertEquals("50.00%", text(info, R.id.tvTargetProgressCount_InfoActivity));
        assertEquals(View.VISIBLE, info.findViewById(R.id.tvDeadlineTime_InfoActivity).getVisibility());
        // A passed deadline shows as a negative day count followed by the time beyond it.
        assertTrue(text(info, R.id.tvDeadlineTimeToNow_InfoActivity).matches("-2 days 00:01:\\d\\d"));
    }

    @Test
    public void chartsShowOneBarOrSlicePerCounterForAllAndForOneType() throws Exception {
        // A type with sort 0; counters A and C get it, and B has none (-1).
        DaoType work = type("Work", 0);
        DaoCounter a = counter("A", 3, work.getId());
        counter("B", 1, -1L);
        counter("C", -2, work.getId());
        Activity main = StartApp.launch();

        Activity bar = chart(main, R.id.menu_main_chart_bar);
        assertEquals(View.GONE, bar.findViewById(R.id.activity_chart_pc).getVisibility());
        // Bars keep the stored order from x 0 up, each labelled with its count and name; C's
        // negative count is kept.
        assertEquals("[[3] A@0, [1] B@1, [-2] C@2]", bars(bar).toString());
        // The total is the plain sum, 3 + 1 - 2 = 2.
        assertEquals("All types\nTotal: 2", text(bar, R.id.activity_chart_tv_info));
        StartApp.writePng(bar, "target/screen-chart-bar.png");

        // The pie leaves out the negative count and says so.
        Activity pie = chart(main, R.id.menu_main_chart_pie);
        assertEquals(View.GONE, pie.findViewById(R.id.activity_chart_bc).getVisibility());
        // Only A and B are positive: 3 / 4 = 75% and 1 / 4 = 25%.
        assertEquals("[A 75.0%, B 25.0%]", slices(pie).toString());
        assertEquals("All types\nTotal: 4 (100.0%) (＊excluding negative values)", text(pie, R.id.activity_chart_tv_info));
        LegendEntry[] legend = ((PieChart) pie.findViewById(R.id.activity_chart_pc)).getLegend().getEntries();
        assertEquals("A (75.0%)", legend[0].label);
        assertEquals("B (25.0%)", legend[1].label);
        StartApp.writePng(pie, "target/screen-chart-pie.png");
        // Back from another screen after a rename, the legend is built again from the new data.
        a.setName("D");
        DaoDataAccess.updateDaoCounter(a);
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(pie), "controller")).pause().resume();
        legend = ((PieChart) pie.findViewById(R.id.activity_chart_pc)).getLegend().getEntries();
        assertEquals("[D (75.0%), B (25.0%)]", Arrays.asList(legend[0].label, legend[1].label).toString());

        // The type chosen on the main screen filters both charts.
        ((Spinner) main.findViewById(R.id.activity_main_spr_type)).setSelection(2);
        // Lets the spinner's selection callback run before the charts are opened again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        bar = chart(main, R.id.menu_main_chart_bar);
        // Only A, now D, and C remain, numbered again from x 0; the total is 3 - 2 = 1.
        assertEquals("[[3] D@0, [-2] C@1]", bars(bar).toString());
        assertEquals("Type: Work\nTotal: 1", text(bar, R.id.activity_chart_tv_info));
        // C's negative count is left out, so D is the whole pie.
        assertEquals("[D 100.0%]", slices(chart(main, R.id.menu_main_chart_pie)).toString());
        ((Spinner) main.findViewById(R.id.activity_main_spr_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        bar = chart(main, R.id.menu_main_chart_bar);
        assertEquals("[[1] B@0]", bars(bar).toString());
        assertEquals("Unspecified type\nTotal: 1", text(bar, R.id.activity_chart_tv_info));
    }

    @Test
    public void chartsWithoutTypesOrPositiveCounts() throws Exception {
        counter("Zero", 0, -1L);
        counter("Minus", -4, -1L);
        Activity main = StartApp.launch();
        // With no type at all, no filter line shows; a pie with no positive count has no slices.
        Activity pie = chart(main, R.id.menu_main_chart_pie);
        // Neither 0 nor -4 is positive, so the pie has no slices, yet the info still reports
        // 100.0%.
        assertEquals("[]", slices(pie).toString());
        assertEquals("Total: 0 (100.0%) (＊excluding negative values)", text(pie, R.id.activity_chart_tv_info));
        Activity bar = chart(main, R.id.menu_main_chart_bar);
        assertEquals("[[0] Zero@0, [-4] Minus@1]", bars(bar).toString());
        // Bars include zero and negative counts: 0 + (-4) = -4.
        assertEquals("Total: -4", text(bar, R.id.activity_chart_tv_info));
    }

    private static DaoCounter counter(String name, int count, long typeId) {
        Context context = RuntimeEnvironment.getApplication();
        // The wrapper fills defaults for the given type id, which the setters below then override.
        DaoCounter c = DaoCounterWrapper.createNew(context, typeId).getCounter();
        c.setName(name);
        c.setCount(count);
        // Each init time is offset by the number of counters already stored, so no two share a
        // creation time even within one millisecond.
        c.setInitTime(new Date(System.currentTimeMillis() + DaoDataAccess.selectAllDaoCounter().size()));
        return DaoDataAccess.insertDaoCounter(c);
    }

    private static DaoType type(String name, int sort) {
        return DaoDataAccess.insertDaoType(new DaoType(null, name, sort));
    }

    private static Activity chart(Activity main, int menuId) throws Exception {
        shadowOf(main).clickMenuItem(menuId);
        return StartApp.follow(main);
    }

    /** Each bar as its value text, "@" and its x position. */
    private static List<String> bars(Activity chart) throws Exception {
        // Reads the chart's data through reflection instead of a getter.
        Field field = BarChart.class.getDeclaredField("data");
        field.setAccessible(true);
        IBarDataSet set = ((BarData) field.get(chart.findViewById(R.id.activity_chart_bc))).getDataSets().get(0);
        List<String> bars = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            // Each bar's data object is its counter, and the bar height must equal that counter's
            // count.
            assertEquals(((DaoCounter) e.getData()).getCount(), e.getY(), 0f);
            // Uses the set's own formatter, so the test sees the label as drawn, for example [3]
            // for a count of 3.
            bars.add(set.getValueFormatter().getFormattedValue(e.getY(), e, 0, null) + "@" + (int) e.getX());
        }
        return bars;
    }

    /** Each slice as its label and value text. */
    private static List<String> slices(Activity chart) {
        PieDataSet set = ((PieChart) chart.findViewById(R.id.activity_chart_pc)).getData().getDataSet();
        List<String> slices = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            // Label plus formatted value, for example A 75.0%.
            slices.add(e.getLabel() + " " + set.getValueFormatter().getFormattedValue(e.getValue(), e, 0, null));
        }
        return slices;
    }

}
