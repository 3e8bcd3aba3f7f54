/*
 * Robolectric tests of the counter rules in DaoCounterWrapper and Tool, run against stored data
 * rather than the screens, except for the last step of the notification test. The counter helper
 * stores a counter with remember-history on. The history helper reads that counter's entries, so
 * each test can check both the counter's fields and how many history entries each step logged. The
 * sort test changes values only in memory, which shows that the sort reads the wrapper objects it
 * is given.
 */
package com.galberia.mycounter;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galberia.mycounter.dao.DaoCounter;
import com.galberia.mycounter.dao.DaoDataAccess;
import com.galberia.mycounter.dao.DaoHistoryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The counting, validation, sorting and notification rules behind the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CounterRulesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Stores a new counter with remember-history on. */
    private DaoCounterWrapper counter(String name, int count, int step) {
        // createNew fills in the defaults the tests rely on, such as init count 0 and the reminder
        // turned off.
        DaoCounterWrapper w = DaoCounterWrapper.createNew(app, null);
        DaoCounter c = w.getCounter();
        c.setName(name);
        c.setCount(count);
        c.setIncrementCount(step);
        c.setRememberHistory(true);
        DaoDataAccess.insertDaoCounter(c);
        return w;
    }

    private List<DaoHistoryEntry> history(DaoCounterWrapper w) {
        // Queries between Tool's default start and end bounds, which is how the tests get all of a
        // counter's entries.
        return DaoDataAccess.selectDaoHistoryEntry(w.getCounter(), Tool.defaultQueryStartDateMin, Tool.defaultQueryEndTimeMax);
    }

    @Test
    public void countStopsAtGoalInitAndDeadlineAndLogsWithMemo() {
        DaoCounterWrapper w = counter("Laps", 8, 3);
        DaoCounter c = w.getCounter();
        c.setTargetCountEnabled(true);
        c.setTargetCount(10);
        // The memo is stored trimmed, as "fast".
        w.setCurrentMemo("  fast ");
        w.doIncrementCount();                       // 8 + 3 stops on the goal 10
        assertEquals(10, c.getCount());
        assertTrue(w.reachedCompleteCount());
        w.doIncrementCount();                       // at the goal: no change, no entry
        assertEquals(10, DaoDataAccess.selectDaoCounter(c.getId()).getCount());
        assertEquals(1, history(w).size());
        assertEquals("fast", history(w).get(0).getMemo());
        assertEquals(10, history(w).get(0).getCount());

        for (int i = 0; i < 5; i++) w.doRevertIncrementCount();   // 7, 4, 1, then stops at init 0
        assertEquals(0, c.getCount());
        // One entry for the first increment and four for the reverts that changed the count: 10→7,
        // 7→4, 4→1 and 1→0.
        assertEquals(5, history(w).size());

        c.setRememberHistory(false);
        // With remember-history off the count still rises, 0 + 3 = 3, but no entry is logged.
        w.doIncrementCount();
        assertEquals(3, c.getCount());
        assertEquals(5, history(w).size());

        c.setRememberHistory(true);
        // A deadline one second in the past locks the counter: neither increment nor revert
        // changes the 3 or logs an entry.
        c.setDeadline(System.currentTimeMillis() - 1000);
        assertTrue(w.isOnDeadline());
        w.doIncrementCount();
        w.doRevertIncrementCount();
        assertEquals(3, c.getCount());
        assertEquals(5, history(w).size());
    }

    @Test
    public void resetCountsTalliesAndLogsOnlyARealChange() {
        DaoCounterWrapper w = counter("Reset", 5, 1);
        DaoCounter c = w.getCounter();
        w.setCurrentMemo("memo");
        // Reset moves 5 to init 0, counts one reset, updates both times and logs an entry whose
        // memo is empty even though a memo was set.
        w.resetCount();
        DaoCounter stored = DaoDataAccess.selectDaoCounter(c.getId());
        assertEquals(0, stored.getCount());
        assertEquals(1, stored.getNumsOfExecToInitCount());
        assertNotEquals(Tool.default_lastExecToInitCountTime, stored.getLastExecToInitCountTime());
        Date changed = stored.getLastChangeCountTime();
        assertNotEquals(Tool.default_lastChangeCountTime, changed);
        assertEquals(1, history(w).size());
        assertEquals("", history(w).get(0).getMemo());

        // A marker time shows whether the second reset touches the last-change time.
        c.setLastChangeCountTime(new Date(1));
        w.resetCount();                             // already at init: tallied, not logged
        assertEquals(2, c.getNumsOfExecToInitCount());
        assertEquals(new Date(1), c.getLastChangeCountTime());
        assertEquals(1, history(w).size());
    }

    @Test
    public void reminderFallsOnEveryIntervalFromInit() {
        DaoCounter c = counter("Remind", 0, 1).getCounter();
        // createByRefCounter wraps the same object, so setters called on c are seen by w.
        DaoCounterWrapper w = DaoCounterWrapper.createByRefCounter(app, c);
        assertFalse(w.isOnNeedReminderCount());     // -1: off
        c.setInitCount(2);
        c.setReminderIntervalCount(5);
        // With init 2 and interval 5, a count is a hit when count − 2 is a multiple of 5: −3 gives
        // −5 and 12 gives 10, while 3 gives 1 and is a miss.
        int[] hits = {-3, 2, 7, 12}, misses = {0, 3, 8};
        for (int n : hits) { c.setCount(n); assertTrue("count " + n, w.isOnNeedReminderCount()); }
        for (int n : misses) { c.setCount(n); assertFalse("count " + n, w.isOnNeedReminderCount()); }
    }

    @Test
    public void checkIsErrorBranches() {
        String nameErr = app.getString(R.string.invalid_input);
        String rangeErr = app.getString(R.string.input_value_range_error);
        // Arguments follow the cases below: name, init, count, step, goal on, goal, deadline on,
        // deadline. A falling counter with init 10, count 4, step −2 and goal 0 is valid.
        assertEquals("", DaoCounterWrapper.checkIsError(app, "A", 0, 5, 1, true, 10, true, 1));
        assertEquals("", DaoCounterWrapper.checkIsError(app, "A", 10, 4, -2, true, 0, false, 0));
        assertEquals("", DaoCounterWrapper.checkIsError(app, "A", 0, 0, 1, false, 0, false, 0));
        // A blank name counts as no name; the message names the field and holds no range error.
        String noName = DaoCounterWrapper.checkIsError(app, "  ", 0, 0, 1, false, 0, false, 0);
        assertTrue(noName, noName.contains(nameErr) && noName.contains(app.getString(R.string.name)));
        assertFalse(noName.contains(rangeErr));
        assertEquals("• " + rangeErr, DaoCounterWrapper.checkIsError(app, "A", 0, 0, 0, false, 0, false, 0));  // step 0
        assertEquals("• " + rangeErr, DaoCounterWrapper.checkIsError(app, "A", 0, 5, 1, true, 4, false, 0));   // goal below count
        assertEquals("• " + rangeErr, DaoCounterWrapper.checkIsError(app, "A", 0, 0, 1, true, 0, false, 0));   // goal equals init
        assertEquals("• " + rangeErr, DaoCounterWrapper.checkIsError(app, "A", 5, 3, 1, false, 0, false, 0));  // rising below init
        assertEquals("• " + rangeErr, DaoCounterWrapper.checkIsError(app, "A", 0, 0, 1, false, 0, true, 0));   // open deadline unset
        // Each error takes its own line, so a null name together with step 0 gives two lines.
        String both = DaoCounterWrapper.checkIsError(app, null, 0, 0, 0, false, 0, false, 0);
        assertEquals(2, both.split("\n").length);
    }

    @Test
    public void sortModesOrderByKind() {
        DaoCounterWrapper b = counter("beta", 5, 1), a = counter("Alpha", 9, 1), c = counter("Gamma", 1, 1);
        b.getCounter().setInitTime(new Date(3000));
        a.getCounter().setInitTime(new Date(1000));
        c.getCounter().setInitTime(new Date(2000));
        // Mode 3 orders by name regardless of case, which puts lowercase beta between Alpha and
        // Gamma.
        assertEquals("[Alpha, beta, Gamma]", sorted(3, a, b, c));
        assertEquals("[Alpha, beta, Gamma]", sorted(6, a, b, c));   // count 9, 5, 1
        assertEquals("[beta, Gamma, Alpha]", sorted(2, a, b, c));   // newest first
        b.setCustSort(2);
        c.setCustSort(1);                                           // Alpha has no position
        // Mode 9 orders by custom position and puts Alpha, which has no position, last.
        assertEquals("[Gamma, beta, Alpha]", sorted(9, a, b, c));
        a.getCounter().setDeadline(50_000L);
        b.getCounter().setDeadline(20_000L);                        // Gamma has none
        // Mode 10 puts the earlier deadline first and the counter without a deadline last; mode 11
        // reverses the dated ones and still puts Gamma last.
        assertEquals("[beta, Alpha, Gamma]", sorted(10, a, b, c));
        assertEquals("[Alpha, beta, Gamma]", sorted(11, a, b, c));
    }

    private String sorted(int mode, DaoCounterWrapper... ws) {
        DataAccess.setSettingCountersSortMode(app, mode);
        // The input starts as Gamma, Alpha, beta, an order that matches no expected result, so
        // every passing check shows the sort moved items.
        List<DaoCounterWrapper> list = new ArrayList<>(List.of(ws[2], ws[0], ws[1]));
        Tool.sortDaoCounterWrappers(app, list);
        List<String> names = new ArrayList<>();
        for (DaoCounterWrapper w : list) names.add(w.getCounter().getName());
        return names.toString();
    }

    @Test
    public void notificationOpensMainOnCounterAndGoesWhenOff() throws Exception {
        DaoCounter c = counter("Run", 5, 1).getCounter();
        c.setShowNoti(true);
        DaoDataAccess.updateDaoCounter(c);
        Tool.refreshNotification(app, c);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager snm = shadowOf(nm);
        int notiId = (int) c.getId().longValue();
        Notification n = snm.getNotification(notiId);
        // The notification is ongoing, uses the channel "default", and its tap intent opens
        // ActivityMain.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("default", n.getChannelId());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());

        c.setShowNoti(false);
        DaoDataAccess.updateDaoCounter(c);
        Tool.refreshNotification(app, c);
        // Turning the notification off and refreshing cancels it and leaves none posted.
        assertNull(snm.getNotification(notiId));
        assertEquals(0, snm.size());

        // Starting main with the notification's intent focuses that counter.
        Activity main = StartApp.start(open);
        assertEquals(c.getId().longValue(), DataAccess.getSettingMainCounterFocusId(main));
    }
}
