/*
 * Shrinks stored custom icon images on a background thread. On resume, update() reads the saved
 * scan id, fetches icon keys for it, and walks them from last to first. For each key it asks
 * DaoDataAccess to rewrite the image through handleImg and records progress after each one.
 * handleImg downsamples images over 1,048,576 pixels to about that area, recompresses smaller
 * images whose byte size exceeds half their pixel count, and otherwise returns null. Leaving the
 * screen cancels the loop, and the Stop button also resets the saved id to -1. The activity
 * finishes on completion, when no keys exist, or on error.
 */
package com.galberia.mycounter;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galberia.mycounter.dao.DaoDataAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import tw.com.albert.publib.PubTool;

public class ActivityZipImgSize extends AppCompatActivity {
    private TextView tvTitle;
    private ProgressBar pb;
    private Button btnPause;
    private Button btnStop;
    /**
     * Filled by the worker thread and read on the UI thread by updateUI() to get the total.
     */
    private final List<Long> listIconKeys = new ArrayList<>();
    /**
     * Holds the saved scan id first, then the key currently being processed;
     * saveCurrentScanId(false) persists this value.
     */
    private long id = -1;
    /**
     * volatile, because the flag is set on the UI thread and read by the worker thread in its
     * loop.
     */
    private volatile boolean forceToStopWorkFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zip_img_size);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvTitle = findViewById(R.id.activity_zip_img_size_tv_title);
        pb = findViewById(R.id.activity_zip_img_size_pb);
        btnPause = findViewById(R.id.activity_zip_img_size_btn_pause);
        btnStop = findViewById(R.id.activity_zip_img_size_btn_stop);
        // Pause only closes the screen: onPause cancels the worker but keeps the last saved key.
        btnPause.setOnClickListener(v -> finish());
        btnStop.setOnClickListener(v -> {
            new AlertDialog.Builder(ActivityZipImgSize.this).setMessage(getString(R.string.stop_permanently) + "？")
                    .setPositiveButton(R.string.ok, (di, i) -> {
                        // Set before finish() so that onPause resets the saved position to -1.
                        forceToStopWorkFlag = true;
                        finish();
                    })
                    .setNegativeButton(R.string.cancel, (di, i) -> {
                        di.dismiss();
                    }).show();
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
        // Keeps a confirmed stop across activity recreation.
        outState.putBoolean("forceToStopWorkFlag", forceToStopWorkFlag);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        forceToStopWorkFlag = savedInstanceState.getBoolean("forceToStopWorkFlag");
    }

    @Override
    protected void onResume() {
        super.onResume();
        update();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The worker stops at its next flag check, so the item in progress can still be completed.
        if ((currentSubThread != null) && (!currentSubThread.getCanceled())) {
            currentSubThread.cancel();
        }
        if (forceToStopWorkFlag) {
            saveCurrentScanId(true);
        }
    }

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

    private void update() {
        try {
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
                    synchronized (lockObj) {
                        try {
                            if (getCanceled()) {
                                return;
                            }
                            // The stored id is passed to the key query below.
                            id = DataAccess.getConfig_ZIP_IMG_SIZE_20200512(ActivityZipImgSize.this);
                            // 取所有使用自訂圖案的 icon key.
                            if (getCanceled()) {
                                return;
                            }
                            listIconKeys.clear();
                            List<Long> queryResult = DaoDataAccess.selectDaoCustomIconKeyIDList(id);
                            listIconKeys.addAll(queryResult);
                            if (getCanceled()) {
                                return;
                            }
                            // No keys left: the saved position is reset and the screen closes
                            // without showing progress.
                            if (listIconKeys.size() == 0) {
                                // 頁面結束, 所有動作kill掉.
                                saveCurrentScanId(true);
                                ActivityZipImgSize.this.runOnUiThread(() -> {
                                    finish();
                                });
                                return;
                            }
                            // An AtomicInteger gives the UI runnables a final holder whose current
                            // value they read when they run.
                            final AtomicInteger count = new AtomicInteger();
                            // The pause shrinks by 10 ms per item: 190, 180, and so on down to 10
                            // ms after the 19th item (1,900 ms in total), then stops.
                            int delayMs = 200;
                            for (int ii = listIconKeys.size() - 1; ii >= 0; ii--) {
                                if (getCanceled()) {
                                    return;
                                }
                                id = listIconKeys.get(ii);
                                DaoDataAccess.updateDaoCustomIconImgForZipSize(id, b -> handleImg(b));
                                // Normally stores the key just handled; once Stop is confirmed,
                                // stores -1 instead.
                                saveCurrentScanId(forceToStopWorkFlag);
                                // 執行至此時, 代表一定搞定一筆.
                                count.getAndIncrement();
                                // Progress is drawn on the UI thread and skipped if this worker
                                // was cancelled.
                                ActivityZipImgSize.this.runOnUiThread(() -> {
                                    if (getCanceled()) {
                                        return;
                                    }
                                    updateUI(count.get());
                                });
                                delayMs = delayMs - 10;
                                if (delayMs > 0) {
                                    Thread.sleep(delayMs);
                                }
                            }
                            // 頁面結束, 所有動作kill掉.
                            saveCurrentScanId(true);
                            ActivityZipImgSize.this.runOnUiThread(() -> {
                                finish();
                            });
                        } catch (Exception e) {
                            // Any failure in the pass is logged, the saved position is reset, and
                            // the screen closes.
                            PubTool.handleException("SuperBear", e);
                            // 頁面結束, 所有動作kill掉.
                            saveCurrentScanId(true);
                            ActivityZipImgSize.this.runOnUiThread(() -> {
                                finish();
                            });
                        }
                    }//synchronized
                }//run()
            };//currentSubThread
            currentSubThread.start();
        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
            // 頁面結束, 所有動作kill掉.
            saveCurrentScanId(true);
            finish();
        }
    }

    /**
     * Takes encoded image bytes and returns new JPEG bytes, or null when the image is left as it
     * is or decoding fails.
     */
    private byte[] handleImg(byte[] srcImg) {
        Bitmap bmp = null;
        Bitmap bmpResize = null;
        try {
            bmp = PubTool.decodeSampledBitmapFromByteArray(srcImg, -1, -1);
            // Multiplying as long keeps large dimensions from overflowing int.
            long size = (long) bmp.getWidth() * (long) bmp.getHeight();
            long maxSize = 1024 * 1024;
            if (size > maxSize) {
                // 大於1M pixels, 就要縮小尺寸.
                double ratio = maxSize / (double) size;
                // Area scales with the square of the side, so the square root is used. For
                // example, 2048x2048 is 4,194,304 pixels, giving a ratio of 0.25, a scale of 0.5,
                // and an output of 1024x1024.
                double scale = Math.sqrt(Math.min(1.0, ratio));
                int scaleWidth = (int) (bmp.getWidth() * scale);
                int scaleHeight = (int) (bmp.getHeight() * scale);
                bmpResize = Bitmap.createScaledBitmap(bmp, scaleWidth, scaleHeight, true);
                byte[] imgUnderCompressed = PubTool.myJpegCompress(bmpResize, t -> PubTool.handleDebug(t));
                return imgUnderCompressed;
            } else if (srcImg.length > (size / 2)) {
                // 檔案大小超過像素數的50%.
                byte[] imgUnderCompressed = PubTool.myJpegCompress(bmp, t -> PubTool.handleDebug(t));
                return imgUnderCompressed;
            } else {
                PubTool.handleDebug("handleImg: no need...");
                return null;
            }
        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
            return null;
        } finally {
            // The returned byte arrays are separate from the bitmaps, so recycling both here does
            // not affect the result.
            if (bmp != null)
                bmp.recycle();
            if (bmpResize != null)
                bmpResize.recycle();
        }
    }

    /**
     * true stores -1 as the position, false stores the current id.
     */
    private void saveCurrentScanId(boolean finished) {
        if (finished) {
            DataAccess.setConfig_ZIP_IMG_SIZE_20200512(this, -1L);
        } else {
            DataAccess.setConfig_ZIP_IMG_SIZE_20200512(this, id);
        }
    }

    private void updateUI(int count) {
        try {
            int size = listIconKeys.size();
            if (size <= 0) {
                pb.setProgress(0);
            } else {
                // Example: 3 of 8 done gives 37.5, truncated to 37 percent.
                int v = (int) ((count / (double) size) * 100.0);
                pb.setProgress(Math.min(100, v));
                tvTitle.setText(getString(R.string.my_counter_zip_img_info) + "... (" + count + "/" + size + ")");
            }
        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
        }
    }
}
