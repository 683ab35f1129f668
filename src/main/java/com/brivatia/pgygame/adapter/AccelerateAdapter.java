/*
 * Binds accelerated-game records into list rows. Each row shows the game icon, the title, the
 * first network label and an accelerate button. The button's look depends on whether the global
 * AccelerateManager reports acceleration for this row's game. convert fills each row. Taps on the
 * action area go through the base adapter's child-click dispatch. The delete icon closes the row's
 * swipe menu and passes the record to deleteListener.
 */
package com.brivatia.pgygame.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import app.common.core.callback.ItemCallback;
import com.brivatia.pgygame.util.ListUtils;
import app.common.core.util.AccelerateManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.AccelerateGameRecord;
import com.brivatia.pgygame.recycleview.ImageViewHolder;
import com.brivatia.pgygame.widget.RecyclerSwipeMenuLayout;

import java.util.List;

public class AccelerateAdapter extends BaseQuickAdapter<AccelerateGameRecord, ImageViewHolder> {

    /*删除监听*/
    public ItemCallback<AccelerateGameRecord> deleteListener;

    public AccelerateAdapter(int layoutResId, @Nullable List<AccelerateGameRecord> data) {
        super(layoutResId, data);
    }

    public void setDeleteListener(ItemCallback<AccelerateGameRecord> listener) {
        this.deleteListener = listener;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@Nullable ImageViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public void convert(ImageViewHolder helper, AccelerateGameRecord item) {
        // Binding is skipped when the data list is empty, the holder is null, or the record has no
        // game info. A recycled row skipped this way keeps whatever content it last displayed.
        if (ListUtils.isEmpty(mData) || helper == null || item.getGame_info() == null) {
            return;
        }
        /*游戏图标*/
        if (item.getGame_info().getExtparams() == null) {
            helper.setBackgroundRes(R.id.iv_game_icon, R.drawable.icon_default_album);
        } else {
            helper.setRectImageBitmap(R.id.iv_game_icon, item.getGame_info().getExtparams().getIcon());
        }
        /*游戏名称*/
        helper.setText(R.id.tv_game_name, item.getGame_info().getTitle());
        /*游戏网络线路*/
        if (item.getGame_info().getLabel().length < 1) {
            helper.setText(R.id.tv_accelerate_server, "");
        } else {
            helper.setText(R.id.tv_accelerate_server, item.getGame_info().getLabel()[0]);
        }
        /*游戏加速状态判断*/
        if (AccelerateManager.getInstance().isAccelerating()) {
            // The current game is null-checked before the ids are compared with ==. For example,
            // with current game id 12, a row with id 12 is highlighted and a row with id 15 shows
            // "speed up".
            if (AccelerateManager.getInstance().getCurrentGame() != null && item.getGameid() == AccelerateManager.getInstance().getCurrentGame().getGameid()) {
                helper.getView(R.id.ll_accelerate_action).setBackground(mContext.getResources().getDrawable(R.drawable.bg_gradient_button_light));
                helper.getView(R.id.iv_accelerate_icon).setBackground(mContext.getResources().getDrawable(R.drawable.accelerate));
                helper.setTextColor(R.id.tv_accelerate_state, mContext.getResources().getColor(R.color.white));
                helper.setText(R.id.tv_accelerate_state, R.string.accelerate_ing);
            } else {
                helper.getView(R.id.ll_accelerate_action).setBackground(mContext.getResources().getDrawable(R.drawable.shape_online_text));
                helper.getView(R.id.iv_accelerate_icon).setBackground(mContext.getResources().getDrawable(R.drawable.accelerate_highlight));
                helper.setTextColor(R.id.tv_accelerate_state, mContext.getResources().getColor(R.color.text_color_3F));
                helper.setText(R.id.tv_accelerate_state, R.string.speed_up);
            }
        } else {
            helper.getView(R.id.ll_accelerate_action).setBackground(mContext.getResources().getDrawable(R.drawable.shape_online_text));
            helper.getView(R.id.iv_accelerate_icon).setBackground(mContext.getResources().getDrawable(R.drawable.accelerate_highlight));
            helper.setTextColor(R.id.tv_accelerate_state, mContext.getResources().getColor(R.color.text_color_3F));
            helper.setText(R.id.tv_accelerate_state, R.string.speed_up);
        }
        // The action area is registered with the base adapter's child-click dispatch, so the
        // hosting screen handles the tap through its item-child click listener.
        helper.addOnClickListener(R.id.ll_accelerate_action);
        // The delete handler captures this holder and item. Rebinding the view replaces it with a
        // handler for the new item.
        helper.getView(R.id.iv_delete).setOnClickListener(view -> onDeleteClick(helper, item, view));
    }

    /**
     * The swipe menu is closed first so the row is not left open, and only then is the listener
     * notified.
     */
    private void onDeleteClick(ImageViewHolder helper, AccelerateGameRecord item, View view) {
        RecyclerSwipeMenuLayout swipeMenu = helper.getView(R.id.es);
        swipeMenu.closeMenu();
        if (deleteListener != null) {
            deleteListener.onItem(item);
        }
    }
}
