/*
 * A RecyclerView adapter lists counter types and lets the user reorder or delete them. updateData
 * fills typeList, and onBindViewHolder binds one row per item. Moving a row up or down rewrites
 * every item's sort index, saves the whole list and animates the swap of the two row views.
 * Deleting a row first asks for confirmation. Both paths end in the overridable onNeedUpdate hook,
 * and taps go to onItemClick.
 */
package com.galberia.mycounter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.galberia.mycounter.dao.DaoDataAccess;
import com.galberia.mycounter.dao.DaoType;

import java.util.ArrayList;
import java.util.List;

import tw.com.albert.publib.PubTool;

public class AdapterTypeList extends RecyclerView.Adapter<AdapterTypeList.ViewHolder> {
    /**
     * Backing list for the rows. It gives the display order, the up/down handlers reorder it in
     * place, and saveAllSort writes that order back.
     */
    final List<DaoType> typeList = new ArrayList<>();
    Context context;
    /**
     * A single static touch listener is shared by every row and gives the 0.98 press-scale effect.
     */
    private static final View.OnTouchListener _touch = PubTool.createScaleAnimationTouchListener(0.98F, 0.98F);

    public AdapterTypeList(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list contents without any notify call, so the caller has to refresh the
     * RecyclerView afterwards.
     */
    public void updateData(List<DaoType> datas) {
        typeList.clear();
        typeList.addAll(datas);
    }

    @Override
    public AdapterTypeList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.type_each, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // The tag is the class name plus "_" plus the position, so the up/down handlers can
            // find neighbouring rows through the parent's findViewWithTag.
            holder.view.setTag(AdapterTypeList.class.toString() + "_" + position);
            DaoType type = typeList.get(position);
            holder.tvName.setText(PubTool.GetEmptyStrIfNullOrOri(type.getName()));
            // Hiding the up arrow on the first row and the down arrow on the last keeps position -
            // 1 and position + 1 inside the list in the handlers below.
            holder.ivUp.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.ivDown.setVisibility(position == typeList.size() - 1 ? View.GONE : View.VISIBLE);

            //點擊縮放動畫
            holder.view.setOnTouchListener(_touch);

            holder.view.setOnClickListener(view -> {
                onItemClick(type);
            });

            // Only the dialog's positive button deletes the type, shows a toast and calls
            // onNeedUpdate; cancel does nothing.
            holder.ivDelete.setOnClickListener(view -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(" ");
                builder.setIcon(R.drawable.publib_ic_warn);
                builder.setMessage(context.getResources().getString(R.string.really_delete)
                        + PubTool.getColon() + type.getName() + "？\n" + context.getResources().getString(R.string.my_counter_all_data_assigned_here___));
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    DaoDataAccess.deleteDaoType(type);
                    Toast.makeText(context, context.getResources().getString(R.string.data_deleted), Toast.LENGTH_SHORT).show();
                    onNeedUpdate();
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            });

            // Moves this item up one place. For [A, B, C] with B at position 1, remove gives [A,
            // C], inserting at 0 gives [B, A, C], and saveAllSort writes sorts 0, 1, 2.
            holder.ivUp.setOnClickListener(view -> {
                typeList.remove(position);
                typeList.add(position - 1, type);
                saveAllSort();

                View currentView = ((View) holder.view.getParent()).findViewWithTag(AdapterTypeList.class.toString() + "_" + position);
                View willReplaceView = ((View) holder.view.getParent()).findViewWithTag(AdapterTypeList.class.toString() + "_" + (position - 1));
                // The swap is animated only when both row views are attached. Otherwise the
                // refresh is posted. Either way onNeedUpdate runs after the new order has been
                // saved.
                if (currentView != null && willReplaceView != null) {
                    PubTool.startTranslateAnimationSwitch(willReplaceView, currentView, () -> {
                        onNeedUpdate();
                    });
                } else {
                    view.post(() -> {
                        onNeedUpdate();
                    });
                }
            });

            // Mirrors the up handler. The item moves to position + 1, and the animation pairs this
            // row with the row tagged position + 1.
            holder.ivDown.setOnClickListener(view -> {
                typeList.remove(position);
                typeList.add(position + 1, type);
                saveAllSort();

                View currentView = ((View) holder.view.getParent()).findViewWithTag(AdapterTypeList.class.toString() + "_" + (position + 1));
                View willReplaceView = ((View) holder.view.getParent()).findViewWithTag(AdapterTypeList.class.toString() + "_" + (position));
                if (currentView != null && willReplaceView != null) {
                    PubTool.startTranslateAnimationSwitch(willReplaceView, currentView, () -> {
                        onNeedUpdate();
                    });
                } else {
                    view.post(() -> {
                        onNeedUpdate();
                    });
                }
            });
        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
        }
    }

    @Override
    public long getItemId(int position) {
        // Returns the stored type id rather than the position, so an item keeps its id after
        // reordering.
        return typeList.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return typeList.size();
    }


    /**
     * Holds the row's up, down, delete and name views, looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final ImageView ivUp;
        public final ImageView ivDown;
        public final ImageView ivDelete;
        public final TextView tvName;

        public ViewHolder(View view) {
            super(view);
            this.view = view;

            ivUp = view.findViewById(R.id.type_each_iv_up);
            ivDown = view.findViewById(R.id.type_each_iv_down);
            ivDelete = view.findViewById(R.id.type_each_iv_delete);
            tvName = view.findViewById(R.id.type_each_tv_name);
        }
    }

    /**
     * Receives the tapped type. It is empty here, so subclasses supply the behaviour.
     */
    protected void onItemClick(DaoType type) {

    }

    /**
     * Called after a delete or a move. It is empty here, so a subclass has to reload and redraw
     * for changes to appear.
     */
    protected void onNeedUpdate() {

    }

    /**
     * Sets each item's sort to its list index, then saves the whole list with one update call.
     */
    private void saveAllSort() {
        for (int i = 0; i < typeList.size(); i++) {
            typeList.get(i).setSort(i);
        }
        DaoDataAccess.updateDaoType(typeList);
    }
}
