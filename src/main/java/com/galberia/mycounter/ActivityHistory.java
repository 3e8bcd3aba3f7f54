/*
 * Shows one counter's history entries for a chosen date range in a RecyclerView, in one of seven
 * display modes that the adapter reads back, and offers note editing, share, CSV export and
 * clear-data actions. The launching Intent supplies the counter id, mode, custom interval, sort,
 * remarks filter, date range and an optional narrower time window, and the same keys are saved and
 * restored with the instance state. Each control handler changes a field and then calls update(),
 * which reloads the counter, refreshes the controls, queries and filters the entries, and passes
 * the list to the adapter. The adapter's completion callback hides the progress bar again, and the
 * menu actions treat a visible progress bar as "busy" and refuse to start. Tapping a row either
 * edits its note (mode 0) or opens the sub-detail screen limited to that row's time span.
 */
package com.galberia.mycounter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galberia.mycounter.dao.DaoCounter;
import com.galberia.mycounter.dao.DaoDataAccess;
import com.galberia.mycounter.dao.DaoHistoryEntry;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.com.albert.publib.DialogChooseDateRange;
import tw.com.albert.publib.DialogInputText;
import tw.com.albert.publib.PubTool;
import tw.com.albert.publib.SuperBearException;

public class ActivityHistory extends AppCompatActivity {
    /**
     * When true, onCreate hides the action bar, makes the window and outer view transparent and
     * gives the ad container 15dp side margins, and onResume passes a different size factor to
     * setAD; a subclass sets it in its constructor so it is already in place when onCreate runs.
     */
    protected boolean isRoundCornerBg = false;

    private ViewGroup vgOuter = null;
    private ViewGroup vgCardOuter = null;
    private RecyclerView rv = null;
    private ViewGroup vgAd = null;
    private ViewGroup vgDayRange=null;
    private ViewGroup vgDetail = null;
    private TextView tvDayRange = null;
    private TextView tvRecords = null;
    private ImageView ivDayRange = null;
    private ImageView ivClose = null;
    private Button btnMode = null;
    private Button btnSort = null;
    private Switch shRemarksOnly = null;
    private Button btnBlockView = null;
    private ProgressBar pb = null;
    private AdapterHistory adapter = null;
    /**
     * Rebuilt from scratch by every update() and handed to the adapter; the share action uses its
     * size to decide whether there is anything to share.
     */
    private final List<DaoHistoryEntry> listHistory = new ArrayList<>();


    /**
     * Cap on how many custom-interval slots a range may produce, computed as range length in ms
     * divided by interval in ms; 1000000*1 is 1,000,000.
     */
    private static final int MODE_CUST_SHOW_RECORDS_MAX = 1000000*1;




    /**
     * Stays -1 when the Intent carries no "daoCounterId" extra.
     */
    private long daoCounterId = -1;
    /**
     * Index into the mode list built in the mode button handler: 0 to 5 are fixed modes, 6 is the
     * custom-minutes mode; mode 0 shows one entry per row.
     */
    private int mode = 0;
    /**
     * Minutes per slot for mode 6; input is only accepted when it lies between 1 and 5270400.
     */
    private int inteval_for_mode_6 = 10;
    /**
     * Only 0 and 1 are handled: the sort button toggles between them and update() shows the down
     * icon for 0 and the up icon for 1.
     */
    private int sort=0;
    private boolean remarksOnly = false;
    /**
     * Defaults cover one month back from today to today, both as day starts without time, in epoch
     * ms.
     */
    private long dateStart= PubTool.addMonthsUsePool(PubTool.getTodayNoTimeUsePool(),-1).getTime();
    private long dateEnd=PubTool.getTodayNoTimeUsePool().getTime();
    /* Those two will replace the above 2 when using */
    private long filterTimeAgainStart = -1;
    /**
     * -1 means unset; only when both are set does the screen enter the narrowed detail view, which
     * hides the range picker, the mode button and the options menu.
     */
    private long filterTimeAgainEnd = -1;
    private DaoCounter daoCounter = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Each extra falls back to the field's current default, so a caller only needs to pass the
        // values it wants to change.
        daoCounterId = getIntent().getLongExtra("daoCounterId", -1);
        mode = getIntent().getIntExtra("mode", mode);
        inteval_for_mode_6 = getIntent().getIntExtra("inteval_for_mode_6", inteval_for_mode_6);
        sort = getIntent().getIntExtra("sort", sort);
        remarksOnly = getIntent().getBooleanExtra("remarksOnly", remarksOnly);
        dateStart = getIntent().getLongExtra("dateStart", dateStart);
        dateEnd = getIntent().getLongExtra("dateEnd", dateEnd);
        filterTimeAgainStart = getIntent().getLongExtra("filterTimeAgainStart", filterTimeAgainStart);
        filterTimeAgainEnd = getIntent().getLongExtra("filterTimeAgainEnd", filterTimeAgainEnd);

        vgAd = findViewById(R.id.fl_adView_HistoryActivity);
        vgOuter = findViewById(R.id.fl_outer_HistoryActivity);
        vgCardOuter = findViewById(R.id.cv_outer_HistoryActivity);
        rv = findViewById(R.id.rv_HistoryActivity);
        vgDayRange = findViewById(R.id.ll_day_range_HistoryActivity);
        vgDetail = findViewById(R.id.fl_detail_HistoryActivity);
        tvDayRange = findViewById(R.id.tv_day_range_HistoryActivity);
        tvRecords = findViewById(R.id.tv_records_HistoryActivity);
        ivDayRange = findViewById(R.id.iv_day_range_HistoryActivity);
        ivClose = findViewById(R.id.iv_close_HistoryActivity);
        btnMode = findViewById(R.id.btn_mode_HistoryActivity);
        btnSort = findViewById(R.id.btn_sort_by_time_HistoryActivity);
        shRemarksOnly = findViewById(R.id.sh_remark_only_HistoryActivity);
        btnBlockView = findViewById(R.id.btn_block_view_HistoryActivity);
        pb = findViewById(R.id.pb_HistoryActivity);

        // Round-corner layout: the window and outer container become transparent so the card's own
        // shape shows; otherwise the card background is cleared instead.
        if (isRoundCornerBg) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            vgOuter.setBackground(new ColorDrawable(Color.TRANSPARENT));

            /* Leave side margins around the ad in round-corner mode. */
            if (vgAd.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lpAd = (ViewGroup.MarginLayoutParams) vgAd.getLayoutParams();
                lpAd.setMargins(PubTool.dipToPx(this, 15), 0, PubTool.dipToPx(this, 15), 0);
                vgAd.setLayoutParams(lpAd);
            }
        } else {
            vgCardOuter.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }

        // The overridden getters read the activity's live fields, so the adapter sees the current
        // mode, interval and sort each time it rebuilds.
        adapter = new AdapterHistory(this) {

            @Override
            public void onItemClick(View view, int position, List<DaoHistoryEntry> list) {
                // Wraps an action so the tapped row flashes grey, then after 100 ms on the main
                // looper turns transparent and runs the action.
                PubTool.IMyIInterface<Runnable> imii = (Runnable runnableToDo) -> {
                    /* Give a short visual acknowledgement before running the action. */
                    view.setBackgroundColor(Color.parseColor("#DDDDDD"));
                    new Handler(getMainLooper()).postDelayed(() -> {
                        view.setBackgroundColor(Color.TRANSPARENT);
                        runnableToDo.run();
                    }, 100);
                };

                // In mode 0 each row holds a single entry, so the tap edits that entry's note.
                if (mode == 0 && list.size() > 0) {
                    /* Get 0 only because for mode 0, the list has only one item. */

                    imii.runNoReturn(() -> {

                        DaoHistoryEntry dhe = list.get(0);

                        // The dialog opens with the current memo; the trimmed text is stored,
                        // saved through DaoDataAccess and the list reloaded, so the remarks-only
                        // filter is applied again to the edited entry.
                        new DialogInputText(
                                ActivityHistory.this,
                                getString(R.string.note),
                                dhe.getMemo()
                        ){
                            @Override
                            protected void OnTextInputDone(String text) {
                                super.OnTextInputDone(text);
                                dhe.setMemo(text.trim());
                                DaoDataAccess.updateDaoHistoryEntry(dhe);
                                Toast.makeText(
                                        ActivityHistory.this,
                                        R.string.done,
                                        Toast.LENGTH_SHORT
                                ).show();
                                ActivityHistory.this.update();
                            }
                        }.show();
                    });
                } else if (mode != 0 && list.size() > 0) {
                    // For grouped modes the tap drills down into the entries of that row.
                    imii.runNoReturn(() -> {

                        // Scans the row's entries for the earliest and latest time in ms; for
                        // example entries at 10:05, 10:40 and 10:20 give a window from 10:05 to
                        // 10:40.
                        long timeMin = Long.MAX_VALUE;
                        long timeMax = Long.MIN_VALUE;
                        for (DaoHistoryEntry dhe : list) {
                            timeMin = Math.min(dhe.getTime().getTime(), timeMin);
                            timeMax = Math.max(dhe.getTime().getTime(), timeMax);
                        }

                        /* Enter sub detail list */
                        Intent i = new Intent(
                                ActivityHistory.this,
                                ActivityHistorySubDetail.class
                        );

                        // The sub screen gets mode 0 and remarksOnly false so it lists every entry
                        // individually, keeps this screen's date range and sort, and uses the
                        // row's min and max times as its filter window.
                        i.putExtra("daoCounterId", daoCounterId);
                        i.putExtra("mode", 0);
                        i.putExtra("inteval_for_mode_6", inteval_for_mode_6);
                        i.putExtra("sort", sort);
                        i.putExtra("remarksOnly", false);
                        i.putExtra("dateStart", dateStart);
                        i.putExtra("dateEnd", dateEnd);
                        i.putExtra("filterTimeAgainStart", timeMin);
                        i.putExtra("filterTimeAgainEnd", timeMax);
                        startActivity(i);

                    });

                }
            }

            @Override
            public int onGetMode() {
                return mode;
            }

            @Override
            public int onGetIntevalForModeCust() {
                return inteval_for_mode_6;
            }

            @Override
            public int onGetSort() {
                return sort;
            }

        };
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this));


        /* For Choose day range */
        View.OnClickListener ocl= view -> {
            // The date range dialog starts at the current range and is bounded by the limits from
            // Tool.
            new DialogChooseDateRange(
                    ActivityHistory.this,
                    new Date(dateStart),
                    new Date(dateEnd),
                    Tool.defaultQueryEndDateMax,
                    Tool.defaultQueryStartDateMin
            ) {
                @Override
                protected void OnDateRangeChoosed(Date dateNoTimeStart, Date dateNoTimeEnd) {
                    super.OnDateRangeChoosed(dateNoTimeStart, dateNoTimeEnd);

                    try {
                        // In custom mode a new range is rejected when it would produce more slots
                        // than the cap; e.g. a 730-day range at 1 minute gives 730*1440 =
                        // 1,051,200 slots, which exceeds 1,000,000, so the alert shows and the old
                        // range is kept.
                        if (mode == 6) {
                            /* Check it will not generate too many counts, or the program may get frozen or crash. */
                            long ms = Math.abs(dateNoTimeEnd.getTime() - dateNoTimeStart.getTime());
                            // 60L forces long arithmetic; the int interval times 60 * 1000 could
                            // overflow in int for large intervals.
                            long counts = ms / (inteval_for_mode_6 * 60L * 1000);
                            if (counts > MODE_CUST_SHOW_RECORDS_MAX) {
                                new AlertDialog.Builder(ActivityHistory.this)
                                        .setIcon(R.drawable.publib_ic_warn)
                                        .setTitle(R.string.error)
                                        .setMessage(R.string.my_counter_please_reduce_the_data_range_or__)
                                        .setPositiveButton(R.string.ok, null)
                                        .show();

                                return;
                            }
                        }


                        // Fields change only after the check has passed, so a rejected range
                        // leaves the screen as it was.
                        ActivityHistory.this.dateStart = dateNoTimeStart.getTime();
                        ActivityHistory.this.dateEnd = dateNoTimeEnd.getTime();
                        ActivityHistory.this.update();
                    } catch (Exception e) {
                        PubTool.handleException(e);
                    }
                }
            }.show();
        };
        tvDayRange.setOnClickListener(ocl);
        ivDayRange.setOnClickListener(ocl);

        /* Close */
        ivClose.setOnClickListener(view -> {
            finish();
        });

        /* Show modes */
        btnMode.setOnClickListener((View view) -> {
            // Array order matches the mode numbers, so the chosen index is stored directly as the
            // mode, and index 6 is the custom entry.
            String[] modes = new String[]{
                    getString(R.string.my_counter_mode_0),
                    getString(R.string.my_counter_mode_1),
                    getString(R.string.my_counter_mode_2),
                    getString(R.string.my_counter_mode_3),
                    getString(R.string.my_counter_mode_4),
                    getString(R.string.my_counter_mode_5),
                    getString(R.string.custom___),
            };

            // Opens the minutes input for the custom mode; mode and interval change only on valid
            // input, and only then is the mode list dismissed, so a bad value leaves the list
            // open.
            PubTool.IMyI2Interface<DialogInterface, Integer> imii = (DialogInterface dialog, Integer itemWhich) -> {
                new DialogInputText(
                        ActivityHistory.this,
                        Gravity.NO_GRAVITY, /* Default way */
                        getString(R.string.custom) + " > " + getString(R.string.minutes),
                        PubTool.getMyDecimalFormats().df_0D.toStr(inteval_for_mode_6),
                        true,
                        false,
                        0,
                        "",
                        getString(R.string.back)
                ) {
                    @Override
                    protected void OnTextInputDone(String text) {

                        try {
                            // Parses with the default locale's NumberFormat, and intValue
                            // truncates fractions, so "2.7" becomes 2; text that is not a number
                            // throws ParseException.
                            int minutesInput = NumberFormat.getInstance().parse(text).intValue();

                            /* Make sure the input is in valid range !!! */
                            if( minutesInput < 1 ||
                                    minutesInput > 5270400 ){

                                throw new SuperBearException("input range error");
                            }


                            /* Check if the input range is larger than 1000000 records, or the program
                                may get frozen or crash. */
                            long ms = Math.abs(dateEnd - dateStart);
                            long interval = (minutesInput * 60L * 1000);
                            long counts = ms / interval;

                            if (counts > MODE_CUST_SHOW_RECORDS_MAX) {
                                new AlertDialog.Builder(ActivityHistory.this)
                                        .setIcon(R.drawable.publib_ic_warn)
                                        .setTitle(R.string.error)
                                        .setMessage(R.string.my_counter_please_reduce_the_data_range_or__)
                                        .setPositiveButton(R.string.ok, null)
                                        .show();

                                return;
                            }

                            // The base handler runs only after validation, so an error or rejected
                            // range keeps the input dialog's state for another try.
                            super.OnTextInputDone(text);
                            mode = itemWhich;
                            inteval_for_mode_6 = minutesInput;
                            update();
                            dialog.dismiss();
                        } catch (Exception e) {
                            // Parse and range errors are expected user mistakes, so
                            // handleException gets false for them and true only for other
                            // exceptions; the user always sees the invalid-input toast.
                            PubTool.handleException(e, !(e instanceof ParseException || e instanceof SuperBearException));
                            Toast.makeText(
                                    ActivityHistory.this,
                                    getString(R.string.invalid_input),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }

                }.show();

            };

            // The single-choice list preselects the current mode.
            Dialog dialog = new AlertDialog.Builder(ActivityHistory.this)
                    .setSingleChoiceItems(modes, mode, (DialogInterface di, int which) -> {
                        // Fixed modes apply at once; the custom mode first asks for the number of
                        // minutes.
                        if (which != 6) {
                            mode = which;
                            update();
                            di.dismiss();
                        } else {
                            imii.runNoReturn(di, which);
                        }
                    })
                    .create();
            // If custom mode is already active, the minutes input opens as soon as the list
            // appears, so the interval can be edited directly.
            dialog.setOnShowListener((DialogInterface di) -> {
                if (mode == 6) {
                    /* Custom mode already selected: open the minutes input right away */
                    imii.runNoReturn(dialog, mode);
                }
            });
            dialog.show();
        });

        // Toggles between 0 and 1; any other value is left unchanged.
        btnSort.setOnClickListener((View view) -> {
            if (sort == 0) {
                sort = 1;
            } else if (sort == 1) {
                sort = 0;
            }

            update();
        });
        shRemarksOnly.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // update() calls setChecked(remarksOnly), which fires this listener; the comparison
            // stops that from triggering another update.
            if (isChecked != remarksOnly) {
                remarksOnly = isChecked;

                update();
            }
        });
    }

    /**
     * Saves the same keys the Intent uses so the screen rebuilds with the same filters.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("daoCounterId", daoCounterId);
        outState.putInt("mode", mode);
        outState.putInt("inteval_for_mode_6", inteval_for_mode_6);
        outState.putInt("sort", sort);
        outState.putBoolean("remarksOnly", remarksOnly);
        outState.putLong("dateStart", dateStart);
        outState.putLong("dateEnd", dateEnd);
        outState.putLong("filterTimeAgainStart", filterTimeAgainStart);
        outState.putLong("filterTimeAgainEnd", filterTimeAgainEnd);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring runs after onCreate and before onResume, so the update() in onResume uses
        // these values rather than the Intent's.
        daoCounterId = savedInstanceState.getLong("daoCounterId");
        mode = savedInstanceState.getInt("mode");
        inteval_for_mode_6 = savedInstanceState.getInt("inteval_for_mode_6");
        sort = savedInstanceState.getInt("sort");
        remarksOnly = savedInstanceState.getBoolean("remarksOnly");
        dateStart = savedInstanceState.getLong("dateStart");
        dateEnd = savedInstanceState.getLong("dateEnd");
        filterTimeAgainStart = savedInstanceState.getLong("filterTimeAgainStart");
        filterTimeAgainEnd = savedInstanceState.getLong("filterTimeAgainEnd");
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The size factor is 3 normally; in round-corner mode it is 2 + (1 - 30 / window
            // height), e.g. 2 + (1 - 30/2000) = 2.985.
            PubTool.setAD(
                    this,
                    2F + (isRoundCornerBg ? 1F - (30F / PubTool.getScreenWindowSize(this).y) : 1F),
                    vgAd,
                    DataAccess.getNoAdDeadline(this),
                    true) ;
        } catch (Exception e) {
            PubTool.handleException("CounterApp", e);
        }


        // Reloading on every resume makes note edits or deletions done in the sub-detail screen
        // show when the user comes back.
        update();
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Stops any list rebuild still running in the adapter while the screen is not visible.
            adapter.cancelUpdate();
        } catch (Exception e) {
            PubTool.handleException("CounterApp", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if( filterTimeAgainStart==-1 || filterTimeAgainEnd==-1 ){
            getMenuInflater().inflate(R.menu.history, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up button closes the screen with RESULT_CANCELED.
            case android.R.id.home: {
                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);
                finish();

                break;
            }

            case R.id.menu_history_share: {
                // A visible progress bar means a load or export is still running, so a second
                // action is refused.
                if( pb.getVisibility()==View.VISIBLE ){
                    Toast.makeText(
                            this,
                            R.string.please_try_again_later,
                            Toast.LENGTH_SHORT
                    ).show();
                }
                else if(listHistory.size()>0){
                    try {
                        pb.setVisibility(View.VISIBLE);
                        btnBlockView.setVisibility(View.VISIBLE);

                        // The adapter builds the share text asynchronously with the limit 100000;
                        // the callback hides the progress bar and builds a plain-text ACTION_SEND
                        // intent.
                        adapter.getShareText(
                            100000,
                            data -> {
                            try {
                                pb.setVisibility(View.GONE);
                                btnBlockView.setVisibility(View.GONE);

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                // daoCounter is the one loaded by the latest update().
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, daoCounter.getName() + " - " + getString(R.string.my_counter_history_records));
                                shareIntent.putExtra(Intent.EXTRA_TEXT, data.text);

                                // When the text is over the limit, the user is first told about
                                // CSV export and can still continue or cancel.
                                if(data.isOverLimit){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setIcon(R.drawable.publib_ic_info);
                                    builder.setTitle(R.string.information);
                                    builder.setMessage(getString(R.string.my_counter_help_info).replace("###", getString(R.string.export_csv)));
                                    builder.setPositiveButton(R.string.still_continue, (dialogParent, which) -> {
                                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_data)));
                                        dialogParent.dismiss();
                                    });
                                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                                        dialog.dismiss();
                                    });
                                    builder.show();
                                }
                                else{
                                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_data)));
                                }



                            } catch (ActivityNotFoundException anfe) {
                                Toast.makeText(
                                        this,
                                        getString(R.string.unable_to_process_request),
                                        Toast.LENGTH_SHORT
                                ).show();
                                PubTool.handleException(anfe);
                            } catch (Exception e) {
                                Toast.makeText(this, getString(R.string.error) + PubTool.getColon() + e.toString(), Toast.LENGTH_SHORT).show();
                                PubTool.handleException(e);
                            }
                        });

                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.error) + PubTool.getColon() + e.toString(), Toast.LENGTH_SHORT).show();
                        PubTool.handleException(e);
                    }
                }
                else{
                    Toast.makeText(
                            this,
                            R.string.no_data,
                            Toast.LENGTH_SHORT
                    ).show();
                }


                break;
            }

            case R.id.menu_history_export_csv: {
                if( pb.getVisibility()==View.VISIBLE ){
                    Toast.makeText(
                            this,
                            R.string.please_try_again_later,
                            Toast.LENGTH_SHORT
                    ).show();
                }
                else {
                    pb.setVisibility(View.VISIBLE);
                    btnBlockView.setVisibility(View.VISIBLE);
                    // The progress bar and block view stay visible until the adapter signals the
                    // export is finished.
                    adapter.doShareExportCSV(() -> {
                        pb.setVisibility(View.GONE);
                        btnBlockView.setVisibility(View.GONE);
                    });
                }

                break;
            }

            case R.id.menu_history_clear_data: {
                if( pb.getVisibility()==View.VISIBLE ){
                    Toast.makeText(
                            this,
                            R.string.please_try_again_later,
                            Toast.LENGTH_SHORT
                    ).show();
                }
                else {
                    // Deletes exactly the entries the adapter currently holds, which reflects the
                    // current range, window and remarks filter, and asks for confirmation first.
                    final List<DaoHistoryEntry> currentDaoHistoryEntryList = adapter.getCurrentDaoHistoryEntryList();
                    if (currentDaoHistoryEntryList.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setIcon(R.drawable.publib_ic_delete_can);
                        builder.setTitle(" ");
                        builder.setMessage(
                            getResources().getString(R.string.really_clear_data_now) + "？"
                        );
                        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                            DaoDataAccess.deleteDaoHistoryEntry(currentDaoHistoryEntryList);
                            update();
                            Toast.makeText(this, getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
                        });
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.show();
                    } else {
                        Toast.makeText(
                                this,
                                R.string.no_data,
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }

                break;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }


    /**
     * Reapplies every filter field to the controls, queries the entries and starts the adapter
     * rebuild; the progress bar and block view stay visible until the adapter's callback hides
     * them.
     */
    private void update() {
        btnBlockView.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);

        // The counter is reloaded every time; if it is gone finish() is called but the method
        // keeps running, so the later null check skips the query.
        daoCounter = DaoDataAccess.selectDaoCounter(daoCounterId);
        if (daoCounter == null) {
            /* Counter not found, just exit */
            finish();
        }

        // The remarks switch and record count exist only in mode 0; any other mode resets
        // remarksOnly to false.
        if (mode == 0) {
            shRemarksOnly.setVisibility(View.VISIBLE);
            shRemarksOnly.setChecked(remarksOnly);
            shRemarksOnly.setTextColor(remarksOnly ? Color.BLACK : Color.GRAY);
            tvRecords.setVisibility(View.VISIBLE);
        } else {
            shRemarksOnly.setVisibility(View.GONE);
            remarksOnly = false;
            shRemarksOnly.setChecked(false);
            tvRecords.setVisibility(View.GONE);
        }


        // With a filter window the range label is hidden and the detail header shown instead.
        if(filterTimeAgainStart!=-1&&filterTimeAgainEnd!=-1){
            vgDetail.setVisibility(View.VISIBLE);
            vgDayRange.setVisibility(View.GONE);
        }
        else {
            vgDetail.setVisibility(View.GONE);
            vgDayRange.setVisibility(View.VISIBLE);
            // The date format pattern comes from string resources, so it follows the app's
            // localisation.
            SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.date_time_format_3));
            tvDayRange.setText(
                    sdf.format(dateStart)
                            + "~"
                            + sdf.format(dateEnd)
            );
        }

        if(sort==0) {
            btnSort.setBackgroundResource(R.drawable.publib_ic_sort_by_time_down);
        }
        else if(sort==1) {
            btnSort.setBackgroundResource(R.drawable.publib_ic_sort_by_time_up);
        }


        if(filterTimeAgainStart!=-1&&filterTimeAgainEnd!=-1){
            btnMode.setVisibility(View.GONE);
        }
        else {
            btnMode.setVisibility(View.VISIBLE);
            if (mode == 0) {
                btnMode.setText(getString(R.string.my_counter_mode_0) + " " + "▾");
            } else if (mode == 1) {
                btnMode.setText(getString(R.string.my_counter_mode_1) + " " + "▾");
            } else if (mode == 2) {
                btnMode.setText(getString(R.string.my_counter_mode_2) + " " + "▾");
            } else if (mode == 3) {
                btnMode.setText(getString(R.string.my_counter_mode_3) + " " + "▾");
            } else if (mode == 4) {
                btnMode.setText(getString(R.string.my_counter_mode_4) + " " + "▾");
            } else if (mode == 5) {
                btnMode.setText(getString(R.string.my_counter_mode_5) + " " + "▾");
            } else if (mode == 6) {
                String minutesStr = PubTool.getMyDecimalFormats().df_0D_G.toStr(inteval_for_mode_6);
                // Chooses "minute" for an interval of 1 and "minutes" otherwise.
                String minutesUnitStr = getString(inteval_for_mode_6 > 1 ? R.string.minutes : R.string.minute);
                btnMode.setText(getString(R.string.custom) + " (" + minutesStr + " " + minutesUnitStr + ") " + "▾");
            }
        }



        // Cleared before querying so a missing counter or a counter without history leaves the
        // adapter with an empty list.
        listHistory.clear();

        /* Just in case the DaoCounter is not exist, prevent crash here. */
        if (daoCounter != null) {
            if(daoCounter.getRememberHistory()) {
                Date dateStart = new Date(this.dateStart);
                Date dateEnd = new Date(this.dateEnd);
                /* Add one more day so that a single-day range still includes that whole day */
                Date dateNoTimeEnd = PubTool.getNoTimeUsePool(PubTool.addDaysUsePool(dateEnd, 1));

                if(filterTimeAgainStart!=-1&&filterTimeAgainEnd!=-1){
                    // Intersects the day range with the filter window; adding 1 ms to the window
                    // end moves it just past the latest entry, as the day bump does for the range
                    // end.
                    dateStart = new Date(Math.max( dateStart.getTime(), filterTimeAgainStart));
                    dateNoTimeEnd = new Date(Math.min( dateNoTimeEnd.getTime(), filterTimeAgainEnd + 1));

                }

                final List<DaoHistoryEntry> lstHistoryQueryRst = DaoDataAccess.selectDaoHistoryEntry(
                        daoCounter,
                        dateStart,
                        dateNoTimeEnd
                );
                // Remarks-only keeps entries whose memo is non-empty after trimming, treating a
                // null memo as empty, and refills the query result in place.
                if(mode==0&&remarksOnly){
                    List<DaoHistoryEntry> dhesRemarksOnly = new ArrayList<>();
                    for (DaoHistoryEntry dhe : lstHistoryQueryRst) {
                        if(PubTool.GetEmptyStrIfNullOrOri(dhe.getMemo()).trim().length()>0){
                            dhesRemarksOnly.add(dhe);
                        }
                    }
                    lstHistoryQueryRst.clear();
                    lstHistoryQueryRst.addAll(dhesRemarksOnly);
                }
                listHistory.addAll(lstHistoryQueryRst);
                if (mode == 0) {
                    // The "#" placeholder takes the count; 0 and 1 use the singular string.
                    tvRecords.setText(getString(listHistory.size() <= 1 ? R.string.total_n_record : R.string.total_n_records).replace("#", PubTool.getMyDecimalFormats().df_0D_G.toStr(listHistory.size())));
                }
            }
            else{
                Toast.makeText(
                        this,
                        getResources().getString(R.string.no_data),
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
        // Shown until the adapter's callback hides them, which is also what blocks the menu
        // actions while loading.
        btnBlockView.setVisibility(View.VISIBLE);
        pb.setVisibility(View.VISIBLE);

        adapter.update(listHistory, () -> {
            adapter.notifyDataSetChanged();
            btnBlockView.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
        });
    }
}
