/*
 * Static helpers shared by the counter screens. They turn a counter's color id and icon id into
 * drawables, build or cancel one ongoing status-bar notification per counter, merge the icon
 * picker list with the visibility and order stored in config, sort counter lists by the saved sort
 * mode, and wrap platform calls whose API differs by Android version. The lookups are chained:
 * getCounterBgDrawable and getCounterTextColor read getCounterColors, and getIcon and
 * getNotiSmallIconResId read getIconResId, with unknown ids falling back to default_color or the
 * last bundled icon. Notification refresh loads counters through DaoDataAccess and passes each one
 * to refreshNotification, which calls getIcon for its picture. The class never reassigns a field;
 * the data it shares are its public constants and values read from DataAccess and DaoDataAccess on
 * each call.
 */
package com.galberia.mycounter;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.galberia.mycounter.dao.App;
import com.galberia.mycounter.dao.DaoCounter;
import com.galberia.mycounter.dao.DaoCustomIcon;
import com.galberia.mycounter.dao.DaoDataAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import tw.com.albert.publib.AutoGDriveBackup;
import tw.com.albert.publib.PubTool;
import tw.com.albert.publib.RunPostDelayOnlyFirst;

public class Tool {

    public static final String DefaultLogTag = "SuperBear";

    /**
     * The defalut_ values are the starting field values for a new counter; a typeId of -1 marks a
     * counter that has no type yet.
     */
    public static final long defalut_typeId = -1;
    public static final String defalut_name = "";
    public static final int defalut_initCount = 0;
    public static final int defalut_count = 0;
    /**
     * Target tracking is off by default (defalut_targetCountEnabled), so this large target only
     * matters once a user switches it on without choosing a number.
     */
    public static final int defalut_targetCount = 99999;
    public static final boolean defalut_targetCountEnabled = false;
    /**
     * Widest range a date query may span; defaultQueryEndDateMax is the same end moment reduced to
     * its date with the time of day removed, for filters that compare whole days.
     */
    public static final Date defaultQueryStartDateMin = PubTool.createDate( 2000, 0,1,0,0,0 );
    public static final Date defaultQueryEndTimeMax =  PubTool.createDate( 2050, 11,31,23,59,59 );
    public static final Date defaultQueryEndDateMax =  PubTool.getNoTime( defaultQueryEndTimeMax ).getTime();

    /**
     * Request code and notification id passed to AutoGDriveBackup in startTryBackup, used for the
     * backup's own notification and its pending intent.
     */
    public static final int GDRIVE_NOTI_PENDING_INTENT_ACTIVITY_REQ_CODE = -1;
    public static final int GDRIVE_NOTI_ID = -1;

    public static final boolean default_rememberHistory = false;
    public static final long default_deadline = 0;
    public static final boolean default_showNoti = false;
    public static final int default_icon = -1;
    /**
     * Fallback color id for getCounterColors; it must stay one of the ids listed there, or the
     * fallback branch would call itself without end.
     */
    public static final int default_color = 8;
    public static final int default_custSort = 0;
    /**
     * Epoch time (0 ms) acts as "never happened" for the last count change and the last
     * reset-to-initial-count run.
     */
    public static final Date default_lastChangeCountTime = new Date(0);
    public static final int default_incrementCount = 1;
    public static final int default_reminderIntervalCount = -1;
    public static final int default_numsOfExecToInitCount = 0;
    public static final Date default_lastExecToInitCountTime = new Date(0);

    /**
     * Number of bundled icons, ids 0 through 98, matching the cases in getIconResId and the first
     * loop of getCompleteIconOtherInfoList. Custom icons use ids of 10000 and up, so the two
     * ranges never overlap.
     */
    public static final int ICON_SIZE = 99;
    /**
     * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
     */
    public static final long USE_TIME_SUM_FOR_PAGE_AD = 1000 * 60 * 5;

    /**
     * Builds the button background for a counter. It has a gradient body, a stroke outline and a
     * solid fill while pressed, all taken from the four-entry array of getCounterColors. isBig
     * selects 60 dp corners with a 2 px stroke, otherwise 10 dp corners with a 1 px stroke. Corner
     * size is converted to pixels, but the stroke width is passed to setStroke as a raw pixel
     * count.
     */
    public static Drawable getCounterBgDrawable(Context context, int colorId, boolean isBig) {
        int cornerSize = PubTool.dipToPx(context, isBig ? 60 : 10);
        int stokeSize = isBig ? 2 : 1;
        int[] colors = getCounterColors(colorId);
        int color1 = colors[0];
        int color2 = colors[1];
        int strokeColor = colors[2];
        GradientDrawable shapeDrawableNormal = new GradientDrawable();
        shapeDrawableNormal.setShape(GradientDrawable.RECTANGLE);
        // Eight values because each of the four corners takes an x and a y radius; all are equal,
        // so every corner is the same circular arc.
        shapeDrawableNormal.setCornerRadii(new float[]{cornerSize, cornerSize, cornerSize, cornerSize, cornerSize, cornerSize, cornerSize, cornerSize});
        // Two colors give a vertical gradient from the lightened base color (index 0) to the
        // darkened one (index 1).
        shapeDrawableNormal.setColors(new int[]{color1, color2});
        shapeDrawableNormal.setStroke(stokeSize, strokeColor);

        GradientDrawable shapeDrawablePressed = new GradientDrawable();
        shapeDrawablePressed.setShape(GradientDrawable.RECTANGLE);
        shapeDrawablePressed.setCornerRadii(new float[]{cornerSize, cornerSize, cornerSize, cornerSize, cornerSize, cornerSize, cornerSize, cornerSize});
        // While pressed the whole shape is filled with the stroke color, so the button looks
        // darker and flat under the finger.
        shapeDrawablePressed.setColor(strokeColor);
        shapeDrawablePressed.setStroke(stokeSize, strokeColor);

        StateListDrawable button = new StateListDrawable();
        // StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it must be added last, or the pressed look would never show.
        button.addState(new int[]{android.R.attr.state_pressed}, shapeDrawablePressed);
        button.addState(new int[]{}, shapeDrawableNormal);

        return button;
    }

    /**
     * Index 3 of the array from createColorArray is the text color chosen for the background,
     * black or white.
     */
    public static int getCounterTextColor(int colorId) {
        return getCounterColors(colorId)[3];
    }

    /**
     * Picks a random valid color id. One time in seven it draws one of the twelve basic ids 1..12.
     * Otherwise it draws a shade id: suffix 1..4 plus a hundreds group of 10..29. For example,
     * nextInt(4)=2 and nextInt(20)=5 give 3 + 15*100 = 1503. Every id this can return (1001 to
     * 2904) has a case in getCounterColors.
     */
    public static int createRandomColorId() {
        int colorId;

        Random rnd = new Random();

        if (rnd.nextInt(7) == 0) {
            colorId = (rnd.nextInt(12) + 1);
        } else {
            colorId = (rnd.nextInt(4) + 1) + ((rnd.nextInt(20) + 10) * 100);
        }

        return colorId;
    }


    /**
     * Maps a color id to {gradient start, gradient end, stroke, text} using a fixed table of base
     * colors, each paired with a readable text color. Ids 1..12 are the basic set; ids of the form
     * group*100 + shade (group 10..29, shade 1..4) are shade families. Any other id, including 0
     * and negatives, gets the colors of default_color.
     */
    private static int[] getCounterColors(int colorId) {
        if (colorId == 1) {
            return createColorArray(Color.parseColor("#D0D0D0"), Color.BLACK);
        } else if (colorId == 2) {
            return createColorArray(Color.parseColor("#EA0000"), Color.WHITE);
        } else if (colorId == 3) {
            return createColorArray(Color.parseColor("#EA7500"), Color.WHITE);
        } else if (colorId == 4) {
            return createColorArray(Color.parseColor("#FFFF37"), Color.BLACK);
        } else if (colorId == 5) {
            return createColorArray(Color.parseColor("#00BB00"), Color.WHITE);
        } else if (colorId == 6) {
            return createColorArray(Color.parseColor("#02DF82"), Color.BLACK);
        } else if (colorId == 7) {
            return createColorArray(Color.parseColor("#00FFFF"), Color.BLACK);
        } else if (colorId == 8) {
            return createColorArray(Color.parseColor("#2894FF"), Color.WHITE);
        } else if (colorId == 9) {
            return createColorArray(Color.parseColor("#FF44FF"), Color.WHITE);
        } else if (colorId == 10) {
            return createColorArray(Color.parseColor("#D2A2CC"), Color.BLACK);
        } else if (colorId == 11) {
            return createColorArray(Color.parseColor("#B87070"), Color.WHITE);
        } else if (colorId == 12) {
            return createColorArray(Color.parseColor("#6C6C6C"), Color.WHITE);
        } else if (colorId == 1001) {
            return createColorArray(Color.parseColor("#4F4F4F"), Color.WHITE);
        } else if (colorId == 1002) {
            return createColorArray(Color.parseColor("#7B7B7B"), Color.WHITE);
        } else if (colorId == 1003) {
            return createColorArray(Color.parseColor("#ADADAD"), Color.BLACK);
        } else if (colorId == 1004) {
            return createColorArray(Color.parseColor("#E0E0E0"), Color.BLACK);
        } else if (colorId == 1101) {
            return createColorArray(Color.parseColor("#750000"), Color.WHITE);
        } else if (colorId == 1102) {
            return createColorArray(Color.parseColor("#CE0000"), Color.WHITE);
        } else if (colorId == 1103) {
            return createColorArray(Color.parseColor("#FF2D2D"), Color.WHITE);
        } else if (colorId == 1104) {
            return createColorArray(Color.parseColor("#FF9797"), Color.BLACK);
        } else if (colorId == 1201) {
            return createColorArray(Color.parseColor("#BF0060"), Color.WHITE);
        } else if (colorId == 1202) {
            return createColorArray(Color.parseColor("#FF0080"), Color.WHITE);
        } else if (colorId == 1203) {
            return createColorArray(Color.parseColor("#FF79BC"), Color.BLACK);
        } else if (colorId == 1204) {
            return createColorArray(Color.parseColor("#FFC1E0"), Color.BLACK);
        } else if (colorId == 1301) {
            return createColorArray(Color.parseColor("#930093"), Color.WHITE);
        } else if (colorId == 1302) {
            return createColorArray(Color.parseColor("#E800E8"), Color.WHITE);
        } else if (colorId == 1303) {
            return createColorArray(Color.parseColor("#FF77FF"), Color.BLACK);
        } else if (colorId == 1304) {
            return createColorArray(Color.parseColor("#FFBFFF"), Color.BLACK);
        } else if (colorId == 1401) {
            return createColorArray(Color.parseColor("#5B00AE"), Color.WHITE);
        } else if (colorId == 1402) {
            return createColorArray(Color.parseColor("#921AFF"), Color.WHITE);
        } else if (colorId == 1403) {
            return createColorArray(Color.parseColor("#BE77FF"), Color.BLACK);
        } else if (colorId == 1404) {
            return createColorArray(Color.parseColor("#DCB5FF"), Color.BLACK);
        } else if (colorId == 1501) {
            return createColorArray(Color.parseColor("#0000C6"), Color.WHITE);
        } else if (colorId == 1502) {
            return createColorArray(Color.parseColor("#4A4AFF"), Color.WHITE);
        } else if (colorId == 1503) {
            return createColorArray(Color.parseColor("#9393FF"), Color.BLACK);
        } else if (colorId == 1504) {
            return createColorArray(Color.parseColor("#CECEFF"), Color.BLACK);
        } else if (colorId == 1601) {
            return createColorArray(Color.parseColor("#005AB5"), Color.WHITE);
        } else if (colorId == 1602) {
            return createColorArray(Color.parseColor("#0080FF"), Color.WHITE);
        } else if (colorId == 1603) {
            return createColorArray(Color.parseColor("#66B3FF"), Color.BLACK);
        } else if (colorId == 1604) {
            return createColorArray(Color.parseColor("#ACD6FF"), Color.BLACK);
        } else if (colorId == 1701) {
            return createColorArray(Color.parseColor("#009393"), Color.WHITE);
        } else if (colorId == 1702) {
            return createColorArray(Color.parseColor("#00E3E3"), Color.BLACK);
        } else if (colorId == 1703) {
            return createColorArray(Color.parseColor("#80FFFF"), Color.BLACK);
        } else if (colorId == 1704) {
            return createColorArray(Color.parseColor("#CAFFFF"), Color.BLACK);
        } else if (colorId == 1801) {
            return createColorArray(Color.parseColor("#01B468"), Color.BLACK);
        } else if (colorId == 1802) {
            return createColorArray(Color.parseColor("#02F78E"), Color.BLACK);
        } else if (colorId == 1803) {
            return createColorArray(Color.parseColor("#7AFEC6"), Color.BLACK);
        } else if (colorId == 1804) {
            return createColorArray(Color.parseColor("#C1FFE4"), Color.BLACK);
        } else if (colorId == 1901) {
            return createColorArray(Color.parseColor("#00A600"), Color.WHITE);
        } else if (colorId == 1902) {
            return createColorArray(Color.parseColor("#00EC00"), Color.BLACK);
        } else if (colorId == 1903) {
            return createColorArray(Color.parseColor("#79FF79"), Color.BLACK);
        } else if (colorId == 1904) {
            return createColorArray(Color.parseColor("#BBFFBB"), Color.BLACK);
        } else if (colorId == 2001) {
            return createColorArray(Color.parseColor("#73BF00"), Color.BLACK);
        } else if (colorId == 2002) {
            return createColorArray(Color.parseColor("#9AFF02"), Color.BLACK);
        } else if (colorId == 2003) {
            return createColorArray(Color.parseColor("#C2FF68"), Color.BLACK);
        } else if (colorId == 2004) {
            return createColorArray(Color.parseColor("#DEFFAC"), Color.BLACK);
        } else if (colorId == 2101) {
            return createColorArray(Color.parseColor("#8C8C00"), Color.WHITE);
        } else if (colorId == 2102) {
            return createColorArray(Color.parseColor("#E1E100"), Color.BLACK);
        } else if (colorId == 2103) {
            return createColorArray(Color.parseColor("#FFFF6F"), Color.BLACK);
        } else if (colorId == 2104) {
            return createColorArray(Color.parseColor("#FFFFB9"), Color.BLACK);
        } else if (colorId == 2201) {
            return createColorArray(Color.parseColor("#AE8F00"), Color.WHITE);
        } else if (colorId == 2202) {
            return createColorArray(Color.parseColor("#EAC100"), Color.BLACK);
        } else if (colorId == 2203) {
            return createColorArray(Color.parseColor("#FFE153"), Color.BLACK);
        } else if (colorId == 2204) {
            return createColorArray(Color.parseColor("#FFF0AC"), Color.BLACK);
        } else if (colorId == 2301) {
            return createColorArray(Color.parseColor("#D26900"), Color.WHITE);
        } else if (colorId == 2302) {
            return createColorArray(Color.parseColor("#FF9224"), Color.BLACK);
        } else if (colorId == 2303) {
            return createColorArray(Color.parseColor("#FFBB77"), Color.BLACK);
        } else if (colorId == 2304) {
            return createColorArray(Color.parseColor("#FFDCB9"), Color.BLACK);
        } else if (colorId == 2401) {
            return createColorArray(Color.parseColor("#BB3D00"), Color.WHITE);
        } else if (colorId == 2402) {
            return createColorArray(Color.parseColor("#FF5809"), Color.WHITE);
        } else if (colorId == 2403) {
            return createColorArray(Color.parseColor("#FF9D6F"), Color.BLACK);
        } else if (colorId == 2404) {
            return createColorArray(Color.parseColor("#FFCBB3"), Color.BLACK);
        } else if (colorId == 2501) {
            return createColorArray(Color.parseColor("#743A3A"), Color.WHITE);
        } else if (colorId == 2502) {
            return createColorArray(Color.parseColor("#AD5A5A"), Color.WHITE);
        } else if (colorId == 2503) {
            return createColorArray(Color.parseColor("#CF9E9E"), Color.BLACK);
        } else if (colorId == 2504) {
            return createColorArray(Color.parseColor("#EBD6D6"), Color.BLACK);
        } else if (colorId == 2601) {
            return createColorArray(Color.parseColor("#707038"), Color.WHITE);
        } else if (colorId == 2602) {
            return createColorArray(Color.parseColor("#A5A552"), Color.BLACK);
        } else if (colorId == 2603) {
            return createColorArray(Color.parseColor("#C2C287"), Color.BLACK);
        } else if (colorId == 2604) {
            return createColorArray(Color.parseColor("#DEDEBE"), Color.BLACK);
        } else if (colorId == 2701) {
            return createColorArray(Color.parseColor("#3D7878"), Color.WHITE);
        } else if (colorId == 2702) {
            return createColorArray(Color.parseColor("#5CADAD"), Color.BLACK);
        } else if (colorId == 2703) {
            return createColorArray(Color.parseColor("#95CACA"), Color.BLACK);
        } else if (colorId == 2704) {
            return createColorArray(Color.parseColor("#C4E1E1"), Color.BLACK);
        } else if (colorId == 2801) {
            return createColorArray(Color.parseColor("#5151A2"), Color.WHITE);
        } else if (colorId == 2802) {
            return createColorArray(Color.parseColor("#8080C0"), Color.WHITE);
        } else if (colorId == 2803) {
            return createColorArray(Color.parseColor("#B8B8DC"), Color.BLACK);
        } else if (colorId == 2804) {
            return createColorArray(Color.parseColor("#E6E6F2"), Color.BLACK);
        } else if (colorId == 2901) {
            return createColorArray(Color.parseColor("#7E3D76"), Color.WHITE);
        } else if (colorId == 2902) {
            return createColorArray(Color.parseColor("#AE57A4"), Color.WHITE);
        } else if (colorId == 2903) {
            return createColorArray(Color.parseColor("#CA8EC2"), Color.BLACK);
        } else if (colorId == 2904) {
            return createColorArray(Color.parseColor("#E2C2DE"), Color.BLACK);
        } else {
            // Recursion ends after one step because default_color is one of the listed ids.
            return getCounterColors(default_color);
        }
    }

    /**
     * Derives the four shades from one base color: 20% lighter for the gradient start, 20% darker
     * for the gradient end, 25% darker for the outline and pressed fill. The text color is passed
     * through unchanged as the last element.
     */
    private static int[] createColorArray(int baseColor, int textColor) {
        return new int[]{
                PubTool.lighten(baseColor,0.20d) ,
                PubTool.darken(baseColor,0.20d),
                PubTool.darken(baseColor,0.25d),
                textColor
        };
    }

    /**
     * Both formatters take their pattern from PubTool's shared decimal formats, so every screen
     * shows percentages and large counts the same way.
     */
    public static String toPercentValueString(double num) {
        return PubTool.getMyDecimalFormats().df_P_1D_G.toStr(num);
    }

    public static String toBigCountString(double num) {
        return PubTool.getMyDecimalFormats().df_4IF_0D.toStr(num);
    }

    /**
     * Runs refreshAllNotification on a new plain thread so the database read and the bitmap
     * decoding for every counter stay off the caller's thread. Errors inside the thread are
     * reported through PubTool.handleException and never reach the caller. Each call starts its
     * own thread, and nothing orders two refreshes that overlap.
     */
    public static void refreshAllNotificationAnsyc(Context context) {
        try {
            Thread thread = new Thread(){
                @Override
                public void run() {
                    super.run();

                    try {
                        refreshAllNotification( context );
                    } catch (Exception e) {
                        PubTool.handleException(e);
                    }

                }
            };
            thread.start();
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    /**
     * Loads every counter and lets refreshNotification decide per counter whether to post or
     * cancel. Running this after any change to counters brings all notifications up to date at
     * once.
     */
    public static void refreshAllNotification(Context context) {
        List<DaoCounter> counters = DaoDataAccess.selectAllDaoCounter();

        for(DaoCounter counter : counters)  {
            Tool.refreshNotification( context , counter );
        }
    }

    /**
     * Posts or cancels one counter's notification, depending on its showNoti flag. The counter id,
     * cast to int, is both the notification id and the pending intent's request code. Reposting
     * therefore replaces that counter's notification in place, and each counter keeps its own
     * intent extras under FLAG_UPDATE_CURRENT. The text shows the count in brackets before the
     * name on a single line, for example count 5 and name "Water" give "[5] Water".
     */
    public static void refreshNotification(Context context, DaoCounter counter) {
        int notiId = (int) counter.getId().longValue();
        if (!counter.getShowNoti()) {
            Tool.cancelNotification(context, notiId);
        } else {
            String message = "[" +counter.getCount() + "] " + PubTool.replaceStrForShowSingleLine(counter.getName());

            Intent intent = new Intent(context, ActivityMain.class);
            // ActivityMain receives the counter id under "focusId" when the notification is
            // tapped.
            intent.putExtra("focusId", counter.getId());
            PendingIntent pendingIntent= null;
            // From Android M on, the pending intent is marked immutable; newer platform versions
            // reject pending intents that declare no mutability flag.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                pendingIntent = PendingIntent.getActivity(context, notiId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else {
                pendingIntent = PendingIntent.getActivity(context, notiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            RemoteViews notiContent = new RemoteViews(context.getPackageName(), R.layout.custom_noti);

            // The icon is decoded at 50 dp square. A custom icon id with no database row falls
            // back to the default bundled icon inside getIcon.
            MyIcon icon = Tool.getIcon( context.getResources(), counter.getIcon(), PubTool.dipToPx(context, 50), PubTool.dipToPx(context, 50));
            notiContent.setImageViewBitmap(R.id.custom_noti_image,  icon.mainImg.getBitmap() );
            notiContent.setInt(R.id.custom_noti_image, "setBackgroundResource", icon.bgResId );

            notiContent.setTextViewText(R.id.custom_noti_title, context.getResources().getString( R.string.app_name ) );
            notiContent.setTextViewText(R.id.custom_noti_desc, message );


            // The builder names channel "default", which is created a few lines below on Android O
            // and later. It is ongoing and not auto-cancelled, so the user can't swipe it away; it
            // goes away only through cancelNotification when showNoti is turned off.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "default")
                    .setSmallIcon(Tool.getNotiSmallIconResId(counter.getIcon()))
                    .setContent( notiContent )
                    .setContentIntent(pendingIntent)
                    .setAutoCancel( false )
                    .setOngoing( true )
                    .setDefaults(0)  ;  // remove audio and vibrate.

            // Before Android O, per-notification priority sets how prominent it is; from O on the
            // channel's importance does that instead.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
                mBuilder.setPriority( Notification.PRIORITY_LOW );
            }

            Notification notification = mBuilder.build();

            NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Creating a channel whose id already exists does not fail, so the channel is
            // registered on every call, before notify, instead of once at startup.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("default",context.getString( R.string.notification), NotificationManager.IMPORTANCE_LOW );
                mChannel.enableVibration( false );
                mChannel.enableLights( false );
                notiManager.createNotificationChannel( mChannel );
            }

            notiManager.notify( notiId, notification);
        }
    }

    /**
     * Removes the notification with this id, or does nothing if none is posted.
     */
    public static void cancelNotification(Context context, int notiId) {
        NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notiManager.cancel(notiId);
    }

    /**
     * Cancels the notification of each counter in the list without checking showNoti. This clears
     * a set of counters whether their flag is on or off.
     */
    public static void cancelNotificationInDbWhetherOnOff(Context context, List<DaoCounter> daoCounters) {
        for(DaoCounter daoCounter : daoCounters) {
            int id = (int) daoCounter.getId().longValue();
            Tool.cancelNotification( context , id );
        }
    }

    /**
     * Pairs a decoded icon bitmap with the drawable resource to set as its background; custom
     * images always get the shared icon_bg_cust_img background.
     */
    public static class MyIcon {
        public BitmapDrawable mainImg;
        public int bgResId;

        public MyIcon(BitmapDrawable mainImg,  int bgResId) {
            this.mainImg = mainImg;
            this.bgResId = bgResId;
        }
    }

    /**
     * The small status-bar icon is the first element of getIconResId, the bundled drawable. A
     * custom icon id (10000 and up) has no case there and gets the last bundled icon.
     */
    public static int getNotiSmallIconResId(int iconId) {
        int[] resIds = Tool.getIconResId(iconId);
        return resIds[0];
    }

    /**
     * Returns an icon scaled toward reqWidth by reqHeight. Ids below 10000 come from bundled
     * resources through getIconResId. Higher ids are loaded from the custom icon table and decoded
     * from stored bytes. If that row is missing, the call repeats with default_icon (-1), which is
     * below 10000 and lands in getIconResId's final branch, so the recursion stops after one step.
     */
    public static MyIcon getIcon(Resources res, int iconId, int reqWidth, int reqHeight) {
        // ids from 10000 up are custom icons stored in the database
        if(iconId < 10000) {
            int[] resIds = getIconResId(iconId);
            BitmapDrawable img = new BitmapDrawable(res, PubTool.decodeSampledBitmapFromResource(res, resIds[0], reqWidth, reqHeight));
            return new MyIcon( img , resIds[1] );
        } else {
            DaoCustomIcon custIcon = DaoDataAccess.selectDaoCustomIcon( iconId );

            if(custIcon==null) {
                return getIcon(res, default_icon, reqWidth, reqHeight);
            } else {
                Bitmap bigBmp = PubTool.decodeSampledBitmapFromByteArray( custIcon.getImg()  , reqWidth, reqHeight );
                BitmapDrawable img = new BitmapDrawable(res,  bigBmp );
                return new MyIcon( img , R.drawable.icon_bg_cust_img );
            }
        }
    }

    /**
     * Maps a bundled icon id to {foreground drawable, background drawable}. Backgrounds are drawn
     * from a small rotating set. Ids 0..98 have their own foreground; every other id, including -1
     * and custom ids, gets the same pair as 98.
     */
    private static int[] getIconResId(int iconId) {

        if (iconId == 0) {
            return new int[]{R.drawable.ic_icon_0,R.drawable.icon_bg_e};
        } else if (iconId == 1) {
            return new int[]{R.drawable.ic_icon_1,R.drawable.icon_bg_d};
        } else if (iconId == 2) {
            return new int[]{R.drawable.ic_icon_2,R.drawable.icon_bg_c};
        } else if (iconId == 3) {
            return new int[]{R.drawable.ic_icon_3,R.drawable.icon_bg_b};
        } else if (iconId == 4) {
            return new int[]{R.drawable.ic_icon_4,R.drawable.icon_bg_a};
        } else if (iconId == 5) {
            return new int[]{R.drawable.ic_icon_5,R.drawable.icon_bg_f};
        } else if (iconId == 6) {
            return new int[]{R.drawable.ic_icon_6,R.drawable.icon_bg_g};
        } else if (iconId == 7) {
            return new int[]{R.drawable.ic_icon_7,R.drawable.icon_bg_h};
        } else if (iconId == 8) {
            return new int[]{R.drawable.ic_icon_8,R.drawable.icon_bg_i};
        } else if (iconId == 9) {
            return new int[]{R.drawable.ic_icon_9,R.drawable.icon_bg_a};
        } else if (iconId == 10) {
            return new int[]{R.drawable.ic_icon_10,R.drawable.icon_bg_b};
        } else if (iconId == 11) {
            return new int[]{R.drawable.ic_icon_11,R.drawable.icon_bg_c};
        } else if (iconId == 12) {
            return new int[]{R.drawable.ic_icon_12,R.drawable.icon_bg_d};
        } else if (iconId == 13) {
            return new int[]{R.drawable.ic_icon_13,R.drawable.icon_bg_e};
        } else if (iconId == 14) {
            return new int[]{R.drawable.ic_icon_14,R.drawable.icon_bg_f};
        } else if (iconId == 15) {
            return new int[]{R.drawable.ic_icon_15,R.drawable.icon_bg_g};
        } else if (iconId == 16) {
            return new int[]{R.drawable.ic_icon_16,R.drawable.icon_bg_h};
        } else if (iconId == 17) {
            return new int[]{R.drawable.ic_icon_17,R.drawable.icon_bg_i};
        } else if (iconId == 18) {
            return new int[]{R.drawable.ic_icon_18,R.drawable.icon_bg_a};
        } else if (iconId == 19) {
            return new int[]{R.drawable.ic_icon_19,R.drawable.icon_bg_b};
        } else if (iconId == 20) {
            return new int[]{R.drawable.ic_icon_20,R.drawable.icon_bg_c};
        } else if (iconId == 21) {
            return new int[]{R.drawable.ic_icon_21,R.drawable.icon_bg_d};
        } else if (iconId == 22) {
            return new int[]{R.drawable.ic_icon_22,R.drawable.icon_bg_g};
        } else if (iconId == 23) {
            return new int[]{R.drawable.ic_icon_23,R.drawable.icon_bg_e};
        } else if (iconId == 24) {
            return new int[]{R.drawable.ic_icon_24,R.drawable.icon_bg_f};
        } else if (iconId == 25) {
            return new int[]{R.drawable.ic_icon_25,R.drawable.icon_bg_h};
        } else if (iconId == 26) {
            return new int[]{R.drawable.ic_icon_26,R.drawable.icon_bg_i};
        } else if (iconId == 27) {
            return new int[]{R.drawable.ic_icon_27,R.drawable.icon_bg_a};
        } else if (iconId == 28) {
            return new int[]{R.drawable.ic_icon_28,R.drawable.icon_bg_b};
        } else if (iconId == 29) {
            return new int[]{R.drawable.ic_icon_29,R.drawable.icon_bg_c};
        } else if (iconId == 30) {
            return new int[]{R.drawable.ic_icon_30,R.drawable.icon_bg_d};
        } else if (iconId == 31) {
            return new int[]{R.drawable.ic_icon_31,R.drawable.icon_bg_e};
        } else if (iconId == 32) {
            return new int[]{R.drawable.ic_icon_32,R.drawable.icon_bg_f};
        } else if (iconId == 33) {
            return new int[]{R.drawable.ic_icon_33,R.drawable.icon_bg_g};
        } else if (iconId == 34) {
            return new int[]{R.drawable.ic_icon_34,R.drawable.icon_bg_h};
        } else if (iconId == 35) {
            return new int[]{R.drawable.ic_icon_35,R.drawable.icon_bg_i};
        } else if (iconId == 36) {
            return new int[]{R.drawable.ic_icon_36,R.drawable.icon_bg_a};
        } else if (iconId == 37) {
            return new int[]{R.drawable.ic_icon_37,R.drawable.icon_bg_b};
        } else if (iconId == 38) {
            return new int[]{R.drawable.ic_icon_38,R.drawable.icon_bg_c};
        } else if (iconId == 39) {
            return new int[]{R.drawable.ic_icon_39,R.drawable.icon_bg_d};
        } else if (iconId == 40) {
            return new int[]{R.drawable.ic_icon_40,R.drawable.icon_bg_e};
        } else if (iconId == 41) {
            return new int[]{R.drawable.ic_icon_41,R.drawable.icon_bg_f};
        } else if (iconId == 42) {
            return new int[]{R.drawable.ic_icon_42,R.drawable.icon_bg_g};
        } else if (iconId == 43) {
            return new int[]{R.drawable.ic_icon_43,R.drawable.icon_bg_h};
        } else if (iconId == 44) {
            return new int[]{R.drawable.ic_icon_44,R.drawable.icon_bg_i};
        } else if (iconId == 45) {
            return new int[]{R.drawable.ic_icon_45,R.drawable.icon_bg_a};
        } else if (iconId == 46) {
            return new int[]{R.drawable.ic_icon_46,R.drawable.icon_bg_b};
        } else if (iconId == 47) {
            return new int[]{R.drawable.ic_icon_47,R.drawable.icon_bg_c};
        } else if (iconId == 48) {
            return new int[]{R.drawable.ic_icon_48,R.drawable.icon_bg_d};
        } else if (iconId == 49) {
            return new int[]{R.drawable.ic_icon_49,R.drawable.icon_bg_e};
        } else if (iconId == 50) {
            return new int[]{R.drawable.ic_icon_50,R.drawable.icon_bg_f};
        } else if (iconId == 51) {
            return new int[]{R.drawable.ic_icon_51,R.drawable.icon_bg_g};
        } else if (iconId == 52) {
            return new int[]{R.drawable.ic_icon_52,R.drawable.icon_bg_h};
        } else if (iconId == 53) {
            return new int[]{R.drawable.ic_icon_53,R.drawable.icon_bg_i};
        } else if (iconId == 54) {
            return new int[]{R.drawable.ic_icon_54,R.drawable.icon_bg_a};
        } else if (iconId == 55) {
            return new int[]{R.drawable.ic_icon_55,R.drawable.icon_bg_b};
        } else if (iconId == 56) {
            return new int[]{R.drawable.ic_icon_56,R.drawable.icon_bg_c};
        } else if (iconId == 57) {
            return new int[]{R.drawable.ic_icon_57,R.drawable.icon_bg_d};
        } else if (iconId == 58) {
            return new int[]{R.drawable.ic_icon_58,R.drawable.icon_bg_e};
        } else if (iconId == 59) {
            return new int[]{R.drawable.ic_icon_59,R.drawable.icon_bg_f};
        } else if (iconId == 60) {
            return new int[]{R.drawable.ic_icon_60,R.drawable.icon_bg_g};
        } else if (iconId == 61) {
            return new int[]{R.drawable.ic_icon_61,R.drawable.icon_bg_h};
        } else if (iconId == 62) {
            return new int[]{R.drawable.ic_icon_62,R.drawable.icon_bg_i};
        } else if (iconId == 63) {
            return new int[]{R.drawable.ic_icon_63,R.drawable.icon_bg_a};
        } else if (iconId == 64) {
            return new int[]{R.drawable.ic_icon_64,R.drawable.icon_bg_b};
        } else if (iconId == 65) {
            return new int[]{R.drawable.ic_icon_65,R.drawable.icon_bg_c};
        } else if (iconId == 66) {
            return new int[]{R.drawable.ic_icon_66,R.drawable.icon_bg_d};
        } else if (iconId == 67) {
            return new int[]{R.drawable.ic_icon_67,R.drawable.icon_bg_e};
        } else if (iconId == 68) {
            return new int[]{R.drawable.ic_icon_68,R.drawable.icon_bg_f};
        } else if (iconId == 69) {
            return new int[]{R.drawable.ic_icon_69,R.drawable.icon_bg_g};
        } else if (iconId == 70) {
            return new int[]{R.drawable.ic_icon_70,R.drawable.icon_bg_h};
        } else if (iconId == 71) {
            return new int[]{R.drawable.ic_icon_71,R.drawable.icon_bg_i};
        } else if (iconId == 72) {
            return new int[]{R.drawable.ic_icon_72,R.drawable.icon_bg_a};
        } else if (iconId == 73) {
            return new int[]{R.drawable.ic_icon_73,R.drawable.icon_bg_b};
        } else if (iconId == 74) {
            return new int[]{R.drawable.ic_icon_74,R.drawable.icon_bg_c};
        } else if (iconId == 75) {
            return new int[]{R.drawable.ic_icon_75,R.drawable.icon_bg_d};
        } else if (iconId == 76) {
            return new int[]{R.drawable.ic_icon_76,R.drawable.icon_bg_e};
        } else if (iconId == 77) {
            return new int[]{R.drawable.ic_icon_77,R.drawable.icon_bg_f};
        } else if (iconId == 78) {
            return new int[]{R.drawable.ic_icon_78,R.drawable.icon_bg_g};
        } else if (iconId == 79) {
            return new int[]{R.drawable.ic_icon_79,R.drawable.icon_bg_h};
        } else if (iconId == 80) {
            return new int[]{R.drawable.ic_icon_80,R.drawable.icon_bg_i};
        } else if (iconId == 81) {
            return new int[]{R.drawable.ic_icon_81,R.drawable.icon_bg_a};
        } else if (iconId == 82) {
            return new int[]{R.drawable.ic_icon_82,R.drawable.icon_bg_b};
        } else if (iconId == 83) {
            return new int[]{R.drawable.ic_icon_83,R.drawable.icon_bg_c};
        } else if (iconId == 84) {
            return new int[]{R.drawable.ic_icon_84,R.drawable.icon_bg_d};
        } else if (iconId == 85) {
            return new int[]{R.drawable.ic_icon_85,R.drawable.icon_bg_e};
        } else if (iconId == 86) {
            return new int[]{R.drawable.ic_icon_86,R.drawable.icon_bg_f};
        } else if (iconId == 87) {
            return new int[]{R.drawable.ic_icon_87,R.drawable.icon_bg_g};
        } else if (iconId == 88) {
            return new int[]{R.drawable.ic_icon_88,R.drawable.icon_bg_i};
        } else if (iconId == 89) {
            return new int[]{R.drawable.ic_icon_89,R.drawable.icon_bg_h};
        } else if (iconId == 90) {
            return new int[]{R.drawable.ic_icon_90,R.drawable.icon_bg_i};
        } else if (iconId == 91) {
            return new int[]{R.drawable.ic_icon_91,R.drawable.icon_bg_b};
        } else if (iconId == 92) {
            return new int[]{R.drawable.ic_icon_92,R.drawable.icon_bg_c};
        } else if (iconId == 93) {
            return new int[]{R.drawable.ic_icon_93,R.drawable.icon_bg_d};
        } else if (iconId == 94) {
            return new int[]{R.drawable.ic_icon_94,R.drawable.icon_bg_e};
        } else if (iconId == 95) {
            return new int[]{R.drawable.ic_icon_95,R.drawable.icon_bg_f};
        } else if (iconId == 96) {
            return new int[]{R.drawable.ic_icon_96,R.drawable.icon_bg_g};
        } else if (iconId == 97) {
            return new int[]{R.drawable.ic_icon_97,R.drawable.icon_bg_h};
        } else if (iconId == 98) {
            return new int[]{R.drawable.ic_icon_98,R.drawable.icon_bg_a};
        } else {
            return new int[]{R.drawable.ic_icon_98,R.drawable.icon_bg_a};
        }
    }

    /**
     * Builds the icon picker list. It starts with every bundled id 0..98 and then every custom
     * icon id from the database, each visible with sortNum -1 (meaning "no position set"). It then
     * overlays the visibility and position saved in the ICONS_OTHER_INFO config. Saved entries
     * whose id is not in the list are ignored.
     */
    public static List<IconOtherInfo> getCompleteIconOtherInfoList(Context context) {
        List<IconOtherInfo> resultList = new ArrayList<>();

        for (int i = 0; i < ICON_SIZE; i++) {
            IconOtherInfo curInfo = new IconOtherInfo();
            curInfo.iconId = i;
            curInfo.isVisibleRegion = true;
            curInfo.sortNum = -1;
            resultList.add(curInfo);
        }

        List<Integer> custIconIds = DaoDataAccess.selectDaoCustomIconIconIdList();

        for (int i=0;i<custIconIds.size();i++) {
            IconOtherInfo curInfo = new IconOtherInfo();
            curInfo.iconId = custIconIds.get( i );
            curInfo.isVisibleRegion = true;
            curInfo.sortNum = -1;
            resultList.add(curInfo);
        }

        try {
            // stored format: "iconId,visible,sortNum;iconId,visible,sortNum;..."
            Map<Integer, IconOtherInfo> temp = new HashMap<>();
            // A null config becomes an empty string, so a fresh install skips parsing and keeps
            // the defaults.
            String infoStr = PubTool.GetEmptyStrIfNullOrOri( DataAccess.getDbConfig_ICONS_OTHER_INFO() ).trim();
            if (infoStr.length() > 0) {

                // Example: "3,0,2;10005,1,0" hides bundled icon 3 with position 2, and keeps
                // custom icon 10005 visible with position 0. A field of 0 means hidden; any other
                // number means visible.
                String[] infoStrArr = infoStr.split(";");
                for (int i = 0; i < infoStrArr.length; i++) {
                    String[] curArr = infoStrArr[i].split(",");
                    // Segments with fewer than three fields are skipped. Extra fields after the
                    // third are ignored.
                    if (curArr.length >= 3) {
                        IconOtherInfo curInfo = new IconOtherInfo();
                        curInfo.iconId = Integer.parseInt(curArr[0]);
                        curInfo.isVisibleRegion = Integer.parseInt(curArr[1]) != 0;
                        curInfo.sortNum = Integer.parseInt(curArr[2]);

                        // If an id appears twice in the string, the first occurrence wins.
                        if( !temp.containsKey(curInfo.iconId)) {
                            temp.put(curInfo.iconId, curInfo);
                        }
                    }
                }
            }

            // Overlay runs only after the whole string parsed. A non-numeric field throws into the
            // catch below before this loop, so the list is returned with all defaults.
            for (IconOtherInfo curInfo : resultList) {
                if (temp.containsKey(curInfo.iconId)) {
                    IconOtherInfo opt = temp.get(curInfo.iconId);
                    curInfo.isVisibleRegion = opt.isVisibleRegion;
                    curInfo.sortNum = opt.sortNum;
                }
            }

        } catch (Exception e) {
            PubTool.handleException(e);
        }

        return resultList;
    }

    /**
     * Orders the picker list in place. Visible icons come before hidden ones. Within each group
     * the order is custom icons with no position, then icons with a position in ascending sortNum,
     * then bundled icons with no position. The later branches run only when both sides fall into
     * the same one of those three classes.
     */
    public static void sortIconOtherInfoList(List<IconOtherInfo> iconList) {
        Collections.sort(iconList, (o1, o2) -> {
            if (o1.isVisibleRegion != o2.isVisibleRegion) {
                return o1.isVisibleRegion ? -1 : 1;
            } else if (isNoSortNumCustIcon(o1) && isHasSortNum(o2)) {
                return -1;
            } else if (isNoSortNumCustIcon(o2) && isHasSortNum(o1)) {
                return 1;
            } else if (isNoSortNumCustIcon(o1) && isNoSortNumOriIcon(o2)) {
                return -1;
            } else if (isNoSortNumCustIcon(o2) && isNoSortNumOriIcon(o1)) {
                return 1;
            } else if (isHasSortNum(o1) && isNoSortNumOriIcon(o2) ) {
                return -1;
            } else if (isHasSortNum(o2) && isNoSortNumOriIcon(o1)) {
                return 1;
            } else if (o1.sortNum != -1 && o2.sortNum != -1) {
                return Integer.compare(o1.sortNum, o2.sortNum);
            } else {
                // custom icons without sort number: newest (highest id) first
                return (o1.iconId < o2.iconId ? -1 : 1) * ((o1.iconId >= 10000 && o2.iconId >= 10000) ? -1 : 1);
            }
        });
    }

    /**
     * No saved position and an id in the custom range (10000 and up).
     */
    private static boolean isNoSortNumCustIcon(IconOtherInfo o) {
        return o.sortNum == -1 && o.iconId >= 10000;
    }

    private static boolean isHasSortNum(IconOtherInfo o) {
        return o.sortNum != -1;
    }

    /**
     * No saved position and an id in the bundled range (below 10000).
     */
    private static boolean isNoSortNumOriIcon(IconOtherInfo o) {
        return o.sortNum == -1 && o.iconId < 10000;
    }

    /**
     * Callback run once a translate animation from this class finishes.
     */
    public static interface IAnimationEnd{
        public void end();
    }

    /**
     * Slides the view vertically by its own height over 300 ms: downward by default, upward when
     * isReverse. setFillAfter(false) returns the view to its layout position when the animation
     * ends. So a caller that wants it to stay away must hide or remove the view in the end
     * callback. A null callback is allowed.
     */
    public static void startTranslateAnimationV(View view, boolean isReverse, final IAnimationEnd iAnimationEnd) {
        try {
            TranslateAnimation anim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, isReverse ? -1.0f : 1.0f);

            anim.setDuration(300);
            anim.setFillAfter(false);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(iAnimationEnd!=null) {
                        iAnimationEnd.end();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            view.startAnimation(anim);
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    /**
     * Horizontal form of startTranslateAnimationV: the view slides one width to the right by
     * default, or to the left when isReverse, over 300 ms and then snaps back.
     */
    public static void startTranslateAnimationH(View view, boolean isReverse, final IAnimationEnd iAnimationEnd) {
        try {
            TranslateAnimation anim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, isReverse ? -1.0f : 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

            anim.setDuration(300);
            anim.setFillAfter(false);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(iAnimationEnd!=null) {
                        iAnimationEnd.end();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            view.startAnimation(anim);
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    /**
     * Starts the Drive backup when auto backup is enabled in config, and otherwise just runs the
     * callback. callbackRunable is wrapped once in RunPostDelayOnlyFirst on the activity's main
     * looper. That wrapper is handed to AutoGDriveBackup as two of its completion hooks and is
     * also called on the disabled path and after an exception. So every route out of this method,
     * or out of the backup, ends at the same wrapper.
     */
    public static void startTryBackup(Activity callerActivity, boolean fromStartupCheckOnlyBackupInBg, Runnable callbackRunable) {
        RunPostDelayOnlyFirst doneCallback = new RunPostDelayOnlyFirst(new Handler(callerActivity.getMainLooper()), callbackRunable);
        try {
            if (DataAccess.getConfig_GDRIVE_AUTO_BACKUP(callerActivity)) {
                // Element 0 is the database directory and element 1 its file name; the name is
                // passed twice, as the local file and as the name used for the backup.
                String[] dbDirAndName = App.getApp().getDbDirAndName();
                AutoGDriveBackup.startTryBackup(callerActivity,
                        R.mipmap.ic_launcher, () -> DataAccess.getConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(callerActivity),
                        val -> DataAccess.setConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(callerActivity, val),
                        () -> doneCallback.runNoError(),
                        fromStartupCheckOnlyBackupInBg,
                        dbDirAndName[0], dbDirAndName[1], dbDirAndName[1], ActivityBackupMyCounterG.class,
                        GDRIVE_NOTI_PENDING_INTENT_ACTIVITY_REQ_CODE, GDRIVE_NOTI_ID,
                        R.drawable.ic_noti,
                        () -> DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(callerActivity), val -> DataAccess.setConfig_GDRIVE_AUTO_BACKUP_CODE(callerActivity,val),
                        () -> DaoDataAccess.runCmdWalCheckPointForAndroid9(),
                        () -> doneCallback.runNoError());
            } else {
                doneCallback.runNoError();
            }
        } catch (Exception e) {
            PubTool.handleException(DefaultLogTag, e);
            doneCallback.runNoError();
        }
    }

    /**
     * Largest width and height used when storing a custom icon image. Quality setting 0..3 gives
     * 128, 256, 512 or 1024 pixels; any other stored value gives 128.
     */
    public static int getCustIconSaveMaxWH(Context context) {
        int configIdx = DataAccess.getConfig_CUST_ICON_QUALITY( context );

        if( configIdx==0 ) {
            return 128;
        } else if(configIdx==1 ) {
            return 256;
        } else if(configIdx==2 ) {
            return 512;
        } else if(configIdx==3 ) {
            return 1024;
        } else {
            return 128;
        }
    }

    /**
     * Sorts the caller's list in place by the saved sort mode. Each counter is wrapped with its
     * context-dependent data, the wrappers are sorted, and the list is cleared and refilled. Any
     * reference the caller holds sees the new order. The list must be modifiable.
     */
    public static void sortDaoCounters(Context context, List<DaoCounter> daoCounters) {
        List<DaoCounterWrapper> tempList = new ArrayList<>( );

        for(DaoCounter curDaoCouhter : daoCounters ){
            tempList.add( DaoCounterWrapper.createByRefCounter( context , curDaoCouhter ) );
        }

        sortDaoCounterWrappers(context,tempList);

        daoCounters.clear();

        for (DaoCounterWrapper wrapper : tempList) {
            daoCounters.add(wrapper.getCounter());
        }
    }

    /**
     * Sorts by the saved sort mode, read once before sorting so every comparison uses the same
     * mode. Modes 1/2 order by init time ascending or descending, 3/4 by lowercased name, 5/6 by
     * count. 7/8 put target-enabled counters first, ordered by target. 10/11 do the same for the
     * wrapper's deadline option and the deadline. 9 uses the custom sort number. Any other mode
     * orders by init time ascending.
     */
    public static void sortDaoCounterWrappers(Context context, List<DaoCounterWrapper> daoCounterWrappers) {
        int settingCountersSortMode = DataAccess.getSettingCountersSortMode(context);

        Collections.sort(daoCounterWrappers, (o1, o2) -> {

            int result = 0;

            // The "* 1" and "* -1" factors pick ascending or descending from one comparison,
            // keeping each pair of modes symmetric.
            if(settingCountersSortMode== 1) {
                result = o1.getCounter().getInitTime().compareTo(o2.getCounter().getInitTime()) * 1;
            } else if(settingCountersSortMode== 2) {
                result = o1.getCounter().getInitTime().compareTo(o2.getCounter().getInitTime()) * -1;
            } else if(settingCountersSortMode== 3) {
                // Lowercasing makes the name order ignore case, so "apple" and "Apple" compare
                // equal.
                result = (o1.getCounter().getName().toLowerCase().compareTo(o2.getCounter().getName().toLowerCase())) * 1;
            } else if(settingCountersSortMode== 4) {
                result = (o1.getCounter().getName().toLowerCase().compareTo(o2.getCounter().getName().toLowerCase())) * -1;
            } else if(settingCountersSortMode== 5) {
                result = Integer.compare(o1.getCounter().getCount(), o2.getCounter().getCount()) * 1;
            } else if(settingCountersSortMode== 6) {
                result = Integer.compare(o1.getCounter().getCount(), o2.getCounter().getCount()) * -1;
            } else if( settingCountersSortMode== 7 ||  settingCountersSortMode== 8) {
                if (!o1.getCounter().getTargetCountEnabled() && o2.getCounter().getTargetCountEnabled()) { // go to bottom
                    return 1;
                } else if(o1.getCounter().getTargetCountEnabled() && !o2.getCounter().getTargetCountEnabled()) { // go to top
                    return -1;
                } else if(!o1.getCounter().getTargetCountEnabled() || !o2.getCounter().getTargetCountEnabled() ){ // both false
                    result = o1.getCounter().getInitTime().compareTo(o2.getCounter().getInitTime()); // create time ascending
                } else { // both true
                    if(settingCountersSortMode== 7) {
                        result = Integer.compare(o1.getCounter().getTargetCount(), o2.getCounter().getTargetCount()) * 1;
                    } else {
                        result = Integer.compare(o1.getCounter().getTargetCount(), o2.getCounter().getTargetCount()) * -1;
                    }
                }
            } else if( settingCountersSortMode== 10 ||  settingCountersSortMode== 11) {
                if (!o1.isOpenDeadlineOption() && o2.isOpenDeadlineOption()) { // go to bottom
                    result = 1;
                } else if(o1.isOpenDeadlineOption() && !o2.isOpenDeadlineOption()) { // go to top
                    result = -1;
                } else if(!o1.isOpenDeadlineOption() || !o2.isOpenDeadlineOption() ){ // both false
                    result = o1.getCounter().getInitTime().compareTo(o2.getCounter().getInitTime()); // create time ascending
                } else { // both true

                    if(settingCountersSortMode== 10) {
                        result = Long.compare(o1.getCounter().getDeadline(), o2.getCounter().getDeadline()) * 1;
                    } else {
                        result = Long.compare(o1.getCounter().getDeadline(), o2.getCounter().getDeadline()) * -1;
                    }
                }
            } else if(settingCountersSortMode== 9) {
                // Counters with a custom sort number above 0 come first, in ascending number;
                // those with 0 follow in creation order. Example: custSort values 2, 0, 1 sort as
                // 1, 2, 0.
                if(o1.getCounter().getCustSort()==0 && o2.getCounter().getCustSort()>0 ) {
                    return 1;
                } else if(o1.getCounter().getCustSort()>0 && o2.getCounter().getCustSort()==0 ) {
                    return -1;
                } else if(o1.getCounter().getCustSort()>0 && o2.getCounter().getCustSort()>0 ) {
                    return Integer.compare( o1.getCounter().getCustSort() , o2.getCounter().getCustSort() );
                } else {
                    result = o1.getCounter().getInitTime().compareTo(o2.getCounter().getInitTime()) * 1;
                }
            } else {
                result = o1.getCounter().getInitTime().compareTo(o2.getCounter().getInitTime()) * 1;
            }

            return result;
        });
    }

    /**
     * Vibrates for the given number of milliseconds. From Android O on it uses a one-shot
     * VibrationEffect at the device's default strength; earlier versions use the older duration
     * overload. The service is fetched from the application, not the activity.
     */
    public static void vibratorVibrate(Activity activity , long durationInMilliSecond) {
        Vibrator vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(durationInMilliSecond, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(durationInMilliSecond);
        }
    }

    /**
     * From Lollipop on, speak takes a Bundle and an utterance id, both passed as null; earlier
     * versions use the overload with a parameter map, also null. queueMode passes straight
     * through, choosing whether the text is queued or replaces speech already in progress.
     */
    public static void textToSpeechSpeak(TextToSpeech tts,  String text, int queueMode) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(text, queueMode, null , null );
        } else {
            tts.speak(text, queueMode, null );
        }
    }

    /**
     * Lists the system notification sounds with their titles. The URI column holds the
     * collection's base URI, so the row id is appended to make a URI for the single sound; for
     * base "X" and id "42", the stored uri is "X/42". An empty list results when the device has no
     * notification sounds.
     */
    public static List<RingtoneDataEach> getSysNotiRingtones(Context context) {
        RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = ringtoneManager.getCursor();
        List<RingtoneDataEach> results = new ArrayList<>();

        while (cursor.moveToNext()) {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);

            String id =cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            results.add( new RingtoneDataEach(title, uri +"/"+id  ) );
        }
        // The manager was made without an activity, so nothing else closes its cursor.
        cursor.close();

        return results;
    }

    /**
     * Title and per-sound URI of one notification sound from getSysNotiRingtones. The fields have
     * package access, so only classes in this package read them directly.
     */
    public static class RingtoneDataEach {
        public RingtoneDataEach(String title, String uri){
            this.title = title;
            this.uri = uri;
        }
        String title;
        String uri;
    }
}
