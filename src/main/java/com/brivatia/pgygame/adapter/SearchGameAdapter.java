/*
 * Binds search results: each Game gets an icon, a title, a type label and an action label, with
 * both labels chosen by whether getGameType() is 1 (online) or any other value (accelerated). Only
 * games whose type isn't 1 show the server label and accelerate icon. The action area is
 * registered as a child click for the host to handle.
 */
package com.brivatia.pgygame.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.Game;
import com.brivatia.pgygame.recycleview.ImageViewHolder;

import java.util.List;

public class SearchGameAdapter extends BaseQuickAdapter<Game, ImageViewHolder> {

    public SearchGameAdapter(int layoutResId, @Nullable List<Game> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(ImageViewHolder helper, Game item) {
        // Both the extparams object and its icon string are checked, so a missing object or a null
        // or empty icon falls back to the default album drawable.
        if (item.getExtparams() != null && !TextUtils.isEmpty(item.getExtparams().getIcon())) {
            helper.setRectImageBitmap(R.id.iv_game_icon, item.getExtparams().getIcon());
        } else {
            helper.setImageResource(R.id.iv_game_icon, R.drawable.icon_default_album);
        }
        helper.setText(R.id.tv_game_name, item.getTitle());
        helper.setText(R.id.tv_game_type, item.getGameType() == 1 ? mContext.getResources().getString(R.string.online_game) : mContext.getResources().getString(R.string.accelerate_game));
        if (item.getGameType() == 1) {
            helper.getView(R.id.tv_server).setVisibility(View.GONE);
            helper.getView(R.id.iv_accelerate_game_icon).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_server).setVisibility(View.VISIBLE);
            helper.getView(R.id.iv_accelerate_game_icon).setVisibility(View.VISIBLE);
            helper.setBackgroundRes(R.id.iv_accelerate_game_icon, R.drawable.accelerate);
            // Only the first label is shown. An empty string is set when there is none, so a
            // recycled row doesn't keep a previous game's server text.
            if (item.getLabel() != null && item.getLabel().length > 0) {
                helper.setText(R.id.tv_server, item.getLabel()[0]);
            } else {
                helper.setText(R.id.tv_server, "");
            }
        }

        helper.setText(R.id.tv_search_game_game_action, item.getGameType() == 1 ? mContext.getResources().getString(R.string.online) : mContext.getResources().getString(R.string.speed_up));
        helper.addOnClickListener(R.id.ll_search_game_accelerate_action);
    }
}
