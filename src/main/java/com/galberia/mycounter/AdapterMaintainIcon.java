/*
 * Binds a list of icon ids to rows for maintaining an icon set, in two modes chosen by
 * isShowRegion. One mode shows up/down and remove buttons, with remove hidden when only one row
 * remains; the other shows only an add button. Icons with id 10000 or more also get delete and
 * edit buttons. The holder keeps the position and icon id from its last bind and reports every
 * button press to one OnClick as (position, iconId, code), where the code is the button's tag.
 * Move and remove animate first and report when the animation ends; the adapter never changes
 * listIconId itself.
 */
package com.galberia.mycounter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.albert.publib.DialogShowImg;
import tw.com.albert.publib.PubTool;

public class AdapterMaintainIcon extends RecyclerView.Adapter<AdapterMaintainIcon.MyViewHolder> {

    private boolean isShowRegion;   // 是否需要顯示區域
    private List<Integer> listIconId;  // icon resource id list
    private OnClick mOnClick;   // 子元件被點擊時的 callback
    private Context context;

    // constructor
    AdapterMaintainIcon(Context context, List<Integer> listIconId, boolean isShowRegion, OnClick mOnClick) {
        this.context = context;
        this.listIconId = listIconId;
        this.isShowRegion = isShowRegion;
        this.mOnClick = mOnClick;
    }

    @Override
    public int getItemCount() {
        return listIconId.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 用 LayoutInflater 把客製化 xml 載入
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.maintain_icon_each, parent, false);
        // 回傳這個 view
        return new MyViewHolder(context, view, mOnClick);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position/*點選的位置只有這裡知道*/) {
        // Position and icon id are stored on the holder because its listeners, set once in the
        // constructor, read them at click time.
        myViewHolder.position = position;
        // The "row:N" tag lets an up/down click find its neighbour row; e.g. row 2 moving up looks
        // for "row:1".
        myViewHolder.itemView.setTag("row:" + position);
        final int iconId = listIconId.get(position);
        myViewHolder.iconId = iconId;
        Tool.MyIcon myIcon = Tool.getIcon(context.getResources(), iconId,
                myViewHolder.ivIcon.getLayoutParams().width,
                myViewHolder.ivIcon.getLayoutParams().height);
        myViewHolder.ivIcon.setImageDrawable(myIcon.mainImg);
        myViewHolder.ivIcon.setBackgroundResource(myIcon.bgResId);

        if (isShowRegion) {
            // INVISIBLE keeps the layout space: the first row has no up button and the last row
            // has no down button.
            if (position == 0) {
                //顯示自己的--->[自己是 first]
                myViewHolder.ivUp.setVisibility(View.INVISIBLE);
            } else {
                myViewHolder.ivUp.setVisibility(View.VISIBLE);
            }
            if (position == listIconId.size() - 1) {
                // 顯示自己的--->[自己是 last]
                myViewHolder.ivDown.setVisibility(View.INVISIBLE);
            } else {
                myViewHolder.ivDown.setVisibility(View.VISIBLE);
            }
        } else {
            myViewHolder.ivUp.setVisibility(View.GONE);
            myViewHolder.ivDown.setVisibility(View.GONE);
        }

        if (isShowRegion) {
            // Remove is hidden when one or zero icons remain, so this list never offers removing
            // the last icon.
            if (getItemCount() <= 1) {
                // 已經是最後一個，不可以再刪除了
                myViewHolder.ivRemove.setVisibility(View.GONE);
            } else {
                myViewHolder.ivRemove.setVisibility(View.VISIBLE);
            }
            myViewHolder.ivAdd.setVisibility(View.GONE);
        } else {
            myViewHolder.ivRemove.setVisibility(View.GONE);
            myViewHolder.ivAdd.setVisibility(View.VISIBLE);
        }
        // Ids of 10000 and above get delete and edit; lower ids get neither.
        if (iconId >= 10000) {
            // 是自訂的 icon
            myViewHolder.ivDelete.setVisibility(View.VISIBLE);
            myViewHolder.ivEdit.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.ivDelete.setVisibility(View.GONE);
            myViewHolder.ivEdit.setVisibility(View.GONE);
        }

        // 放大按鈕 + 觸碰效果
        myViewHolder.ivIcon.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.9f, 0.9f));
        // 單擊的時候，彈出大小較大的圖
        myViewHolder.ivIcon.setOnClickListener(v -> {
            // Passing -1, -1 asks getIcon for its default size instead of the thumbnail's layout
            // size.
            Tool.MyIcon icon = Tool.getIcon(context.getResources(), iconId,
                    // 給定 -1 代表使用軟體預設大小
                    -1, -1);
            new DialogShowImg(context, icon.mainImg, icon.bgResId).show();
        });
    }

    //
    static class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Stays -1 until the first bind, as does position.
         */
        int iconId = -1; // 這個值代表 icon id。
        int position = -1;
        ImageView ivIcon, ivEdit, ivDelete, ivUp, ivDown, ivAdd, ivRemove; // 顯示在畫面上的 icon
        OnClick onClick;
        Context context;

        MyViewHolder(Context context, View itemView, OnClick onClick) {
            super(itemView);
            this.context = context;
            this.onClick = onClick;
            ivIcon = itemView.findViewById(R.id.maintain_icon_each_iv_icon);
            ivEdit = itemView.findViewById(R.id.maintain_icon_each_iv_edit);
            ivDelete = itemView.findViewById(R.id.maintain_icon_each_iv_delete);
            ivUp = itemView.findViewById(R.id.maintain_icon_each_iv_up);
            ivDown = itemView.findViewById(R.id.maintain_icon_each_iv_down);
            ivAdd = itemView.findViewById(R.id.maintain_icon_each_iv_add);
            ivRemove = itemView.findViewById(R.id.maintain_icon_each_iv_remove);

            // These tags are the codes passed as whichOptionClicked: 1 up, 2 down, 3 add, 4
            // remove, 5 delete, 6 edit.
            ivUp.setTag(1);
            ivDown.setTag(2);
            ivAdd.setTag(3);
            ivRemove.setTag(4);
            ivDelete.setTag(5);
            ivEdit.setTag(6);

            ivUp.setOnClickListener(v -> {
                // 如果按的是 up or down 鍵，那麼很明顯的就是進入換位置的機制，所以動畫就會互換位置，讓使用者觀察到自己現在的正在操作物件
                // 被換到第幾個位置。如果剛好被換到畫面之外，那麼就用移動的方式讓使用者觀察到這個物件
                // 被移動到第幾個位置。

                // 移動自己
                Tool.startTranslateAnimationV(itemView, v == ivUp/*是否往上移動*/, () -> {
                    if (this.onClick != null) {
                        this.onClick.onClick(position, iconId, (int) v.getTag());
                    }
                });

                //移動目標物件
                View rootView = itemView.getRootView();
                // The neighbour is searched by tag across the whole window; when it is null, only
                // this row moves.
                View targetView = rootView.findViewWithTag("row:" + (position + (v == ivUp ? -1 : 1)));
                if (targetView != null) {
                    Tool.startTranslateAnimationV(targetView, v != ivUp, null);
                }
            });

            ivDown.setOnClickListener(v -> {

                // 移動自己
                Tool.startTranslateAnimationV(itemView, v == ivUp/*是否往上移動*/, () -> {
                    if (this.onClick != null) {
                        this.onClick.onClick(position, iconId, (int) v.getTag());
                    }
                });

                //移動目標物件
                View rootView = itemView.getRootView();
                View targetView = rootView.findViewWithTag("row:" + (position + (v == ivUp ? -1 : 1)));
                if (targetView != null) {
                    Tool.startTranslateAnimationV(targetView, v != ivUp, null);
                }
            });

            ivAdd.setOnClickListener(v -> {

                // 主動觸發父類別的事件，讓父類別知道父類別現在需要做事情
                if (this.onClick != null) {
                    this.onClick.onClick(position, iconId, (int) v.getTag());
                }
            });

            ivRemove.setOnClickListener(v -> {

                View target = itemView;

                // 先做移出動畫，結束後再觸發父類別的事件
                Tool.startTranslateAnimationH(target, false, () -> {

                    // 主動觸發父類別的事件，讓父類別知道父類別現在需要做事情
                    if (this.onClick != null) {
                        this.onClick.onClick(position, iconId, (int) v.getTag());
                    }
                });
            });

            ivDelete.setOnClickListener(v -> {
                // 主動觸發父類別的事件，讓父類別知道父類別現在需要做事情
                if (this.onClick != null) {
                    this.onClick.onClick(position, iconId, (int) v.getTag());
                }
            });

            ivEdit.setOnClickListener(v -> {
                // 主動觸發父類別的事件，讓父類別知道父類別現在需要做事情
                if (this.onClick != null) {
                    this.onClick.onClick(position, iconId, (int) v.getTag());
                }
            });
        }
    }


    static public interface OnClick {
        /**
         * whichOptionClicked is the tag code of the pressed button, from 1 to 6.
         */
        void onClick(int position, int iconId, int whichOptionClicked);
    }

}
