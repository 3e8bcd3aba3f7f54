/*
 * Wraps one DaoCounter together with a Context and applies counting rules to it. Three factories
 * either wrap an existing counter by reference or build a new one, fresh or copied. Increment,
 * revert and reset change the wrapped object and save it with DaoDataAccess.updateDaoCounter. When
 * the count changed, they then add a history entry if the counter records history. New names are
 * chosen by scanning all stored counters for one not yet used, and the static checkIsError
 * validates editor input.
 */
package com.galberia.mycounter;

import android.content.Context;

import com.galberia.mycounter.dao.DaoCounter;
import com.galberia.mycounter.dao.DaoDataAccess;
import com.galberia.mycounter.dao.DaoHistoryEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import tw.com.albert.publib.PubTool;

public class DaoCounterWrapper {
    private Context context = null;
    private DaoCounter counter = null;

    private DaoCounterWrapper() {
    }

    /**
     * The wrapper keeps the given object itself, so every later change acts on the caller's
     * counter.
     */
    public static DaoCounterWrapper createByRefCounter(Context context, DaoCounter counter) {
        DaoCounterWrapper wrapper = new DaoCounterWrapper();
        wrapper.context = context;
        wrapper.counter = counter;
        return wrapper;
    }

    /**
     * Builds an unsaved-looking counter with defaults; the type comes from selectedTypeId when it
     * is non-null, else from Tool's default type. No insert call is made here.
     */
    public static DaoCounterWrapper createNew(Context context, @Nullable Long selectedTypeId) {
        DaoCounterWrapper wrapper = new DaoCounterWrapper();
        wrapper.context = context;
        wrapper.counter = wrapper.createDaoCounterCopyNewOrAllNew(context, null, selectedTypeId);
        return wrapper;
    }

    /**
     * Copies every field of daoCounter except the name, which gets the first free copy name.
     */
    public static DaoCounterWrapper createNewFromCopy(Context context, DaoCounter daoCounter) {
        DaoCounterWrapper wrapper = new DaoCounterWrapper();
        wrapper.context = context;
        wrapper.counter = wrapper.createDaoCounterCopyNewOrAllNew(context, daoCounter, null);
        return wrapper;
    }

    /**
     * With a copy source, typeId is ignored. Without one, the color is random when the config says
     * so, otherwise the configured default color. The id is always null.
     */
    private DaoCounter createDaoCounterCopyNewOrAllNew(Context context, @Nullable DaoCounter copy, @Nullable Long typeId) {
        // With a copy source, every field except the name comes from copy; otherwise defaults
        // apply.
        final boolean isCopy = (copy != null);//有copy來源則複製其值，否則使用預設值
        DaoCounter newCounter = new DaoCounter(null,
                isCopy ? createNewCopyName(context, copy) : createDefaultCounterName(),//item name
                isCopy ? copy.getTypeId() : (typeId != null ? typeId : Tool.defalut_typeId),//default type id
                isCopy ? copy.getInitCount() : Tool.defalut_initCount,//init_count
                isCopy ? copy.getCount() : Tool.defalut_count,//count
                isCopy ? copy.getTargetCountEnabled() : Tool.defalut_targetCountEnabled,//target_count_enabled
                isCopy ? copy.getTargetCount() : Tool.defalut_targetCount,//target_count
                isCopy ? copy.getIncrementCount() : Tool.default_incrementCount,//count_step
                isCopy ? copy.getReminderIntervalCount() : Tool.default_reminderIntervalCount,//reminder_interval
                isCopy ? copy.getInitTime() : new Date(),//init_time
                isCopy ? copy.getLastChangeCountTime() : Tool.default_lastChangeCountTime,//last_change_count_time
                isCopy ? copy.getLastExecToInitCountTime() : Tool.default_lastExecToInitCountTime,//last_exec_to_init_count_time
                isCopy ? copy.getNumsOfExecToInitCount() : Tool.default_numsOfExecToInitCount,//nums_of_exec_to_init_count
                isCopy ? copy.getRememberHistory() : DataAccess.getSettingDefaultRemHis(context),//remember_history
                isCopy ? copy.getCurrentHistoryMemo() : "",//current_history_memo
                isCopy ? copy.getColor() : (DataAccess.getConfig_COUNTER_DEFAULT_COLOR_USE_RANDOM(context) ?
                        Tool.createRandomColorId() : DataAccess.getSettingCounterDefaultColor(context)),//color
                isCopy ? copy.getShowNoti() : Tool.default_showNoti,//show_noti
                (isCopy ? copy.getIcon() : DataAccess.getSettingCounterDefaultIcon(context)),//icon
                isCopy ? copy.getCustSort() : Tool.default_custSort,//cust_sort
                isCopy ? copy.getDeadline() : Tool.default_deadline//deadline，0為未設定
        );
        return newCounter;
    }


    public DaoCounter getCounter() {
        return counter;
    }

    public String getCurrentMemo() {
        // A null memo comes back as an empty string; surrounding spaces are removed.
        return PubTool.GetEmptyStrIfNullOrOri(counter.getCurrentHistoryMemo()).trim();
    }

    /**
     * Stores the trimmed memo and saves the counter at once.
     */
    public void setCurrentMemo(String mome) {
        this.counter.setCurrentHistoryMemo(PubTool.GetEmptyStrIfNullOrOri(mome).trim());
        DaoDataAccess.updateDaoCounter(this.counter);
    }

    public void resetCount() {
        // The change time and the history entry depend on whether the count actually moved back.
        // The reset time and reset counter always update, even when the count was already at its
        // start value.
        final boolean orgIsDifferent = (counter.getCount() != counter.getInitCount());
        counter.setCount(counter.getInitCount());
        if (orgIsDifferent) {
            //<<上次變更次數的日期>>
            counter.setLastChangeCountTime(new Date());
        }
        //<<上次執行歸零的日期>>
        counter.setLastExecToInitCountTime(new Date());
        //<<執行歸零次數>>
        counter.setNumsOfExecToInitCount(counter.getNumsOfExecToInitCount() + 1);//累加1次

        DaoDataAccess.updateDaoCounter(counter);
        // The notification is refreshed only after the counter has been saved.
        Tool.refreshNotification(context, counter);

        //加入歷史紀錄
        if (orgIsDifferent) {
            // Records the reset with an empty memo.
            addHistoryLog(null);
        }
    }


    /**
     * Mode 1 picks the first free serial name. If prefix_1 and prefix_2 exist, it returns
     * prefix_3. Mode 0 and any other mode append the current date-time instead.
     */
    private String createDefaultCounterName() {
        String prefixName = DataAccess.getConfig_DEFAULT_COUNTER_PREFIX_NAME(context);
        int mode = DataAccess.getConfig_DEFAULT_COUNTER_SUB_NAME_MODE(context);
        if (mode == 0) {
            return prefixName + "_" + getNowTime();
        } else if (mode == 1) {
            //以流水號命名，找出第一個未被使用的名稱
            List<DaoCounter> allCounters = DaoDataAccess.selectAllDaoCounter();
            int testSN = 1;
            while (true) {
                // Each candidate is built from the prefix, "_" and testSN formatted with PubTool's
                // df_0D format. The loop ends because the stored list is finite.
                String testName = prefixName + "_" + PubTool.getMyDecimalFormats().df_0D.toStr(testSN);
                boolean isExist = false;
                for (DaoCounter item : allCounters) {
                    if (PubTool.GetEmptyStrIfNullOrOri(item.getName()).equals(testName)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    return testName;//返回可用名稱
                }
                testSN++;
            }
        } else {
            return prefixName + "_" + getNowTime();
        }
    }


    /**
     * Returns the first free name in the series oriName_copy, oriName_copy_1, oriName_copy_2 and
     * so on, here with the word copy. For Walk it tries Walk_copy first. For Walk_copy_2 it starts
     * at Walk_copy_2, which exists as the source, and so returns Walk_copy_3.
     */
    private String createNewCopyName(Context context, DaoCounter copyCounter) {
        String copyText = context.getString(R.string.copy);
        try {
            //找出尚未被使用的複製名稱："_copy"、"_copy_1"、"_copy_2"...
            List<DaoCounter> allCounters = DaoDataAccess.selectAllDaoCounter();
            IsCopyNameResult firstResult = isCopyName(copyCounter.getName(), "_", copyText);
            int baseSN = 0;
            if (firstResult.isCopyName) {
                baseSN = firstResult.seq;
            }
            while (true) {
                String testName;
                if (baseSN == 0) {
                    testName = firstResult.oriName + "_" + copyText;
                } else {
                    testName = firstResult.oriName + "_" + copyText + "_" + Integer.toString(baseSN);
                }
                boolean isExist = false;//檢查是否有重複名稱
                for (DaoCounter item : allCounters) {
                    if (item.getName().equals(testName)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    return testName;
                } else {
                    // At Integer.MAX_VALUE the counter wraps back to 0 instead of overflowing.
                    baseSN = (baseSN < Integer.MAX_VALUE ? baseSN + 1 : 0);
                }
            }

        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
            // If the search fails, the fallback is the source name plus "_" plus the copy word,
            // without checking for duplicates.
            return PubTool.GetEmptyStrIfNullOrOri(copyCounter.getName()) + "_" + copyText;
        }
    }

    private class IsCopyNameResult {
        boolean isCopyName;
        String oriName;//原始名稱
        Integer seq;//複製序號

        public IsCopyNameResult(boolean isCopyName, String oriName, @Nullable Integer seq) {
            this.isCopyName = isCopyName;
            this.oriName = oriName;
            this.seq = seq;
        }
    }

    /**
     * Splits a name into its base and copy number. A_copy gives (A, 0), and A_copy_3 gives (A, 3).
     * A_copy_x and A_copy_ fail to parse and count as ordinary names.
     */
    private IsCopyNameResult isCopyName(String name, String connectStr, String keyword) {
        try {
            String copyMark1 = connectStr + keyword + connectStr;//"_copy_"
            String copyMark2 = connectStr + keyword;//"_copy"
            // The plain suffix is tested first, so a name ending in the copy mark always gets
            // number 0.
            if (name.endsWith(copyMark2)) {
                //名稱以"_copy"結尾，序號為0
                int sp = name.lastIndexOf(copyMark2);
                return new IsCopyNameResult(true, name.substring(0, sp), 0);
            } else {
                //再找"_copy_3"這類帶序號的名稱
                int sp = name.lastIndexOf(copyMark1);
                if (sp >= 0) {
                    String intStr = name.substring(sp + copyMark1.length());//取得"_copy_"之後的序號字串
                    try {
                        int num = Integer.parseInt(intStr);
                        return new IsCopyNameResult(true, name.substring(0, sp), num);
                    } catch (NumberFormatException e) {
                        PubTool.handleException(e, false);
                        return new IsCopyNameResult(false, name, null);
                    }
                } else {
                    return new IsCopyNameResult(false, name, null);//非複製名稱
                }
            }
        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
            return new IsCopyNameResult(false, name, null);
        }
    }

    private String getNowTime() {
        return (new SimpleDateFormat(context.getString(R.string.date_time_format_24))).format(new Date());
    }


    /**
     * Returns an empty string when the input is valid, otherwise one bullet line per problem. The
     * count must lie between start and goal in the direction of the step. For example, start 0,
     * count 5, goal 10, step 1 passes, while step -1 fails. hasGoal must not be null, because it
     * is unboxed.
     */
    public static String checkIsError(Context context, String name, Integer initCount, Integer count,
                                      Integer stepValue, Boolean hasGoal,
                                      Integer goalValue, boolean openDeadline, int deadline) {
        //檢查輸入內容
        boolean checkGoalCount = true, checkName, checkDeadline;
        if (hasGoal) {
            checkGoalCount = ((count >= initCount && goalValue >= count && (goalValue - initCount) > 0 && stepValue > 0)//上升
                    || (count <= initCount && goalValue <= count && (goalValue - initCount) < 0 && stepValue < 0));//下降
        } else {
            // Without a goal, only the step sign has to match the side of the start value the
            // count is on. A step of 0 never passes.
            checkGoalCount = ((count >= initCount && (stepValue > 0))//上升
                    || (count <= initCount && stepValue < 0));//下降
        }

        // An open deadline must be a positive time; a closed deadline is always accepted.
        checkDeadline = ((openDeadline && deadline > 0) || !openDeadline);
        checkName = (PubTool.GetEmptyStrIfNullOrOri(name).trim().length() > 0);

        StringBuilder checkSB = new StringBuilder();
        if (!checkName) {
            checkSB.append("• ")
                    .append(context.getString(R.string.invalid_input))
                    .append(PubTool.getColon())
                    .append(context.getString(R.string.name));

        }
        if (!checkGoalCount || !checkDeadline) {
            checkSB.append((checkSB.length() > 0 ? "\n" : ""))
                    .append("• ")
                    .append(context.getString(R.string.input_value_range_error));
        }
        // Name and range errors are joined with a newline; trim removes nothing when there are no
        // errors.
        return checkSB.toString().trim();
    }


    /**
     * After the deadline nothing changes, but the counter is still saved. With a target, the count
     * stops on it when it is crossed. For target 10, count 8 and step 3, the result is 10, not 11.
     * For target -5, count -3 and step -3, the result is -5. A count moving away from the target
     * keeps going.
     */
    public void doIncrementCount() {
        int old = counter.getCount();
        if (!isOnDeadline()) {
            int newCount = counter.getCount() + counter.getIncrementCount();
            if (counter.getTargetCountEnabled()) {
                //跨過或已達目標值時停在目標值
                if (old < counter.getTargetCount() && newCount >= counter.getTargetCount()) {
                    counter.setCount(counter.getTargetCount());
                } else if (old > counter.getTargetCount() && newCount <= counter.getTargetCount()) {
                    counter.setCount(counter.getTargetCount());
                } else if (counter.getCount() == counter.getTargetCount()) {
                    counter.setCount(counter.getTargetCount());
                } else {
                    counter.setCount(newCount);
                }
            } else {
                counter.setCount(newCount);
            }
        }
        if (counter.getCount() != old) {
            //<<上次變更次數的日期>>
            counter.setLastChangeCountTime(new Date());
        }
        // The counter is saved before the history entry, so the entry records the saved count
        // together with the current memo.
        DaoDataAccess.updateDaoCounter(counter);
        //加入歷史紀錄
        if (counter.getCount() != old) {
            addHistoryLog(counter.getCurrentHistoryMemo());
        }
    }

    /**
     * Subtracts the step and stops at initCount when it is crossed. For init 0, count 2 and step
     * 3, the result is 0, not -1. A count already at init stays there.
     */
    public void doRevertIncrementCount() {
        int old = counter.getCount();
        if (!isOnDeadline()) {
            int newCount = counter.getCount() - counter.getIncrementCount();
            //跨過或已達初始值時停在初始值
            if (old < counter.getInitCount() && newCount >= counter.getInitCount()) {
                counter.setCount(counter.getInitCount());
            } else if (old > counter.getInitCount() && newCount <= counter.getInitCount()) {
                counter.setCount(counter.getInitCount());
            } else if (counter.getCount() == counter.getInitCount()) {
                counter.setCount(counter.getInitCount());
            } else {
                counter.setCount(newCount);
            }
        }

        if (counter.getCount() != old) {
            //<<上次變更次數的日期>>
            counter.setLastChangeCountTime(new Date());
        }
        DaoDataAccess.updateDaoCounter(counter);
        //加入歷史紀錄
        if (counter.getCount() != old) {
            addHistoryLog(counter.getCurrentHistoryMemo());
        }
    }

    /**
     * A deadline of 0 or less means none is set. Otherwise it is compared with
     * System.currentTimeMillis, so it is epoch milliseconds.
     */
    public boolean isOnDeadline() {
        if (counter.getDeadline() > 0) {
            if (counter.getDeadline() < System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    public boolean isOnTargetCount() {
        return (counter.getTargetCountEnabled() && counter.getCount() == counter.getTargetCount());
    }

    public boolean isOnInitCount() {
        return (counter.getCount() == counter.getInitCount());
    }

    /**
     * An interval of -1 turns reminders off. Otherwise a reminder is due whenever the distance
     * from the start is a multiple of the interval's absolute value. For init 0 and interval 5,
     * count 10 is due and count 7 is not.
     */
    public boolean isOnNeedReminderCount() {
        if (counter.getReminderIntervalCount() == -1) {
            return false;
        } else {
            return (Math.abs(counter.getCount() - counter.getInitCount()) % Math.abs(counter.getReminderIntervalCount())) == 0;
        }
    }

    public boolean isOpenDeadlineOption() {
        return isOpenDeadlineOption(counter);
    }

    public static boolean isOpenDeadlineOption(DaoCounter counter) {
        return (counter.getDeadline() > 0);
    }

    @Override
    public String toString() {
        // Produces "(count-completed)name" when the target is reached, otherwise "(count)name".
        // The count is formatted with df_0D_G.
        if (reachedCompleteCount()) {
            return "(" + PubTool.getMyDecimalFormats().df_0D_G.toStr(counter.getCount()) + "-" + context.getString(R.string.completed) + ")" + counter.getName();
        } else {
            return "(" + PubTool.getMyDecimalFormats().df_0D_G.toStr(counter.getCount()) + ")" + counter.getName();
        }
    }

    public boolean reachedCompleteCount() {
        return (counter.getTargetCountEnabled() && counter.getTargetCount() == counter.getCount());
    }


    /**
     * Writes an entry only when the counter records history. It stores the current time, the
     * current count, the trimmed memo (empty for null) and the counter id.
     */
    private void addHistoryLog(String memo) {
        if (counter.getRememberHistory()) {
            DaoDataAccess.insertDaoHistoryEntry(new DaoHistoryEntry(
                    null,//id
                    new Date(),//timestamp
                    counter.getCount(),//new_count
                    PubTool.GetEmptyStrIfNullOrOri(memo).trim(),//memo
                    counter.getId()//counter_id
            ));
        }
    }

    /**
     * Lets callers log history for a counter they hold without building a wrapper themselves.
     */
    public static void addHistoryLog(Context context, DaoCounter refCounter, String memo) {
        DaoCounterWrapper.createByRefCounter(context, refCounter).addHistoryLog(memo);
    }


    /**
     * Stores the custom sort value and saves the counter at once.
     */
    public void setCustSort(int custSort) {
        counter.setCustSort(custSort);
        DaoDataAccess.updateDaoCounter(counter);
    }

}
