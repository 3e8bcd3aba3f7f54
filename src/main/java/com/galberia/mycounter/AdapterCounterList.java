/*
 * Feeds a list of counters, one row each, showing the count, name, icon, done and deadline marks,
 * and it highlights the counter whose id the host reports as focused. Rows come in only through
 * updateDataAndNotifyDataSetChanged, which replaces the internal list. In sort mode each row shows
 * up/down arrows. A tap first fires the pre-click callback, then animates the row, moves its
 * wrapper in the list, renumbers every cust_sort from 1 and reports the moved id. A long press
 * instead opens a dialog of target positions and reorders the same way, with no animation.
 */
package com.galberia.mycounter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tw.com.albert.publib.PubTool;

@SuppressWarnings("ALL")
public class AdapterCounterList extends BaseAdapter {

    /**
     * Internal row list that the sort handlers also reorder in place, so positions and cust_sort
     * values can change without a new collection being passed in.
     */
    private final List<DaoCounterWrapper> counterWrappers = new ArrayList<DaoCounterWrapper>();
    private final Context context;
    /**
     * Digital-style font, loaded once from assets and applied to the count text of every row.
     */
    private final Typeface myTypeface;
    /**
     * Asked on each getView which counter id to highlight; the row's id is compared with equals,
     * so a null answer highlights no row.
     */
    private final PubTool.IMyOInterface<Long> iGetFocusId;
    /**
     * Asked on each getView; true turns on the up/down arrows, as long as there is more than one
     * row.
     */
    private final PubTool.IMyOInterface<Boolean> iGetShowSort;
    private final PubTool.IMyIInterface<Long> iOnSortButtonPreClick;    // 按鈕「一開始被按下」的時候。用來判斷要動畫的兩個 counter 是哪兩個。
    /**
     * Receives the moved counter's id after the list has been reordered and renumbered.
     */
    private final PubTool.IMyIInterface<Long> iOnSortButtonClicked;
    /**
     * Receives a counter's deadline, wrapped in a Date, while its deadline option is on and the
     * deadline has not yet been reached.
     */
    private final PubTool.IMyIInterface<Date> iNeedUpdateUI;

    public AdapterCounterList(
            Context context,
            PubTool.IMyOInterface<Long> iGetFocusId,
            PubTool.IMyOInterface<Boolean> iGetShowSort,
            PubTool.IMyIInterface<Long> iOnSortButtonPreClick,
            PubTool.IMyIInterface<Long> iOnSortButtonClicked,
            PubTool.IMyIInterface<Date> iNeedUpdateUI) {

        this.context = context;
        this.iGetFocusId = iGetFocusId;
        this.iGetShowSort = iGetShowSort;
        this.iOnSortButtonPreClick = iOnSortButtonPreClick;
        this.iOnSortButtonClicked = iOnSortButtonClicked;
        this.iNeedUpdateUI = iNeedUpdateUI;
        myTypeface = Typeface.createFromAsset(context.getAssets(), "DS-DIGIT.TTF");
    }

    // 更新內部資料後，手動呼叫 notifyDataSetChanged。
    public void updateDataAndNotifyDataSetChanged(Collection<DaoCounterWrapper> counterWrappers) {
        // Clearing first means a null argument leaves the adapter empty rather than keeping the
        // old rows.
        this.counterWrappers.clear();
        if (counterWrappers != null)
            this.counterWrappers.addAll(counterWrappers);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return counterWrappers.size();
    }

    @Override
    public Object getItem(int position) {
        return counterWrappers.get(position);
    }

    @Override
    public long getItemId(int position) {
        try {
            return counterWrappers.get(position).getCounter().getId();
        } catch (java.lang.IndexOutOfBoundsException ignoreMe) {
            // position 有可能比目前 counterWrappers.size() 大，
            // 那麼就會發生 java.lang.IndexOutOfBoundsException。
            // catch 住 Exception 並回傳 -1 就好，不要當。
            PubTool.handleException(ignoreMe, false);
            return -1;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row's
        // listeners and tag always match the position they were built for.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_counter_each, null);
        // Tag is the full class name plus "-row-" plus the position, e.g.
        // "com.galberia.mycounter.AdapterCounterList-row-2"; the arrow handlers rebuild this
        // string to find the tapped row and its neighbour in parent.
        view.setTag(AdapterCounterList.class.getName() + "-row-" + position);
        CardView adapter_counter_item_cv_highlight = view.findViewById(R.id.adapter_counter_item_cv_highlight);
        TextView adapter_counter_item_tv_count = view.findViewById(R.id.adapter_counter_item_tv_count);
        TextView adapter_counter_item_tv_name = view.findViewById(R.id.adapter_counter_item_tv_name);
        final ImageView adapter_counter_item_imgv_done = view.findViewById(R.id.adapter_counter_item_imgv_done);
        ImageView adapter_counter_item_imgv_deadline = view.findViewById(R.id.adapter_counter_item_imgv_deadline);
        ImageView adapter_counter_item_imgv_icon = view.findViewById(R.id.adapter_counter_item_imgv_icon);
        ImageView adapter_counter_item_imgv_up = view.findViewById(R.id.adapter_counter_item_imgv_up);
        ImageView adapter_counter_item_imgv_down = view.findViewById(R.id.adapter_counter_item_imgv_down);

        final DaoCounterWrapper counterWrapper = (DaoCounterWrapper) getItem(position);

        // The focused row gets a dark background and the highlight card; other rows make the card
        // INVISIBLE rather than GONE, so it keeps its space and all rows share one layout.
        if (counterWrapper.getCounter().getId().equals(iGetFocusId.runAndReturn())) {
            view.setBackgroundColor(Color.parseColor("#272727"));
            adapter_counter_item_cv_highlight.setVisibility(View.VISIBLE);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            adapter_counter_item_cv_highlight.setVisibility(View.INVISIBLE);
        }
        adapter_counter_item_tv_name.setText(PubTool.replaceStrForShowSingleLine(counterWrapper.getCounter().getName()));
        adapter_counter_item_tv_count.setTypeface(myTypeface);
        adapter_counter_item_tv_count.setText(PubTool.getMyDecimalFormats().df_0D.toStr(counterWrapper.getCounter().getCount()));
        adapter_counter_item_tv_count.setTextColor(Tool.getCounterTextColor(counterWrapper.getCounter().getColor()));
        adapter_counter_item_tv_count.setBackground(Tool.getCounterBgDrawable(context, counterWrapper.getCounter().getColor(), false));
        adapter_counter_item_imgv_done.setVisibility(counterWrapper.reachedCompleteCount() ? View.VISIBLE : View.GONE);
        adapter_counter_item_imgv_deadline.setVisibility(counterWrapper.isOnDeadline() ? View.VISIBLE : View.GONE);
        if (counterWrapper.isOpenDeadlineOption()) {
            if (!counterWrapper.isOnDeadline()) {
                // 看要不要更新 ui 。
                iNeedUpdateUI.runNoReturn(new Date(counterWrapper.getCounter().getDeadline()));
            }
        }
        int iconId = counterWrapper.getCounter().getIcon();
        // -1 marks "no icon". Any other id is resolved by Tool.getIcon, at the ImageView's layout
        // size, into an image plus a background resource.
        if (iconId == -1) {
            // 都不顯示
            adapter_counter_item_imgv_icon.setVisibility(View.GONE);
        } else {
            // 顯示 icon
            Tool.MyIcon icon = Tool.getIcon(context.getResources(), iconId,
                    adapter_counter_item_imgv_icon.getLayoutParams().width,
                    adapter_counter_item_imgv_icon.getLayoutParams().height);
            adapter_counter_item_imgv_icon.setImageDrawable(icon.mainImg);
            adapter_counter_item_imgv_icon.setBackgroundResource(icon.bgResId);
            adapter_counter_item_imgv_icon.setVisibility(View.VISIBLE);
        }

        //
        // 使能後，順便顯示上下符號
        if (iGetShowSort.runAndReturn() && getCount() > 1/* 超過一個才顯示上下鍵 */) {
            // INVISIBLE keeps the arrow's space so the rows stay aligned; with 3 rows, row 0 hides
            // up, row 2 hides down and row 1 shows both.
            if (position == 0) {
                //顯示自己的--->[自己是 first]
                adapter_counter_item_imgv_up.setVisibility(View.INVISIBLE);
            } else {
                adapter_counter_item_imgv_up.setVisibility(View.VISIBLE);
            }
            if (position == getCount() - 1) {
                // 顯示自己的--->[自己是 last]
                adapter_counter_item_imgv_down.setVisibility(View.INVISIBLE);
            } else {
                adapter_counter_item_imgv_down.setVisibility(View.VISIBLE);
            }
        } else {
            adapter_counter_item_imgv_up.setVisibility(View.GONE);
            adapter_counter_item_imgv_down.setVisibility(View.GONE);
        }

        /* 動畫，以以 (position) 為指標，去找 (position+1) 或者 (position-1)。 */
        View.OnClickListener onClick = v -> {
            try {
                // The host learns the moving counter's id before any animation starts.
                iOnSortButtonPreClick.runNoReturn(counterWrappers.get(position).getCounter().getId());
                // Posting to the main looper queues the animation to run after the current click
                // handling returns.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // 動畫
                    boolean isClickDown = v != adapter_counter_item_imgv_up;
                    // Row 3 tapped down gives target 4; tapped up, it gives target 2.
                    final int targetPosition = position + (isClickDown ? +1 : -1);
                    try {
                        View viewFrom, viewTo;
                        viewFrom = parent.findViewWithTag(AdapterCounterList.class.getName() + "-row-" + (position));
                        viewTo = parent.findViewWithTag(AdapterCounterList.class.getName() + "-row-" + (targetPosition));
                        // Runs when the animation ends and moves the wrapper from position to
                        // targetPosition. E.g. [A,B,C] with B going down: removing index 1 gives
                        // [A,C], inserting at 2 gives [A,C,B], then cust_sort becomes A=1, C=2,
                        // B=3. No notifyDataSetChanged is called here.
                        PubTool.IAnimationEnd iAnimationEnd = () -> {
                            try {
                                DaoCounterWrapper tmpCw = counterWrappers.remove(position);
                                counterWrappers.add(targetPosition, tmpCw);
                                // 瀏覽所有 counterWrappers，重新給定 cust_sort 值
                                int count = 0;
                                for (final DaoCounterWrapper wrapper : counterWrappers) {
                                    wrapper.setCustSort(++count);
                                }
                                iOnSortButtonClicked.runNoReturn(tmpCw.getCounter().getId());
                            } catch (Exception ex) {
                                PubTool.handleException("CounterLog", ex);
                            }
                        };
                        // 上下都有就可以換、只有下面 or 只有上面 沒有第二個，就移動到第一個 or 最後一個
                        if (viewFrom != null && viewTo != null) {
                            //  兩個位置互換。
                            if (isClickDown) {
                                PubTool.startTranslateAnimationSwitch(viewFrom, viewTo, iAnimationEnd);
                            } else {
                                PubTool.startTranslateAnimationSwitch(viewTo, viewFrom, iAnimationEnd);
                            }
                        } else if (viewFrom != null && viewTo == null) {
                            // 移動到第一個 / 移動到最後一個
                            if (isClickDown) {
                                PubTool.startTranslateAnimationTopOrDown(viewFrom, false, iAnimationEnd);
                            } else {
                                PubTool.startTranslateAnimationTopOrDown(viewFrom, true, iAnimationEnd);
                            }
                        }
                    } catch (Exception ex) {
                        PubTool.handleException("CounterLog", ex);
                    }
                });
            } catch (Exception ex) {
                PubTool.handleException("CounterLog", ex);
            }
        };
        // A long press on either arrow lists every position further in that direction so the
        // counter can jump straight there.
        View.OnLongClickListener onLongClick = v -> {
            try {
                iOnSortButtonPreClick.runNoReturn(counterWrappers.get(position).getCounter().getId());
                new Handler(Looper.getMainLooper()).post(() -> {
                    // 列出可移動到的位置
                    boolean isClickDown = v != adapter_counter_item_imgv_up;
                    // Candidates run from the neighbour to the list's end in the arrow's
                    // direction: position 1 of 5 pressed down gives 2,3,4, and position 3 pressed
                    // up gives 2,1,0.
                    int startPosition = position + (!isClickDown ? -1 : +1);
                    int endPosition = !isClickDown ? 0 : counterWrappers.size() - 1;
                    try {
                        List<SortSelItem> sortSelItems = new ArrayList<>();
                        // Steps i toward endPosition and stops right after adding it. Each label
                        // has a direction mark, a 1-based number, the count, and the name cut by
                        // getSubstringMemoIfTooLong with a limit of 30.
                        for (int i = startPosition; ; ) {
                            sortSelItems.add(new SortSelItem(i, (isClickDown ? "↘" : "↗") + "No." + (i + 1) + " ("
                                    + PubTool.getMyDecimalFormats().df_0D.toStr(counterWrappers.get(i).getCounter().getCount())
                                    + PubTool.getComma()
                                    + PubTool.getSubstringMemoIfTooLong(counterWrappers.get(i).getCounter().getName(), 30) + ")")//
                            );
                            if (i == endPosition) {
                                break;
                            } else {
                                i += (isClickDown ? +1 : -1);
                            }
                        }
                        // The up list was built from the bottom up; reversing it shows the list in
                        // order, e.g. 2,1,0 becomes 0,1,2.
                        if (!isClickDown) {
                            Collections.reverse(sortSelItems);
                        }
                        // ArrayAdapter shows each SortSelItem through its toString, which is
                        // showText.
                        final ArrayAdapter<SortSelItem> adapter = new ArrayAdapter<SortSelItem>(context, android.R.layout.select_dialog_item);
                        adapter.addAll(sortSelItems);
                        new AlertDialog.Builder(context)
                                .setTitle((isClickDown ? "▽" : "△") + " " + context.getString(R.string.move_to____))
                                .setAdapter(adapter, (dialog, which) -> {
                                    // index is the chosen target position in the current list.
                                    int selPosition = adapter.getItem(which).index;
                                    // Same remove-insert-renumber as a tap, but run at once with
                                    // no animation. E.g. [A,B,C,D] with B moved to 3: remove gives
                                    // [A,C,D], insert at 3 gives [A,C,D,B]; D moved to 0 gives
                                    // [D,A,B,C].
                                    PubTool.IAnimationEnd iAnimationEnd = () -> {
                                        try {
                                            DaoCounterWrapper tmpCw = counterWrappers.remove(position);
                                            counterWrappers.add(selPosition, tmpCw);
                                            // 瀏覽所有 counterWrappers，重新給定 cust_sort 值
                                            int count = 0;
                                            for (final DaoCounterWrapper wrapper : counterWrappers)
                                                wrapper.setCustSort(++count);
                                            iOnSortButtonClicked.runNoReturn(tmpCw.getCounter().getId());
                                        } catch (Exception ex) {
                                            PubTool.handleException("CounterLog", ex);
                                        }
                                    };
                                    iAnimationEnd.end();
                                })
                                .show();
                    } catch (Exception ex) {
                        PubTool.handleException("CounterLog", ex);
                    }
                });
            } catch (Exception ex) {
                PubTool.handleException("CounterLog", ex);
            }


            // Returning true consumes the long press, so no tap click follows it.
            return true;
        };
        // Both arrows share the same two listeners; the direction comes from which view fires.
        adapter_counter_item_imgv_down.setOnClickListener(onClick);
        adapter_counter_item_imgv_down.setOnLongClickListener(onLongClick);
        adapter_counter_item_imgv_up.setOnClickListener(onClick);
        adapter_counter_item_imgv_up.setOnLongClickListener(onLongClick);

        return view;
    }

    /**
     * 長按排序鍵時，對話框中的選項
     */
    private class SortSelItem {
        private int index;
        private String showText;

        public SortSelItem(int index, String showText) {
            this.index = index;
            this.showText = showText;
        }

        @Override
        public String toString() {
            return showText;
        }
    }
}
