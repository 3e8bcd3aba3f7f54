/*
 * A full-screen dialog for picking an icon. onCreate builds a list of icon ids from Tool's
 * complete icon info list, sorts it, keeps only entries marked isVisibleRegion, and shows them in
 * a vertical RecyclerView through AdapterSelIcon. A radio button labelled with rbString stands for
 * the choice -1. Optional previews of a default icon and a current icon are drawn at their
 * ImageViews' sizes. List taps, the radio button, the close icon and the choose-my button all end
 * by dismissing the dialog. The view fields stay null until onCreate runs when the dialog is first
 * shown.
 */
package com.galberia.mycounter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tw.com.albert.publib.DialogShowImg;
import tw.com.albert.publib.PubTool;

public class DialogSelIcon extends Dialog {
    private Context context = null;
    /**
     * Incoming selection; -1 means the radio-button choice is the current one.
     */
    private int icon = -1;
    private boolean showDefaultIcon = false, showCurrentIcon = false;
    /**
     * Ids passed to Tool.getIcon, read only when the matching show flag is true.
     */
    private int showDefaultIconId = -1, showCurrentIconId = -1;
    private ViewGroup vg = null;
    private RadioButton rb = null;
    private String rbString = ""; // RadioButton 顯示的文字
    private RecyclerView rv = null;
    private Button btnChooseMy = null;
    private AdapterSelIcon adapter = null;
    /**
     * Filled by setListIconIdContent before the adapter is built.
     */
    private List<Integer> listIconId = new ArrayList<>();
    private ImageView ivDefaultIcon,ivCurrentIcon;
    private View vCurrentIconUnderLine;
    private ImageView ivClose;


    /**
     * Only stores the arguments. The views are looked up later in onCreate, so nothing here can
     * touch them.
     */
    public DialogSelIcon(@NonNull Activity context, int icon, String rbString,
                         boolean showDefaultIcon, int showDefaultIconId,
                         boolean showCurrentIcon, int showCurrentIconId) {
        super(context);
        setOwnerActivity(context);
        this.context = context;
        this.showDefaultIcon = showDefaultIcon;
        this.showDefaultIconId = showDefaultIconId;
        this.showCurrentIcon = showCurrentIcon;
        this.showCurrentIconId = showCurrentIconId;
        this.icon = icon;
        this.rbString = rbString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sel_icon);
        // 寬度和高度設為 MATCH_PARENT, 彈出窗體才會是滿的
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        // Sets up the ad frame, passing the stored no-ad deadline read from DataAccess.
        PubTool.setAD(context, findViewById(R.id.dialog_sel_icon_fl_adView), DataAccess.getNoAdDeadline(context), true);

        vg = findViewById(R.id.dialog_sel_icon_fl);
        ivDefaultIcon = findViewById(R.id.dialog_sel_icon_iv_default_icon);
        ivCurrentIcon = findViewById(R.id.dialog_sel_icon_iv_current_icon);
        vCurrentIconUnderLine = findViewById(R.id.dialog_sel_icon_v_current_icon_under_line);
        rb = findViewById(R.id.dialog_sel_icon_rb);
        rv = findViewById(R.id.dialog_sel_icon_rv);
        ivClose = findViewById(R.id.dialog_sel_icon_iv_close);
        btnChooseMy = findViewById(R.id.dialog_sel_icon_btn_choose_my);

        // 設定 rv 顯示的內容
        setListIconIdContent();
        // 設定 rv 相關
        adapter = new AdapterSelIcon(context, listIconId, iconId -> onClick(iconId));
        // The list was filled just above. Tapping an item routes that item's id to onClick.
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(context));

        // 設定 rb
        rb.setText(this.rbString);
        // Checked only when the incoming icon is -1; for example, icon 5 leaves it unchecked. This
        // runs before the listener is attached, so the initial check does not call onClick and
        // close the dialog.
        rb.setChecked(this.icon == -1);
        rb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only the change to checked counts, and it reports -1 as the chosen id.
            if(isChecked) onClick(-1);
        });

        // 設定 showDefaultIcon
        if(this.showDefaultIcon) {
            ivDefaultIcon.setVisibility(View.VISIBLE);
            // Renders the icon at the ImageView's layout width and height. The result supplies
            // both a foreground drawable and a background resource.
            Tool.MyIcon myIcon = Tool.getIcon(
                    context.getResources(), this.showDefaultIconId,
                    ivDefaultIcon.getLayoutParams().width,
                    ivDefaultIcon.getLayoutParams().height);
            ivDefaultIcon.setImageDrawable(myIcon.mainImg);
            ivDefaultIcon.setBackgroundResource(myIcon.bgResId);
        } else {
            ivDefaultIcon.setVisibility(View.GONE);
        }

        // 設定 showCurrentIcon
        if(this.showCurrentIcon) {
            ivCurrentIcon.setVisibility(View.VISIBLE);
            // The underline is shown and hidden together with the current icon.
            vCurrentIconUnderLine.setVisibility(View.VISIBLE);
            Tool.MyIcon myIcon = Tool.getIcon(
                    context.getResources(), this.showCurrentIconId,
                    ivCurrentIcon.getLayoutParams().width,
                    ivCurrentIcon.getLayoutParams().height);
            ivCurrentIcon.setImageDrawable(myIcon.mainImg);
            ivCurrentIcon.setBackgroundResource(myIcon.bgResId);
            ivCurrentIcon.setOnTouchListener(
                    PubTool.createScaleAnimationTouchListener(0.9f, 0.9f));
            ivCurrentIcon.setOnClickListener(view -> {
                // On tap, re-renders the current icon with -1 for both sizes instead of the
                // preview's size, and shows it in a DialogShowImg.
                Tool.MyIcon myIcon2 = Tool.getIcon(
                        context.getResources(), this.showCurrentIconId,
                        -1, -1);
                new DialogShowImg(context, myIcon2.mainImg, myIcon2.bgResId).show();
            });
        } else {
            ivCurrentIcon.setVisibility(View.GONE);
            vCurrentIconUnderLine.setVisibility(View.GONE);
        }

        // ivClose
        ivClose.setOnClickListener(view -> dismiss());

        // btnChooseMy
        btnChooseMy.setOnClickListener(view -> onClickChooseMy());
    }

    /**
     * Shared handler: list items pass their own id and the radio button passes -1. As shown, it
     * closes the dialog.
     */
    public void onClick(int iconId) {
        dismiss();
    }

    /**
     * Handler for the choose-my button; it closes the dialog.
     */
    public void onClickChooseMy() {
        dismiss();
    }

    /**
     * Sorts the full info list in place, then keeps the ids whose isVisibleRegion is true, in
     * sorted order. For example, sorted entries A (visible), B (hidden), C (visible) give
     * [A.iconId, C.iconId].
     */
    private void setListIconIdContent() {
        List<IconOtherInfo> completeIconOtherInfoList = Tool.getCompleteIconOtherInfoList(context);
        Tool.sortIconOtherInfoList(completeIconOtherInfoList);
        // Clearing first keeps a repeated call from appending the same ids twice.
        listIconId.clear();
        for(IconOtherInfo each : completeIconOtherInfoList) {
            if (each.isVisibleRegion) listIconId.add(each.iconId);
        }
    }
}
