/*
 * Stands in for the maker's shared library (publib): PubTool, its static methods and callback
 * interfaces, written from the app's call sites.
 */
package tw.com.albert.publib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static methods shared by the app: logging, strings, dates, number formats, colours, bitmaps,
 * files and small view animations.
 */
public class PubTool {

    private static final String DEFAULT_TAG = "PubLib";

    /** Supplier: returns a value. */
    public interface IMyOInterface<T> {
        T runAndReturn();
    }

    /** Consumer of one value. */
    public interface IMyIInterface<T> {
        void runNoReturn(T t);
    }

    /** Consumer of two values. */
    public interface IMyI2Interface<A, B> {
        void runNoReturn(A a, B b);
    }

    /** Function from one value to another. */
    public interface IMyIOInterface<I, O> {
        O runAndReturn(I in);
    }

    /** Called once when an animation started by PubTool has finished. */
    public interface IAnimationEnd {
        void end();
    }

    /**
     * The running application, set by the app in Application.onCreate.
     */
    public static Application currentRefApp;

    //region Logging

    public static void handleException(String tag, Exception e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void handleException(Exception e) {
        handleException(DEFAULT_TAG, e);
    }

    /**
     * An expected error (isRealError false) is logged as a warning without its stack trace.
     */
    public static void handleException(Exception e, boolean isRealError) {
        if (isRealError) {
            handleException(DEFAULT_TAG, e);
        } else {
            Log.w(DEFAULT_TAG, String.valueOf(e));
        }
    }

    public static void handleDebug(String msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    //endregion

    //region Strings

    public static String GetEmptyStrIfNullOrOri(String s) {
        return s == null ? "" : s;
    }

    /**
     * Line breaks and tabs become spaces; null gives "".
     */
    public static String replaceStrForShowSingleLine(String s) {
        return GetEmptyStrIfNullOrOri(s).replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ').replace('\t', ' ');
    }

    /**
     * One field of the tab-separated export: tabs and line breaks inside it become spaces.
     */
    public static String replaceStrForCSV(String s) {
        return replaceStrForShowSingleLine(s);
    }

    /** Full-width colon for Chinese and Japanese, ": " otherwise. */
    public static String getColon() {
        return isCjk() ? "：" : ": ";
    }

    /** Full-width comma for Chinese and Japanese, ", " otherwise. */
    public static String getComma() {
        return isCjk() ? "，" : ", ";
    }

    private static boolean isCjk() {
        String lang = Locale.getDefault().getLanguage();
        return "zh".equals(lang) || "ja".equals(lang);
    }

    /**
     * Cuts s to maxLen characters and marks the cut with "…"; null gives "".
     */
    public static String getSubstringMemoIfTooLong(String s, int maxLen) {
        String str = GetEmptyStrIfNullOrOri(s);
        return str.length() > maxLen ? str.substring(0, maxLen) + "…" : str;
    }

    /**
     * The extension without the dot ("mp3"), or "" when the name has none.
     */
    public static String getFileExtension(String fileName) {
        String name = GetEmptyStrIfNullOrOri(fileName);
        int dot = name.lastIndexOf('.');
        return (dot < 0 || dot == name.length() - 1) ? "" : name.substring(dot + 1);
    }

    //endregion

    //region Dates

    /** One Calendar per thread, reused by the ...UsePool methods. */
    private static final ThreadLocal<Calendar> calendarPool = ThreadLocal.withInitial(Calendar::getInstance);

    private static Calendar poolCalendar(Date d) {
        Calendar c = calendarPool.get();
        c.setTimeZone(TimeZone.getDefault());
        c.setTime(d);
        return c;
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The month is 0-based as in Calendar; milliseconds are 0.
     */
    public static Date createDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute, second);
        return c.getTime();
    }

    /** A new Calendar at 00:00 of d's day. */
    public static Calendar getNoTime(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        clearTime(c);
        return c;
    }

    /** 00:00 of d's day. */
    public static Date getNoTimeUsePool(Date d) {
        Calendar c = poolCalendar(d);
        clearTime(c);
        return c.getTime();
    }

    public static Date getTodayNoTimeUsePool() {
        return getNoTimeUsePool(new Date());
    }

    public static Date addMonthsUsePool(Date d, int months) {
        Calendar c = poolCalendar(d);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    public static Date addDaysUsePool(Date d, int days) {
        Calendar c = poolCalendar(d);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    public static Date addTimeUsePool(Date d, int hours, int minutes, int seconds) {
        Calendar c = poolCalendar(d);
        c.add(Calendar.HOUR_OF_DAY, hours);
        c.add(Calendar.MINUTE, minutes);
        c.add(Calendar.SECOND, seconds);
        return c.getTime();
    }

    //endregion

    //region Numbers, colours and sizes

    /** DecimalFormat is not thread-safe, so each thread keeps its own set. */
    private static final ThreadLocal<MyDecimalFormats> decimalFormats = ThreadLocal.withInitial(MyDecimalFormats::new);

    public static MyDecimalFormats getMyDecimalFormats() {
        return decimalFormats.get();
    }

    /** Mixes color toward white by fraction (0 to 1), keeping alpha. */
    public static int lighten(int color, double fraction) {
        return mix(color, 255, fraction);
    }

    /** Mixes color toward black by fraction (0 to 1), keeping alpha. */
    public static int darken(int color, double fraction) {
        return mix(color, 0, fraction);
    }

    private static int mix(int color, int target, double fraction) {
        int a = (color >>> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        r = (int) Math.round(r + (target - r) * fraction);
        g = (int) Math.round(g + (target - g) * fraction);
        b = (int) Math.round(b + (target - b) * fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public static int dipToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The size of the activity's display in pixels. */
    public static Point getScreenWindowSize(Activity activity) {
        Point p = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(p);
        return p;
    }

    //endregion

    //region Bitmaps

    /**
     * Decodes with a power-of-two sample size so the result is not much bigger than reqWidth x
     * reqHeight. A size of 0 or less means no sampling. A drawable that is not a bitmap file (a
     * shape or vector) is drawn into a bitmap instead.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeResource(res, resId, options);
        if (bmp == null) {
            Drawable d = ResourcesCompat.getDrawable(res, resId, null);
            int w = reqWidth > 0 ? reqWidth : (d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 128);
            int h = reqHeight > 0 ? reqHeight : (d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 128);
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            d.setBounds(0, 0, w, h);
            d.draw(new Canvas(bmp));
        }
        return bmp;
    }

    /**
     * As decodeSampledBitmapFromResource, for encoded image bytes.
     */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        while ((halfWidth / inSampleSize) >= reqWidth && (halfHeight / inSampleSize) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** Decodes the whole image behind uri. */
    public static Bitmap decodeMyBitmap(Context context, Uri uri) throws IOException {
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(is);
        }
    }

    /**
     * JPEG bytes of bmp at quality 85. info receives a short description of the result. bmp is
     * not recycled.
     */
    public static byte[] myJpegCompress(Bitmap bmp, IMyIInterface<String> info) {
        final int quality = 85;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        byte[] result = bos.toByteArray();
        if (info != null) {
            info.runNoReturn("myJpegCompress: " + bmp.getWidth() + "x" + bmp.getHeight()
                    + ", quality " + quality + ", " + result.length + " bytes");
        }
        return result;
    }

    //endregion

    //region Files

    /**
     * Deletes the file behind a file:// or content:// uri and returns how many were deleted.
     */
    public static int deleteFilesForUri(Context context, Uri uri) {
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                return new File(uri.getPath()).delete() ? 1 : 0;
            } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                return context.getContentResolver().delete(uri, null, null);
            }
        } catch (Exception e) {
            handleException(e, false);
        }
        return 0;
    }

    /**
     * Deletes the files directly in dir (not dir itself) and returns how many were deleted.
     */
    public static int deleteAllFilesInDirectory(File dir) {
        int count = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.delete()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Copies in to destPath on a background thread and closes in. onDone then runs on the UI
     * thread with null on success or the exception on failure.
     */
    public static void copyfileAnsyc(InputStream in, String destPath, Activity activity, IMyIInterface<Exception> onDone) {
        new Thread(() -> {
            Exception error = null;
            try (InputStream is = in) {
                File dest = new File(destPath);
                File parent = dest.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(dest)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = is.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            } catch (Exception e) {
                error = e;
            }
            final Exception result = error;
            activity.runOnUiThread(() -> onDone.runNoReturn(result));
        }).start();
    }

    /**
     * The time this app was first installed, or defaultValue when it cannot be read.
     */
    public static long getFirstInstallAppTime(Context context, long defaultValue) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            handleException(e);
            return defaultValue;
        }
    }

    //endregion

    //region Views and animations

    /**
     * Scales the touched view to (scaleX, scaleY) while pressed. It keeps no state, so one
     * instance can serve many views, and returns false so clicks still fire.
     */
    public static View.OnTouchListener createScaleAnimationTouchListener(float scaleX, float scaleY) {
        return (v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                v.animate().scaleX(scaleX).scaleY(scaleY).setDuration(100).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
            }
            return false;
        };
    }

    /**
     * Slides two adjacent rows into each other's place (upper down, lower up), puts both back and
     * calls end once.
     */
    public static void startTranslateAnimationSwitch(View upper, View lower, IAnimationEnd end) {
        int[] upperLoc = new int[2];
        int[] lowerLoc = new int[2];
        upper.getLocationInWindow(upperLoc);
        lower.getLocationInWindow(lowerLoc);
        float upperDy = (lowerLoc[1] + lower.getHeight()) - (upperLoc[1] + upper.getHeight());
        float lowerDy = upperLoc[1] - lowerLoc[1];
        startTranslate(new View[]{upper, lower}, new float[]{upperDy, lowerDy}, end);
    }

    /**
     * Slides v up (up true) or down by its own height, puts it back and calls end once.
     */
    public static void startTranslateAnimationTopOrDown(View v, boolean up, IAnimationEnd end) {
        startTranslate(new View[]{v}, new float[]{up ? -v.getHeight() : v.getHeight()}, end);
    }

    private static void startTranslate(View[] views, float[] dys, IAnimationEnd end) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            for (int i = 0; i < views.length; i++) {
                views[i].setTranslationY(dys[i] * f);
            }
        });
        // onAnimationEnd also follows a cancel, so end is always reached; the flag keeps it to
        // one call.
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean done = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (done) {
                    return;
                }
                done = true;
                for (View v : views) {
                    v.setTranslationY(0f);
                }
                try {
                    end.end();
                } catch (Exception e) {
                    handleException(e);
                }
            }
        });
        animator.start();
    }

    //endregion

    //region Ads

    /**
     * Ads are not shown: the container is left empty.
     */
    public static void setAD(Activity activity, float sizeFactor, ViewGroup container, long noAdDeadline, boolean flag) {
        setAD((Context) activity, container, noAdDeadline, flag);
    }

    /**
     * Ads are not shown: the container is left empty.
     */
    public static void setAD(Context context, ViewGroup container, long noAdDeadline, boolean flag) {
        if (container != null) {
            container.removeAllViews();
        }
    }

    //endregion
}
