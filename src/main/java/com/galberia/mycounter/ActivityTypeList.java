/*
 * Lists the stored types in a RecyclerView and lets the user add a type with the floating button
 * or rename one by tapping it, both through a single-line text dialog. Each change, and each
 * resume, calls update(). It shows btnBlockView and the progress bar, cancels any earlier loader
 * thread and starts a new one. That loader refills typeList from the database under lockObj and
 * then hands it to the adapter on the UI thread. Cancellation is cooperative: a loader polls its
 * flag between steps and skips the UI work once a newer update() has replaced it.
 */
package com.galberia.mycounter;

import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galberia.mycounter.dao.DaoDataAccess;
import com.galberia.mycounter.dao.DaoType;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tw.com.albert.publib.DialogInputText;
import tw.com.albert.publib.PubTool;

public class ActivityTypeList extends AppCompatActivity {
    private ViewGroup vgAd;
    private Button btnBlockView;
    private ProgressBar pb;
    private RecyclerView rv;
    private FloatingActionButton fab;
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        vgAd = findViewById(R.id.activity_type_list_flAdView);
        btnBlockView = findViewById(R.id.activity_type_list_btn_block_view);
        pb = findViewById(R.id.activity_type_list_pb);
        rv = findViewById(R.id.activity_type_list_rv);
        fab = findViewById(R.id.activity_type_list_fab);
        tvNoData = findViewById(R.id.activity_type_tv_no_data);
        initRv();
        fab.setOnClickListener(view -> {
            DialogInputText dialog = new DialogInputText(ActivityTypeList.this,
                    InputType.TYPE_CLASS_TEXT, getString(R.string.type), "") {
                @Override
                protected void OnTextInputDone(String text) {
                    // Input is normalised and trimmed, so whitespace-only text becomes empty and
                    // only gets the invalid-input toast; the base handler runs only for accepted
                    // input.
                    String name = PubTool.replaceStrForShowSingleLine(text).trim();
                    if (name.length() > 0) {
                        super.OnTextInputDone(text);
                        // The new type stores the cleaned name and a sort value one above the
                        // current maximum, e.g. a maximum of 4 gives 5.
                        DaoDataAccess.insertDaoType(new DaoType(null, name, (DaoDataAccess.selectDaoTypeSortMax() + 1)));
                        ActivityTypeList.this.update();
                        Toast.makeText(ActivityTypeList.this, R.string.done, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ActivityTypeList.this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            dialog.show();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Ad setup errors are reported and swallowed so the list still reloads below.
            PubTool.setAD(this, 3f, findViewById(R.id.activity_type_list_flAdView), DataAccess.getNoAdDeadline(this), true);
        } catch (Exception e) {
            PubTool.handleException(e);
        }
        // The list is reloaded on every resume, so changes made while the screen was hidden show
        // up.
        update();
    }

    private void initRv() {
        // The RecyclerView keeps no saved state of its own; its contents always come from
        // update().
        rv.setSaveEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        // The adapter reports changes through onNeedUpdate, which triggers a full reload, and item
        // taps open a rename dialog prefilled with the current name.
        AdapterTypeList adapter = new AdapterTypeList(this) {
            @Override
            protected void onNeedUpdate() {
                super.onNeedUpdate();
                ActivityTypeList.this.update();
            }

            @Override
            protected void onItemClick(DaoType item) {
                super.onItemClick(item);
                DialogInputText dialog = new DialogInputText(ActivityTypeList.this, InputType.TYPE_CLASS_TEXT, ActivityTypeList.this.getString(R.string.type), item.getName()) {
                    @Override
                    protected void OnTextInputDone(String text) {
                        String name = PubTool.replaceStrForShowSingleLine(text).trim();
                        if (name.length() > 0) {
                            super.OnTextInputDone(text);
                            // The tapped item is changed in place and written back as a
                            // one-element list; the reload that follows replaces the adapter data
                            // anyway.
                            item.setName(name);
                            DaoDataAccess.updateDaoType(Arrays.asList(item));
                            ActivityTypeList.this.update();
                            Toast.makeText(ActivityTypeList.this, R.string.done, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ActivityTypeList.this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                dialog.show();
            }
        };
        rv.setAdapter(adapter);
    }

    /**
     * Shared between loader threads and the UI thread. Loaders write it only while holding
     * lockObj, and the same instance is passed to the adapter.
     */
    private List<DaoType> typeList = new ArrayList<>();

    /**
     * cancel() only sets a flag; the run body has to poll getCanceled() to actually stop.
     */
    private class SubThread extends Thread {
        private boolean keepRun = true;

        public boolean getCanceled() {
            return !keepRun;
        }

        void cancel() {
            keepRun = false;
        }
    }

    private final Object lockObj = new Object();
    private SubThread currentSubThread = null;

    /**
     * Must be called on the UI thread because it changes view visibility before starting the
     * loader.
     */
    public void update() {
        try {
            btnBlockView.setVisibility(View.VISIBLE);
            pb.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
            // A superseded loader may still finish its current database call, but it will not post
            // results.
            if ((currentSubThread != null) && (!currentSubThread.getCanceled())) {
                currentSubThread.cancel();
            }
            currentSubThread = new SubThread() {
                @Override
                public void run() {
                    super.run();
                    if (getCanceled()) {
                        return;
                    }
                    // lockObj keeps loaders from clearing and filling typeList at the same time; a
                    // newer loader waits until the older one leaves this block.
                    synchronized (lockObj) {
                        try {
                            if (getCanceled()) {
                                return;
                            }
                            typeList.clear();
                            List<DaoType> queryResult = DaoDataAccess.selectDaoType();
                            typeList.addAll(queryResult);
                            if (getCanceled()) {
                                return;
                            }
                            // View updates have to run on the main thread. The flag is checked
                            // again because this runnable can run after a newer update() has
                            // started.
                            ActivityTypeList.this.runOnUiThread(() -> {
                                try {
                                    if (getCanceled()) {
                                        return;
                                    }
                                    btnBlockView.setVisibility(View.GONE);
                                    pb.setVisibility(View.GONE);
                                    // An empty result shows tvNoData instead of an empty list.
                                    tvNoData.setVisibility(typeList.size() > 0 ? View.GONE : View.VISIBLE);
                                    ((AdapterTypeList) rv.getAdapter()).updateData(typeList);
                                    rv.getAdapter().notifyDataSetChanged();
                                } catch (Exception e2) {
                                    PubTool.handleException(e2);
                                }
                            });
                        } catch (Exception e) {
                            PubTool.handleException(e);
                        }
                    }
                }
            };
            currentSubThread.start();
        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
        }
    }
}
