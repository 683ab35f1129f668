/*
 * Binds Game entries into rows of an accelerate list, using the same accelerate-state styling as
 * the record list but different view ids. findPositionByGameId lets callers locate a game's row,
 * for example to refresh it after acceleration starts or stops.
 */
package com.brivatia.pgygame.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.common.core.util.AccelerateManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.Game;
import com.brivatia.pgygame.recycleview.ImageViewHolder;

import java.util.List;

public class AccelerateGameAdapter extends BaseQuickAdapter<Game, ImageViewHolder> {

    public AccelerateGameAdapter(int layoutResId, @Nullable List<Game> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(ImageViewHolder helper, Game item) {
        // A missing extparams and an empty icon string both fall back to the default drawable, set
        // as the image.
        if (item.getExtparams() == null || TextUtils.isEmpty(item.getExtparams().getIcon())) {
            helper.setImageResource(R.id.iv_accelerate_game_icon, R.drawable.icon_default_album);
        } else {
            helper.setRectImageBitmap(R.id.iv_accelerate_game_icon, item.getExtparams().getIcon());
        }
        helper.setText(R.id.tv_accelerate_game_name, item.getTitle());
        // A null or empty label array sets the server text to an empty string. Otherwise only the
        // first label is shown.
        if (item.getLabel() == null || item.getLabel().length <= 0) {
            helper.setText(R.id.tv_accelerate_game_server, "");
        } else {
            helper.setText(R.id.tv_accelerate_game_server, item.getLabel()[0]);
        }
        // The row is highlighted only when acceleration is on and the current game's id matches
        // this item's id. Each branch sets all four view properties, so recycled rows never keep
        // the other state's look.
        if (AccelerateManager.getInstance().isAccelerating()) {
            if (AccelerateManager.getInstance().getCurrentGame() != null && item.getGameid() == AccelerateManager.getInstance().getCurrentGame().getGameid()) {
                helper.getView(R.id.ll_accelerate_action).setBackground(mContext.getResources().getDrawable(R.drawable.bg_gradient_button_light));
                helper.getView(R.id.img_accelerate_desc).setBackground(mContext.getResources().getDrawable(R.drawable.accelerate));
                helper.setTextColor(R.id.tv_accelerate_desc, mContext.getResources().getColor(R.color.white));
                helper.setText(R.id.tv_accelerate_desc, R.string.accelerate_ing);
            } else {
                helper.getView(R.id.ll_accelerate_action).setBackground(mContext.getResources().getDrawable(R.drawable.shape_online_text));
                helper.getView(R.id.img_accelerate_desc).setBackground(mContext.getResources().getDrawable(R.drawable.accelerate_highlight));
                helper.setTextColor(R.id.tv_accelerate_desc, mContext.getResources().getColor(R.color.text_color_3F));
                helper.setText(R.id.tv_accelerate_desc, R.string.speed_up);
            }
        } else {
            helper.getView(R.id.ll_accelerate_action).setBackground(mContext.getResources().getDrawable(R.drawable.shape_online_text));
            helper.getView(R.id.img_accelerate_desc).setBackground(mContext.getResources().getDrawable(R.drawable.accelerate_highlight));
            helper.setTextColor(R.id.tv_accelerate_desc, mContext.getResources().getColor(R.color.text_color_3F));
            helper.setText(R.id.tv_accelerate_desc, R.string.speed_up);
        }
        // Taps on the action area reach the host through the base adapter's child-click listener.
        helper.addOnClickListener(R.id.ll_accelerate_action);
    }

    /**
     * Scans linearly and returns the first index whose game id matches. With no match, or an empty
     * list, it returns 0, so a miss looks the same as a match on the first row. For example, with
     * ids [5, 9, 7], a query for 7 returns 2 and a query for 3 returns 0.
     */
    public int findPositionByGameId(int gameId) {
        int findPosition = 0;
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getGameid() == gameId) {
                findPosition = i;
                break;
            }
        }
        return findPosition;
    }

}
