/*
 * Binds Game entries into cards showing the title and logo. An optional game icon and a subtitle
 * row come from extparams, and one or two labels come from the label array.
 */
package com.brivatia.pgygame.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.Game;
import com.brivatia.pgygame.recycleview.ImageViewHolder;

import java.util.List;

public class GameAdapter extends BaseQuickAdapter<Game, ImageViewHolder> {

    public GameAdapter(int layoutResId, @Nullable List<Game> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(ImageViewHolder helper, Game item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setNormalImageBitmap(R.id.iv_logo, item.getImg());
        Game.Extparams extparams = item.getExtparams();
        // Without extparams, both optional parts are hidden. setGone with false hides a view and
        // with true shows it.
        if (extparams == null) {
            helper.setGone(R.id.ll_subtitle, false);
            helper.setGone(R.id.iv_game, false);
        } else {
            String subtitle = extparams.getSubtitle();
            String subicon = extparams.getSubicon();
            String icon = extparams.getIcon();
            if (TextUtils.isEmpty(icon)) {
                helper.setGone(R.id.iv_game, false);
            } else {
                helper.setGone(R.id.iv_game, true);
                helper.setNormalImageBitmap(R.id.iv_game, icon);
            }
            // The subtitle row is shown only when the subtitle text is non-empty. The subicon is
            // then loaded even if its own URL is empty.
            if (TextUtils.isEmpty(subtitle)) {
                helper.setGone(R.id.ll_subtitle, false);
            } else {
                helper.setGone(R.id.ll_subtitle, true);
                helper.setNormalImageBitmap(R.id.iv_subicon, subicon);
                helper.setText(R.id.tv_subtitle, subtitle);
            }
        }

        String[] labels = item.getLabel();
        // When there are no labels, the method returns early and leaves both label views as they
        // were.
        if (labels == null || labels.length == 0) {
            return;
        }
        helper.setText(R.id.game_left, labels[0]);
        // The right label is shown only when at least two labels exist, and any labels beyond the
        // second are ignored. For example, ["A"] sets the left label to A and hides the right one.
        if (labels.length > 1) {
            helper.setGone(R.id.game_right, true);
            helper.setText(R.id.game_right, labels[1]);
        } else {
            helper.setGone(R.id.game_right, false);
        }
    }

}
