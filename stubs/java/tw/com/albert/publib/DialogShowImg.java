/*
 * Stands in for the maker's shared library (publib): DialogShowImg, an enlarged image view.
 */
package tw.com.albert.publib;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows the image enlarged over the background drawable bgResId. A tap closes it.
 */
public class DialogShowImg {
    private final AlertDialog imgDialog;

    public DialogShowImg(Context context, Drawable img, int bgResId) {
        int side = Math.round(0.7f * Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels));
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setBackgroundResource(bgResId);
        iv.setImageDrawable(img);
        // The dialog stretches its custom view, so the fixed-size image sits in a frame.
        FrameLayout frame = new FrameLayout(context);
        frame.addView(iv, new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
        imgDialog = new AlertDialog.Builder(context).setView(frame).create();
        iv.setOnClickListener(v -> imgDialog.dismiss());
    }

    public void show() {
        imgDialog.show();
    }
}
