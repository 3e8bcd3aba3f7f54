/*
 * Robolectric tests with native graphics drive the icon screen reached from the main menu through
 * Settings, and ActivityZipImgSize, which a launch starts when its config flag is set. Rows are
 * found by their "row:N" tag in two RecyclerViews: the shown list maintain_icon_rv_1 and the
 * hidden "more" list maintain_icon_rv_2. Custom icons come from a generated PNG fed through the
 * cropper by replaying each started activity's result by hand. Asserts read the persisted
 * ICONS_OTHER_INFO config string, the quality and deadline configs, and the stored image bytes.
 */
package com.galberia.mycounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageActivity;
import com.galberia.mycounter.dao.App;
import com.galberia.mycounter.dao.DaoDataAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import tw.com.albert.publib.PubTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galberia.mycounter.StartApp.idle;
import static org.robolectric.Shadows.shadowOf;

/**
 * The icon screen (ActivityMaintainIcon, from Settings' "maintain icons") and the icon shrinking
 * after an upgrade (ActivityZipImgSize).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MaintainIconTest {

    /** Main menu, Settings, then "maintain icons". */
    private static Activity openIcons() throws Exception {
        // Each screen is reached by following the intent the previous one started, so the menu
        // click and the tap must start exactly one activity.
        Activity main = StartApp.launch();
        shadowOf(main).clickMenuItem(R.id.menu_main_setting);
        Activity setting = StartApp.follow(main);
        setting.findViewById(R.id.activity_setting_tv_maintain_icons).performClick();
        return StartApp.follow(setting);
    }

    /** Taps a control of a row and waits for its animation to end. */
    private static void tap(Activity icons, int listId, int row, int controlId) {
        RecyclerView rv = icons.findViewById(listId);
        // Only rows currently bound carry a tag, so the row must be on screen.
        rv.findViewWithTag("row:" + row).findViewById(controlId).performClick();
        // Half a second of main-looper time lets the row animation finish before the list is read
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static int iconAt(Activity icons, int listId, int row) {
        RecyclerView rv = icons.findViewById(listId);
        // The holder's iconId tells which icon a row shows, independent of the image drawn.
        return ((AdapterMaintainIcon.MyViewHolder) rv.getChildViewHolder(rv.findViewWithTag("row:" + row))).iconId;
    }

    /** A picture of the given size saved as a PNG file, as a picker would hand it over. */
    private static Uri picture(Activity activity, int width, int height, int color) throws Exception {
        // A single solid colour in a lossless PNG lets later asserts check colour and size without
        // compression noise.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The file sits in the activity's cache directory and is handed over as a file Uri.
        File file = File.createTempFile("picked", ".png", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Runs the cropper that {@code icons} asked for, picks {@code picked} in it and returns its result. */
    private static void crop(Activity icons, Uri picked) throws Exception {
        // Consumes the crop request that icons started, then runs it as a real CropImageActivity.
        ShadowActivity.IntentForResult cropRequest = shadowOf(icons).getNextStartedActivityForResult();
        Activity cropper = StartApp.start(cropRequest.intent);
        assertTrue(cropper instanceof CropImageActivity);
        // The cropper's own ACTION_GET_CONTENT pick is answered with the given file, after which
        // the cropper finishes.
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(cropper.isFinishing());
        // The cropper's result code and intent are passed back to icons, which saves the cropped
        // image.
        shadowOf(icons).receiveResult(cropRequest.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }

    /** The stored image, read from the table (ActivityZipImgSize writes past greenDAO's cache). */
    private static Bitmap stored(int iconId) {
        App.getApp().getDaoSession().getDaoCustomIconDao().detachAll();
        byte[] img = DaoDataAccess.selectDaoCustomIcon(iconId).getImg();
        return BitmapFactory.decodeByteArray(img, 0, img.length);
    }

    @Test
    public void reorderAndMoveBetweenLists() throws Exception {
        Activity icons = openIcons();
        StartApp.writePng(icons, "target/screen-maintain-icon.png");
        // Initially icon 0 heads the shown list, and the "more" heading is hidden because nothing
        // has been removed.
        assertEquals(0, iconAt(icons, R.id.maintain_icon_rv_1, 0));
        assertEquals(View.GONE, icons.findViewById(R.id.maintain_icon_tv_more).getVisibility());

        // Moving row 0 down swaps icons 0 and 1; each ";"-ended entry reads as icon id, shown
        // flag, place, so icon 1 takes place 0.
        tap(icons, R.id.maintain_icon_rv_1, 0, R.id.maintain_icon_each_iv_down);
        assertEquals(1, iconAt(icons, R.id.maintain_icon_rv_1, 0));
        assertEquals(0, iconAt(icons, R.id.maintain_icon_rv_1, 1));
        assertTrue(DataAccess.getDbConfig_ICONS_OTHER_INFO().startsWith("1,1,0;0,1,1;2,1,2;"));
        // Moving it back up restores the first two entries.
        tap(icons, R.id.maintain_icon_rv_1, 1, R.id.maintain_icon_each_iv_up);
        assertTrue(DataAccess.getDbConfig_ICONS_OTHER_INFO().startsWith("0,1,0;1,1,1;"));

        // Removed from the visible list it goes to "more", and the icon picker no longer offers it.
        tap(icons, R.id.maintain_icon_rv_1, 0, R.id.maintain_icon_each_iv_remove);
        // Removing icon 0 reveals the "more" list, and its entry gets a shown flag of 0.
        assertEquals(View.VISIBLE, icons.findViewById(R.id.maintain_icon_tv_more).getVisibility());
        assertEquals(0, iconAt(icons, R.id.maintain_icon_rv_2, 0));
        assertEquals(1, iconAt(icons, R.id.maintain_icon_rv_1, 0));
        assertTrue(DataAccess.getDbConfig_ICONS_OTHER_INFO().endsWith(";0,0,0;"));
        StartApp.writePng(icons, "target/screen-maintain-icon-more.png");

        // Added back, it is appended at the end of the visible list.
        RecyclerView rv1 = icons.findViewById(R.id.maintain_icon_rv_1);
        // The count taken before the add is the place the re-added icon receives, one past the
        // last existing row.
        int count = rv1.getAdapter().getItemCount();
        tap(icons, R.id.maintain_icon_rv_2, 0, R.id.maintain_icon_each_iv_add);
        assertEquals(View.GONE, icons.findViewById(R.id.maintain_icon_tv_more).getVisibility());
        assertEquals(count + 1, rv1.getAdapter().getItemCount());
        assertTrue(DataAccess.getDbConfig_ICONS_OTHER_INFO().endsWith(";0,1," + count + ";"));
    }

    @Test
    public void customIconIsAddedReplacedAndDeletedThroughTheCropper() throws Exception {
        Activity icons = openIcons();
        shadowOf(icons).clickMenuItem(R.id.menu_maintain_icon_add_custom);
        // The first custom icon is stored under id 10000 and shown at the top of the list.
        crop(icons, picture(icons, 300, 200, Color.RED));
        // The 300x200 picture is cropped to its middle 200x200, then capped at 128 (quality 0).
        Bitmap added = stored(10000);
        assertEquals(128, added.getWidth());
        assertEquals(128, added.getHeight());
        assertEquals(icons.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertEquals(10000, iconAt(icons, R.id.maintain_icon_rv_1, 0));

        // Replace: a smaller crop is kept at its own size.
        tap(icons, R.id.maintain_icon_rv_1, 0, R.id.maintain_icon_each_iv_edit);
        crop(icons, picture(icons, 100, 300, Color.BLUE));
        Bitmap replaced = stored(10000);
        assertEquals(100, replaced.getWidth());
        assertEquals(100, replaced.getHeight());
        // The centre pixel is checked loosely, mostly blue, so compression of the stored image
        // cannot fail the test.
        int pixel = replaced.getPixel(50, 50);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);

        // Delete clears it as the default counter icon too.
        DataAccess.setSettingCounterDefaultIcon(icons, 10000);
        tap(icons, R.id.maintain_icon_rv_1, 0, R.id.maintain_icon_each_iv_delete);
        // Delete asks for confirmation; afterwards the row is gone from the table and icon 0 heads
        // the list again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(DaoDataAccess.selectDaoCustomIcon(10000));
        assertEquals(-1, DataAccess.getSettingCounterDefaultIcon(icons));
        assertEquals(0, iconAt(icons, R.id.maintain_icon_rv_1, 0));
    }

    @Test
    public void qualityAbove256NeedsTheVipDeadline() throws Exception {
        Activity icons = openIcons();
        // By default the deadline is in the past, so options 2 and 3 are refused with the VIP
        // message and the stored quality stays 0.
        assertTrue(DataAccess.getConfig_SF_DEADLINE(icons) < System.currentTimeMillis());
        for (int which : new int[]{2, 3}) {
            shadowOf(icons).clickMenuItem(R.id.menu_maintain_icon_custom_quality);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
            idle();
            AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(vip.isShowing());
            assertEquals(icons.getString(R.string.this_operation_requires_vip_specific_features), shadowOf(vip).getMessage().toString());
            assertEquals(0, DataAccess.getConfig_CUST_ICON_QUALITY(icons));
        }
        shadowOf(icons).clickMenuItem(R.id.menu_maintain_icon_custom_quality);
        // Option 1 needs no deadline and raises the maximum saved width and height to 256.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(1, DataAccess.getConfig_CUST_ICON_QUALITY(icons));
        assertEquals(256, Tool.getCustIconSaveMaxWH(icons));

        // With the deadline in the future the same choice is stored.
        DataAccess.setConfig_SF_DEADLINE(icons, System.currentTimeMillis() + 86400000L);
        shadowOf(icons).clickMenuItem(R.id.menu_maintain_icon_custom_quality);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertEquals(3, DataAccess.getConfig_CUST_ICON_QUALITY(icons));
    }

    @Test
    public void zipImgSizeShrinksLargeIconsAfterAnUpgrade() throws Exception {
        Bitmap big = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.GREEN);
        // A 1600x1200 JPEG is inserted before launch, so it takes id 10000; the callback passed to
        // the compressor does nothing.
        DaoDataAccess.insertDaoCustomIcon(PubTool.myJpegCompress(big, s -> { }));
        Context context = RuntimeEnvironment.getApplication();
        // A pending flag makes the launch go straight to ActivityZipImgSize.
        DataAccess.setConfig_ZIP_IMG_SIZE_20200512(context, Long.MAX_VALUE);

        Activity main = StartApp.launch();
        Activity zip = StartApp.follow(main);
        assertTrue(zip instanceof ActivityZipImgSize);
        // Sleeps the test thread so work on other threads can advance, idling the main looper each
        // round to deliver its results; gives up after about ten seconds.
        for (int i = 0; i < 100 && !zip.isFinishing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(zip.isFinishing());
        // When done, the flag is set to -1 so later launches skip the shrink.
        assertEquals(-1, DataAccess.getConfig_ZIP_IMG_SIZE_20200512(context));
        Bitmap shrunk = stored(10000);
        // The shrunk icon holds at most 1024x1024 pixels in total and keeps the 4:3 shape within
        // 0.01.
        assertTrue((long) shrunk.getWidth() * shrunk.getHeight() <= 1024 * 1024);
        assertEquals(1600 / 1200.0, shrunk.getWidth() / (double) shrunk.getHeight(), 0.01);
    }
}
