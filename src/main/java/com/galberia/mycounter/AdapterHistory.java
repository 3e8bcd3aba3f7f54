/*
 * Turns a list of counter history records into rows for a RecyclerView, either one row per record
 * or one row per time bucket with the last count carried into empty buckets, and exports the same
 * rows as tab-separated text. update, doShareExportCSV and getShareText each take a snapshot of
 * their inputs on the UI thread, cancel the previous job of their kind, and run the work on a
 * SubThread that posts its result back through runOnUiThread. listShow is the shared state: it is
 * replaced only in update's UI callback, and the export and share jobs read a copy of it, so they
 * reflect the last finished update. Subclasses supply the mode, sort order, custom interval and
 * click handler.
 */
package com.galberia.mycounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galberia.mycounter.dao.DaoHistoryEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tw.com.albert.publib.MyDecimalFormats;
import tw.com.albert.publib.PubTool;

/**
 * Subclasses must supply the abstract hooks; the adapter reads them on the UI thread when binding
 * and when a job starts.
 */
public abstract class AdapterHistory extends RecyclerView.Adapter<AdapterHistory.MyViewHolder> {
    /**
     * Rows currently shown, in display order, so an index here is the adapter position; changed
     * only on the UI thread.
     */
    private final List<ShowEntry> listShow = new ArrayList<>();
    /**
     * Latest job of each kind; a new call cancels the previous one before replacing it, and
     * cancelUpdate cancels all three.
     */
    private SubThread currentUpdateThread = null;
    private SubThread currentExportThread = null;
    private SubThread currentShareTextThread = null;
    /**
     * Each lock lets only one worker of its kind run at a time, so a replaced job must finish or
     * reach a cancel check before the new one can build its result.
     */
    private final Object updateLock = new Object();
    private final Object exportLock = new Object();
    private final Object shareTextLock = new Object();
    /**
     * Used for resources, runOnUiThread, the cache directory, toasts, dialogs and starting the
     * share chooser.
     */
    private final Activity context;
    /**
     * Indexed by mode 0 to 6; each entry formats a row's start time for that mode.
     */
    private final SimpleDateFormat[] sdf;

    AdapterHistory(Activity context)
    {
        this.context = context;
        //sdf有七個項目
        sdf = new SimpleDateFormat[7];
        // Modes 1, 2, 3 and 6 share one format resource; modes 0, 4 and 5 each use their own.
        sdf[0] = new SimpleDateFormat(context.getString(R.string.date_time_format_22));
        sdf[1] = new SimpleDateFormat(context.getString(R.string.date_time_format_17));
        sdf[2] = new SimpleDateFormat(context.getString(R.string.date_time_format_17));
        sdf[3] = new SimpleDateFormat(context.getString(R.string.date_time_format_17));
        sdf[4] = new SimpleDateFormat(context.getString(R.string.date_time_format_20));
        sdf[5] = new SimpleDateFormat(context.getString(R.string.date_time_format_5));
        sdf[6] = new SimpleDateFormat(context.getString(R.string.date_time_format_17));
    }

    /**
     * Receives a fresh copy of the clicked row's records, which is empty for a bucket that got no
     * record.
     */
    public abstract void onItemClick(View view, int position, List<DaoHistoryEntry> daoHistoryEntry);

    /**
     * Mode 0 shows one row per record and 1 to 6 group records into time buckets; read once when a
     * job starts and again on every bind.
     */
    public abstract int onGetMode();
    /**
     * 0 keeps rows in the order they were built, 1 reverses them.
     */
    public abstract int onGetSort();
    /**
     * Bucket length in minutes, used only by mode 6.
     */
    public abstract int onGetIntevalForModeCust();

    @Override
    public int getItemCount() {
        return listShow.size();
    }

    @Override
    public AdapterHistory.MyViewHolder onCreateViewHolder(final ViewGroup parent,
                                                          final int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history,
                parent,
                false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdapterHistory.MyViewHolder holder, final int position) {
        // Any error while binding is logged, and the holder keeps whatever views it already
        // showed.
        try {
            final ShowEntry entry = listShow.get(position);
            final String countStr = "[" + PubTool.getMyDecimalFormats().df_0D_G.toStr(entry.countLast) + "]";
            // Signed and formatted with df_0D_G; empty when the diff is zero or the row was built
            // first.
            final String diffStr = entry.getDiffText(true, true);
            final String memoStr = PubTool.replaceStrForShowSingleLine(PubTool.GetEmptyStrIfNullOrOri(entry.memo)).trim();
            // Uses the mode reported at bind time, not the one the rows were built with.
            final String timeStr = sdf[onGetMode()].format(entry.timeStartInclude);

            holder.tvCount.setText(countStr);
            // Gray marks a bucket that got no record and only carries the previous count forward.
            holder.tvCount.setTextColor(entry.dataSrc.size() == 0
                    ? Color.GRAY
                    : Color.BLACK);

            holder.tvDiff.setText(diffStr);
            // An empty diff hides the view, so rows without change take no space.
            if (diffStr.length() > 0) {
                holder.tvDiff.setVisibility(View.VISIBLE);
                if (entry.getDiff() > 0)
                    holder.tvDiff.setTextColor(Color.BLUE);
                else if (entry.getDiff() < 0)
                    holder.tvDiff.setTextColor(Color.RED);
                else
                    holder.tvDiff.setTextColor(Color.BLACK);
            } else
                holder.tvDiff.setVisibility(View.GONE);

            holder.tvMemo.setText(memoStr);
            // Bucket rows are built with an empty memo, so a memo appears only in mode 0.
            holder.tvMemo.setVisibility(memoStr.length() > 0
                    ? View.VISIBLE
                    : View.GONE);

            holder.tvTime.setText(timeStr);

            // The listener captures this bind's entry and position.
            holder.vgOuter.setOnClickListener((v) -> {
                final List<DaoHistoryEntry> tmpDaoHistory = new ArrayList<>();
                // Copied so the click handler cannot change the entry's own list.
                tmpDaoHistory.addAll(entry.dataSrc);
                onItemClick(holder.vgOuter, position, tmpDaoHistory);
            });
        } catch (Exception e) {
            PubTool.handleException("CounterLog", e);
        }
    }

    /**
     * Rebuilds the rows from data on a worker thread and, unless cancelled meanwhile, swaps them
     * into listShow on the UI thread and runs onDone; no notify method is called here, so onDone
     * is where the list view has to be refreshed. Must be called on the UI thread.
     */
    public void update(final List<DaoHistoryEntry> data, final Runnable onDone){
        try {
            // The snapshot of data and of the hooks below must be taken on the UI thread; the
            // exception is caught and logged at the end of this method.
            if(Looper.myLooper() != Looper.getMainLooper()){
                throw new RuntimeException("should be UI main thread!");
            }

            // Copied so later changes to the caller's list do not reach the worker. Bucketing
            // expects records in ascending time: the range comes from the first and last record,
            // and the bucket search below only moves forward.
            final List<DaoHistoryEntry> listSrc = new ArrayList<>(data);
            final int mode = onGetMode();
            final int interval = onGetIntevalForModeCust();
            final int sort = onGetSort();

            // cancel only flips a flag; the old thread keeps the lock until it reaches one of its
            // checks.
            if(currentUpdateThread != null && !currentUpdateThread.getCanceled()){
                currentUpdateThread.cancel();
                PubTool.handleDebug("取消當前執行緒," + currentUpdateThread.getId());
            }

            currentUpdateThread = new SubThread(){
                @Override
                public void run() {
                    super.run();
                    // Waits for any earlier update worker to leave, so two never build lists at
                    // once.
                    synchronized (updateLock){
                        try{
                            if(getCanceled())
                                return;

                            // Built privately and published only at the end, so listShow never
                            // shows a half-built list.
                            final List<ShowEntry> showList = new ArrayList<>();
                            // One Calendar per run, reset and changed by every call to
                            // getFirstSegmentHeadTime and addIntervalByMode.
                            final Calendar calendar = Calendar.getInstance();

                            // Mode 0: each record becomes a 1 ms row [t, t+1) with its own count
                            // and memo, linked to the previous row for the diff.
                            if(mode == 0){
                                showList.clear();
                                for(int i1 = 0, imax1 = listSrc.size(); i1 < imax1; i1 ++)
                                {
                                    if(getCanceled())
                                        return;
                                    final DaoHistoryEntry d = listSrc.get(i1);
                                    final ShowEntry showEntry;
                                    showEntry = new ShowEntry(d.getTime().getTime(),
                                            d.getTime().getTime() + 1,
                                            d.getCount(),
                                            d.getMemo(),
                                            showList.size() > 0
                                                    ? showList.get(showList.size() - 1)
                                                    : null);
                                    showEntry.addData(d);
                                    showList.add(showEntry);
                                }
                            }
                            else if(mode == 1
                                    || mode == 2
                                    || mode == 3
                                    || mode == 4
                                    || mode == 5
                                    || mode == 6){
                                showList.clear();
                                // With no records no buckets are made and the list stays empty.
                                if(listSrc.size() > 0){
                                    //將data轉為showEntry,從<只有data且成為showEntry的dataSrc且無補齊的showEntry,空showEntry>
                                    //到<有data且成為showEntry的dataSrc且合併的showEntry,空showEntry>

                                    //1.空showEntry切時間塊,填入為空的前後時間
                                    Date beginDate = getFirstSegmentHeadTime(mode,
                                            interval,
                                            calendar,
                                            listSrc.get(0).getTime());
                                    Date endDate = listSrc.get(listSrc.size() - 1).getTime();
                                    if(getCanceled())
                                        return;
                                    // Buckets run from the rounded start of the first record up to
                                    // and including a bucket that starts exactly at the last
                                    // record. Example, mode 1 with records at 09:47:30 and 10:05:
                                    // the start rounds to 09:40, giving buckets 09:40, 09:50 and
                                    // 10:00, each ending where the next begins; 10:10 is past
                                    // 10:05 and stops the loop.
                                    while(beginDate.getTime() <= endDate.getTime()){
                                        if(getCanceled())
                                            return;
                                        // Runs once per step, adding one empty bucket with count 0
                                        // and an empty memo until step 2 fills it.
                                        for(int i1 = 0, imax1 = 1; i1 < imax1; i1 ++)
                                        {
                                            final ShowEntry showEntry;
                                            showEntry = new ShowEntry(beginDate.getTime(),
                                                    addIntervalByMode(mode, interval, calendar, beginDate).getTime(),
                                                    0,
                                                    "",
                                                    showList.size() > 0
                                                            ? showList.get(showList.size() - 1)
                                                            : null);
                                            showList.add(showEntry);
                                        }
                                        // Advances by the same step used as this bucket's end, so
                                        // the buckets are contiguous with no gap or overlap.
                                        beginDate = addIntervalByMode(mode, interval, calendar, beginDate);
                                    }

                                    //2.有data的塞到該showEntry
                                    if(getCanceled())
                                        return;
                                    // i2_pre keeps the bucket where the previous record landed, so
                                    // with sorted records the search resumes there instead of from
                                    // the start. A later record in the same bucket overwrites
                                    // countLast, so a bucket keeps the count of its last record.
                                    for(int i2 = 0, i2_pre = 0, imax2 = listSrc.size(); i2 < imax2; i2 ++){
                                        if(getCanceled())
                                            return;
                                        final DaoHistoryEntry dataEntry = listSrc.get(i2);
                                        //從上一筆資料所在的時間塊繼續找
                                        for(int imax3 = showList.size(); i2_pre < imax3; i2_pre ++){
                                            final ShowEntry emptyEntry = showList.get(i2_pre);
                                            if(emptyEntry.timeStartInclude <= dataEntry.getTime().getTime()
                                                    && dataEntry.getTime().getTime() < emptyEntry.timeEndExclude){
                                                emptyEntry.countLast = dataEntry.getCount();
                                                emptyEntry.addData(dataEntry);
                                                break;
                                            }
                                        }
                                    }

                                    //3.空時間塊的countLast要等於上一個
                                    if(getCanceled())
                                        return;
                                    // Runs front to back so a carried count flows through a run of
                                    // empty buckets: counts 5, empty, empty, 8 become 5, 5, 5, 8,
                                    // with diffs 0, 0, 0 and +3.
                                    for(int i4 = 0, imax4 = showList.size(); i4 < imax4; i4 ++){
                                        if(getCanceled())
                                            return;
                                        final ShowEntry emptyEntry = showList.get(i4);
                                        if(emptyEntry.dataSrc.size() == 0
                                                && i4 > 0) {
                                            emptyEntry.countLast = showList.get(i4 - 1).countLast;
                                        }
                                    }
                                }
                            }
                            if(getCanceled())
                                return;

                            // Reversal happens after the preEntry links are set, so each diff
                            // still compares a bucket with the one before it in time, not with its
                            // neighbour on screen.
                            if(sort == 0){
                                //nothing
                            }else if(sort == 1){
                                Collections.reverse(showList);
                            }
                            if(getCanceled())
                                return;
                            //return result
                            context.runOnUiThread(() -> {
                                try {
                                    if(getCanceled())
                                        return;
                                    listShow.clear();
                                    listShow.addAll(showList);
                                    onDone.run();
                                }catch (Exception e2){
                                    PubTool.handleException("CounterLog", e2);
                                }
                            });
                        }catch (Exception e){
                            PubTool.handleException("CounterLog", e);
                        }
                    }
                }
            };
            currentUpdateThread.start();
        }catch (Exception e){
            PubTool.handleException("CounterLog", e);
        }
    }

    /**
     * Cancels the update, export and share-text jobs alike; cancelled jobs skip their UI
     * callbacks, so their onDone never runs.
     */
    public void cancelUpdate(){
        if(currentUpdateThread != null && !currentUpdateThread.getCanceled()){
            currentUpdateThread.cancel();
            PubTool.handleDebug("取消當前執行緒," + currentUpdateThread.getId());
        }
        if(currentExportThread != null && !currentExportThread.getCanceled()){
            currentExportThread.cancel();
            PubTool.handleDebug("取消當前執行緒," + currentExportThread.getId());
        }
        if(currentShareTextThread != null && !currentShareTextThread.getCanceled()){
            currentShareTextThread.cancel();
            PubTool.handleDebug("取消當前執行緒," + currentShareTextThread.getId());
        }
    }

    /**
     * Rounds dateFrom down to the start of the bucket containing it, using and changing calendar.
     * Modes 1 to 3 round the minute down to a multiple of 10, 30 or 60 and clear seconds and
     * milliseconds: 09:47:30.5 in mode 2 becomes 09:30:00.000. Mode 4 gives midnight, mode 5
     * midnight on the first of the month; mode 0 and unknown modes throw.
     */
    private static Date getFirstSegmentHeadTime(final int requestType,
                                                final int requestInterval,
                                                final Calendar calendar,
                                                final Date dateFrom){
        Date showDate = null;
        //10分鐘10 30分鐘30 小時60
        if(requestType == 0 ||
                requestType == 1 ||
                requestType == 2 ||
                requestType == 3 ) {
            int minInterval;
            if(requestType == 1)
                minInterval = 10;
            else if(requestType == 2)
                minInterval = 30;
            else if(requestType == 3)
                minInterval = 60;
            else
                throw new RuntimeException("no support such case");
            calendar.setTime(dateFrom);
            calendar.set(Calendar.MINUTE, (calendar.get(Calendar.MINUTE) / minInterval) * minInterval);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            showDate = calendar.getTime();
        }
        else if(requestType == 4) {
            calendar.setTime(dateFrom);
            //不用取日期,不用考慮跨日1
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            showDate = calendar.getTime();
        }
        else if(requestType == 5){
            calendar.setTime(dateFrom);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            //不用取時間,不用考慮跨日1
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            showDate = calendar.getTime();
        }
        else if(requestType == 6){
            //合併下面兩段並包含可能的跨日
            calendar.setTime(dateFrom);
            // Below one day the minute is rounded by the interval: interval 15 turns minute 47
            // into 45, while any interval from 60 up turns it into 0 and leaves the hour as is.
            // One day or more starts at midnight.
            if(requestInterval < 24 * 60){
                //不用取日期,不用考慮跨日2-1
                calendar.set(Calendar.MINUTE, (calendar.get(Calendar.MINUTE) / requestInterval) * requestInterval);
            }
            else{
                //考慮跨日2-2
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
            }
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            showDate = calendar.getTime();
        }
        else{
            throw new RuntimeException("no support such case");
        }
        return showDate;
    }

    /**
     * Returns date moved forward by one bucket of the mode, using and changing calendar;
     * Calendar.add handles month lengths, so mode 5 steps from the first of one month to the first
     * of the next, and mode 6 adds interval minutes.
     */
    private static Date addIntervalByMode(final int mode,
                                          final int interval,
                                          final Calendar calendar,
                                          final Date date){
        calendar.setTime(date);
        //10分鐘10 30分鐘30 小時60
        if(mode == 1) {
            calendar.add(Calendar.MINUTE, 10);
        }
        else if(mode == 2) {
            calendar.add(Calendar.MINUTE, 30);
        }
        else if(mode == 3) {
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        else if(mode == 4) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        else if(mode == 5) {
            calendar.add(Calendar.MONTH, 1);
        }
        else if(mode == 6){
            calendar.add(Calendar.MINUTE, interval);
        }
        else{
            throw new RuntimeException("no support such case");
        }
        return calendar.getTime();
    }

    /**
     * Writes the shown rows as a UTF-8 tab-separated file in the cache directory on a worker
     * thread, then on the UI thread runs onDone and offers the file through a share chooser. Must
     * be called on the UI thread.
     */
    public void doShareExportCSV(final Runnable onDone){
        try{
            if(Looper.myLooper() != Looper.getMainLooper()){
                throw new RuntimeException("should be UI main thread!");
            }
            // Snapshot of the rows as last published by update, plus a private formatter for this
            // mode.
            final List<ShowEntry> listShowTmp = new ArrayList<>(listShow);
            final int mode = onGetMode();
            final SimpleDateFormat[] sdfTmp = copySdfForWorker(mode);

            if(currentExportThread != null && !currentExportThread.getCanceled()){
                currentExportThread.cancel();
                PubTool.handleDebug("取消當前執行緒," + currentExportThread.getId());
            }

            currentExportThread = new SubThread(){
                @Override
                public void run() {
                    super.run();
                    synchronized (exportLock){
                        try{
                            // With nothing to export the user sees a toast and onDone still runs.
                            if(listShowTmp.size() == 0){
                                context.runOnUiThread(() -> {
                                    try {
                                        Toast.makeText(context, R.string.no_data, Toast.LENGTH_SHORT).show();
                                        onDone.run();
                                    }catch (Exception e2){
                                        PubTool.handleException("CounterLog", e2);
                                    }
                                });
                                return;
                            }

                            FileOutputStream stream = null;
                            OutputStreamWriter writer = null;

                            try {
                                // The fixed name means each export replaces the previous file.
                                final File srcFile = new File(context.getCacheDir(), "MyCounter.csv");
                                if (srcFile.exists())
                                    srcFile.delete();
                                stream = new FileOutputStream(srcFile);
                                final OutputStreamWriter writer1 = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
                                writer = writer1;

                                if(getCanceled())
                                    return;
                                // Plain format: no brackets, no plus sign, df_0D instead of
                                // df_0D_G. After a cancel the callback stops writing while the
                                // loop runs on to its end.
                                getShareCsvText(listShowTmp, sdfTmp, false, mode, s -> {
                                    try {
                                        if(getCanceled())
                                            return;
                                        writer1.append(s);
                                    }catch (Exception e2) {
                                        PubTool.handleException("CounterLog", e2);
                                    }
                                });
                                // Flushed before the UI step so the data has reached the file
                                // before it is shared; the streams are closed in finally.
                                writer.flush();
                                stream.flush();

                                if(getCanceled())
                                    return;
                                // onDone runs before the share dialog and in its own try, so an
                                // error in the callback does not stop sharing.
                                context.runOnUiThread(() -> {
                                    try {
                                        if(getCanceled())
                                            return;
                                        onDone.run();
                                    }catch (Exception e2){
                                        PubTool.handleException("CounterLog", e2);
                                    }
                                    try {
                                        //分享交給他人
                                        final Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_SEND);
                                        // The authority is the package name plus .fileProvider;
                                        // getUriForFile throws if no FileProvider with that
                                        // authority covers the cache directory, and the catch
                                        // below turns that into an error toast.
                                        final Uri u = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", srcFile);
                                        intent.putExtra(Intent.EXTRA_STREAM, u);
                                        intent.setType("application/octet-stream");

                                        // The ClipData together with
                                        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app
                                        // read the content URI.
                                        intent.setClipData(new ClipData(context.getResources().getString(R.string.share_data), new String[]{"application/octet-stream"}, new ClipData.Item(u)));
                                        // The note dialog is shown only when some app can handle
                                        // the send; its continue button opens the chooser.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);if(intent.resolveActivityInfo(context.getPackageManager(), 0) != null){
                                            new AlertDialog.Builder(context)
                                                    .setIcon(R.drawable.publib_ic_help)
                                                    .setTitle(" ")
                                                    .setMessage(R.string.csv_file_note___)
                                                    .setPositiveButton(R.string.continue_, (dialog, which) -> {
                                                        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_data)));
                                                        dialog.dismiss();
                                                    })
                                                    .show();
                                        }else{
                                            Toast.makeText(context, context.getString(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
                                        }
                                    }catch (Exception e2) {
                                        Toast.makeText(context, context.getString(R.string.error) + PubTool.getColon() + e2.toString(), Toast.LENGTH_LONG).show();
                                        PubTool.handleException(e2);
                                    }
                                });
                            }catch(IOException e){
                                PubTool.handleException("CounterLog", e);
                            }finally {
                                // The writer is closed before the stream it wraps.
                                try{
                                    if(writer != null)
                                        writer.close();
                                    if(stream != null)
                                        stream.close();
                                }catch (Exception e2){
                                    PubTool.handleException("CounterLog", e2);
                                }
                            }
                        }catch (Exception e){
                            PubTool.handleException("CounterLog", e);
                        }
                    }
                }
            };
            currentExportThread.start();
        }catch (Exception e){
            PubTool.handleException("CounterLog", e);
        }
    }

    /**
     * Passed to getShareText's callback: the text, the limit asked for, and whether rows were cut.
     */
    public class GetShareTextResult{
        String text = null;
        int limit = 0;
        boolean isOverLimit = false;
    }
    /**
     * Builds a readable version of the rows (bracketed counts, signed diffs, tab-separated) on a
     * worker, capped by limitWords characters, and hands it to onDone on the UI thread. Must be
     * called on the UI thread.
     */
    public void getShareText(final int limitWords, final PubTool.IMyIInterface<GetShareTextResult> onDone){
        try{
            if(Looper.myLooper() != Looper.getMainLooper()){
                throw new RuntimeException("should be UI main thread!");
            }
            final List<ShowEntry> listShowTmp = new ArrayList<>(listShow);
            final int mode = onGetMode();
            final SimpleDateFormat[] sdfTmp = copySdfForWorker(mode);

            if(currentShareTextThread != null && !currentShareTextThread.getCanceled()){
                currentShareTextThread.cancel();
                PubTool.handleDebug("取消當前執行緒," + currentShareTextThread.getId());
            }

            currentShareTextThread = new SubThread() {
                @Override
                public void run() {
                    super.run();
                    try{
                        synchronized (shareTextLock){
                            if(getCanceled())
                                return;

                            final GetShareTextResult result = new GetShareTextResult();
                            result.limit = limitWords;
                            result.isOverLimit = false;
                            final StringBuilder builder = new StringBuilder();
                            getShareCsvText(listShowTmp, sdfTmp, true, mode, s -> {
                                try {
                                    if(getCanceled())
                                        return;
                                    // A row is appended whole while the text is still under the
                                    // limit, so the text can pass limitWords by up to one row;
                                    // each row arriving after that only sets isOverLimit. If only
                                    // the last row crosses the limit, isOverLimit stays false and
                                    // nothing is cut.
                                    if(builder.length() < limitWords)
                                        builder.append(s);
                                    else {
                                        result.isOverLimit = true;
                                    }
                                }catch (Exception e) {
                                    PubTool.handleException("CounterLog", e);
                                }
                            });
                            // Cut so the marker fits exactly: with a marker of L characters the
                            // first limitWords minus L characters are kept and the marker
                            // appended, giving limitWords in total.
                            if(result.isOverLimit){
                                int newlength = limitWords;
                                String tmpStr = "\n\n**********" + context.getString(R.string.content_is_truncated_due_to_length_limit) + "**********";
                                newlength -= tmpStr.length();
                                builder.setLength(newlength);
                                builder.append(tmpStr);
                            }
                            result.text = builder.toString();

                            if(getCanceled())
                                return;
                            context.runOnUiThread(() -> {
                                try {
                                    if(getCanceled())
                                        return;
                                    onDone.runNoReturn(result);
                                }catch (Exception e2) {
                                    PubTool.handleException("CounterLog", e2);
                                }
                            });
                        }
                    }catch (Exception e){
                        PubTool.handleException("CounterLog", e);
                    }
                }
            };
            currentShareTextThread.start();
        }catch (Exception e){
            PubTool.handleException("CounterLog", e);
        }
    }

    /**
     * SimpleDateFormat is not thread-safe and rows are bound with sdf on the UI thread, so a worker
     * gets a copy of sdf whose formatter for the mode is its own. Called on the UI thread.
     */
    private SimpleDateFormat[] copySdfForWorker(final int mode){
        // The array clone copies references, so sdfTmp shares every formatter with sdf except the
        // one replaced next; workers format only with sdfTmp[mode].
        final SimpleDateFormat[] sdfTmp = sdf.clone();
        sdfTmp[mode] = (SimpleDateFormat) sdf[mode].clone();
        return sdfTmp;
    }

    /**
     * Formats each row as one tab-separated line ending in CRLF and hands it to addOne, with every
     * field passed through PubTool.replaceStrForCSV. Pretty format brackets the count, uses
     * df_0D_G and signs positive diffs; plain uses df_0D without extras. Mode 0 lines are count,
     * diff, time and memo; bucket modes leave out the memo.
     */
    private static void getShareCsvText(final List<ShowEntry> listShowTmp,
                                        final SimpleDateFormat[] sdf,
                                        final boolean usePrettyFormat,
                                        final int mode,
                                        final PubTool.IMyIInterface<String> addOne){
        for(final ShowEntry entry : listShowTmp) {
            final MyDecimalFormats myDecimalFormatsTmp = PubTool.getMyDecimalFormats();
            final String countStr = (usePrettyFormat
                    ? myDecimalFormatsTmp.df_0D_G
                    : myDecimalFormatsTmp.df_0D)
                    .toStr(entry.countLast);
            final String countStr2 = (usePrettyFormat ? "[" : "") + countStr + (usePrettyFormat ? "]" : "");
            final String memoStr = PubTool.GetEmptyStrIfNullOrOri(entry.memo).trim();
            // Each row is labelled with its start time, which for a bucket is the bucket head.
            final Date showDate = new Date(entry.timeStartInclude);

            if(mode == 0){
                addOne.runNoReturn(PubTool.replaceStrForCSV(countStr2) +
                        "\t" + PubTool.replaceStrForCSV(entry.getDiffText(usePrettyFormat, usePrettyFormat)) +
                        "\t" + PubTool.replaceStrForCSV(sdf[mode].format(showDate)) +
                        "\t" + PubTool.replaceStrForCSV(memoStr) +
                        "\r\n");
            }
            else if(mode == 1
                    || mode == 2
                    || mode == 3
                    || mode == 4
                    || mode == 5
                    || mode == 6){
                addOne.runNoReturn(PubTool.replaceStrForCSV(countStr2) +
                        "\t" + PubTool.replaceStrForCSV(entry.getDiffText(usePrettyFormat, usePrettyFormat)) +
                        "\t" + PubTool.replaceStrForCSV(sdf[mode].format(showDate)) +
                        "\r\n");
            }
        }
    }

    /**
     * Flattens the records of all rows in current display order; empty buckets add nothing, and
     * with reversed sort the records come newest bucket first while keeping their order within a
     * bucket.
     */
    public List<DaoHistoryEntry> getCurrentDaoHistoryEntryList() {
        final List<DaoHistoryEntry> currentDaoHistoryEntryList = new ArrayList<>();
        for(int i1 = 0, imax1 = listShow.size(); i1 < imax1; i1 ++){
            final ShowEntry showEntry = listShow.get(i1);
            currentDaoHistoryEntryList.addAll(showEntry.dataSrc);
        }
        return currentDaoHistoryEntryList;
    }

    /**
     * Holds the row views looked up once from adapter_history, so binding does not search the
     * layout again.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        final ViewGroup vgOuter;
        final TextView tvCount;
        final TextView tvDiff;
        final TextView tvMemo;
        final TextView tvTime;

        MyViewHolder(final View v) {
            super(v);
            vgOuter = v.findViewById(R.id.adapter_history_ll);
            tvCount = v.findViewById(R.id.adapter_history_tv_count);
            tvDiff = v.findViewById(R.id.adapter_history_tv_diff);
            tvMemo = v.findViewById(R.id.adapter_history_tv_memo);
            tvTime = v.findViewById(R.id.adapter_history_tv_time);
        }
    }

    /**
     * Cancellation is cooperative: cancel only clears keepRun, which the run bodies poll between
     * steps; the thread is never interrupted.
     */
    private class SubThread extends Thread{
        private boolean keepRun = true;
        boolean getCanceled(){
            return !keepRun;
        }
        void cancel() {
            keepRun = false;
        }
    }

    /**
     * One displayed row: a single record in mode 0, or a half-open time bucket [timeStartInclude,
     * timeEndExclude) in modes 1 to 6.
     */
    private class ShowEntry {
        final long timeStartInclude;//時間開始(含)
        final long timeEndExclude;//時間結束(不含)
        int countLast;//如果沒有資料這個值要等於上一個,開始但沒有資料為0
        final String memo;
        final List<DaoHistoryEntry> dataSrc = new ArrayList<>();
        /**
         * The row built just before this one, fixed at construction and null for the first; used
         * only for the diff.
         */
        final ShowEntry preEntry;

        public ShowEntry(final long timeStartInclude,
                         final long timeEndExclude,
                         final int countLast,
                         final String memo,
                         final ShowEntry preEntry) {
            this.timeStartInclude = timeStartInclude;
            this.timeEndExclude = timeEndExclude;
            this.countLast = countLast;
            this.memo = memo;
            this.preEntry = preEntry;
        }

        public void addData(final DaoHistoryEntry d)
        {
            dataSrc.add(d);
        }

        /**
         * Example: a preEntry count of 5 and this count of 8 give 3; the first row gives 0.
         */
        public int getDiff(){
            int diff = 0;
            if(preEntry != null){
                diff = this.countLast - preEntry.countLast;
            }
            return diff;
        }

        /**
         * A zero diff yields an empty string. forSign prefixes + to positive values only;
         * useGrouping picks df_0D_G over df_0D.
         */
        public String getDiffText(final boolean forSign,
                                  final boolean useGrouping){
            final int diff = getDiff();
            final StringBuilder diffBuilder = new StringBuilder();
            diffBuilder
                    .append(forSign && diff > 0
                            ? "+"
                            : "")
                    .append(diff != 0
                            ? (useGrouping
                                ? PubTool.getMyDecimalFormats().df_0D_G
                                : PubTool.getMyDecimalFormats().df_0D)
                            .toStr(diff)
                            : "");
            return diffBuilder.toString();
        }
    }
}
