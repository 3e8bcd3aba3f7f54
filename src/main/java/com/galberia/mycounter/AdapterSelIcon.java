/*
 * Lays out a flat list of icon ids four to a row for picking one, and reports the tapped icon's id
 * through OnIconClick. At bind time each of the four cells stores its icon id as its view tag, and
 * one shared click listener reads that tag back.
 */
package com.galberia.mycounter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tw.com.albert.publib.PubTool;

/**
 * 選擇 icon 頁面的 adapter，每一列顯示 4 個 icon
 */
public class AdapterSelIcon extends RecyclerView.Adapter<AdapterSelIcon.MyViewHolder> {

    private Context context;
    private List<Integer> listIconId;  // icon resource id list
    private OnIconClick mOnIconClick;   // 子元件被點擊時的 callback

    // constructor
    AdapterSelIcon(Context context, List<Integer> listIconId, OnIconClick mOnIconClick) {
        this.context = context;
        this.listIconId = listIconId;
        this.mOnIconClick = mOnIconClick;
    }

    @Override
    public int getItemCount() {
        // Ceiling of size/4: 10 icons give 2 full rows plus 1 partial row, so 3; 8 icons give 2; 0
        // give 0.
        return (listIconId.size() / 4) + (listIconId.size() % 4 > 0 ? 1 : 0);
    }

    @Override
    public AdapterSelIcon.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 用 LayoutInflater 把客製化 xml 載入
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sel_icon_each, parent, false);
        // 回傳這個 view
        return new MyViewHolder(view, mOnIconClick);
    }

    @Override
    public void onBindViewHolder(AdapterSelIcon.MyViewHolder myViewHolder, int position) {
        // Row 2, for example, covers list indices 8 to 11.
        int startPositionInList = position * 4;
        setIcon(startPositionInList, myViewHolder.iv0);
        setIcon(startPositionInList + 1, myViewHolder.iv1);
        setIcon(startPositionInList + 2, myViewHolder.iv2);
        setIcon(startPositionInList + 3, myViewHolder.iv3);
    }

    private void setIcon(int indexInList, ImageView imageView) {
        // Cells past the end, e.g. indices 10 and 11 of a 10-icon list, become GONE with a null
        // tag, so the last row shows only real icons.
        if (indexInList < listIconId.size()) {
            // 有值
            imageView.setVisibility(View.VISIBLE);
            int iconId = listIconId.get(indexInList);
            // The click listener reads this tag back as the icon id, so every visible cell must
            // have it set.
            imageView.setTag(iconId);
            Tool.MyIcon myIcon = Tool.getIcon(context.getResources(), iconId,
                    imageView.getLayoutParams().width,
                    imageView.getLayoutParams().height);
            imageView.setImageDrawable(myIcon.mainImg);
            imageView.setBackgroundResource(myIcon.bgResId);
        } else {
            // 沒值
            imageView.setVisibility(View.GONE);
            imageView.setTag(null);
        }
    }

    //
    static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv0, iv1, iv2, iv3; // 顯示在畫面上的 icon
        OnIconClick onIconClick;

        MyViewHolder(View itemView, OnIconClick onIconClick) {
            super(itemView);
            this.onIconClick = onIconClick;

            iv0 = itemView.findViewById(R.id.sel_icon_each_iv_0);
            iv1 = itemView.findViewById(R.id.sel_icon_each_iv_1);
            iv2 = itemView.findViewById(R.id.sel_icon_each_iv_2);
            iv3 = itemView.findViewById(R.id.sel_icon_each_iv_3);

            // One listener serves all four cells; the cast reads the id that setIcon stored.
            View.OnClickListener onClickListener = v -> {
                if (this.onIconClick != null) {
                    // 當按下的時候，去觸發 icon id
                    this.onIconClick.onIconClick((int) v.getTag());
                }
            };

            iv0.setOnClickListener(onClickListener);
            iv1.setOnClickListener(onClickListener);
            iv2.setOnClickListener(onClickListener);
            iv3.setOnClickListener(onClickListener);

            // IconSel 放大動畫
            View.OnTouchListener iconScaleTouchListener = PubTool.createScaleAnimationTouchListener(0.9f, 0.9f);
            iv0.setOnTouchListener(iconScaleTouchListener);
            iv1.setOnTouchListener(iconScaleTouchListener);
            iv2.setOnTouchListener(iconScaleTouchListener);
            iv3.setOnTouchListener(iconScaleTouchListener);
        }
    }

    // do something on icon click
    static public interface OnIconClick {
        void onIconClick(int iconId);
    }

}
