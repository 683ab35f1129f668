/*
 * Binds each SkinInfo to a cell, taking the image from its drawable resource id and the title from
 * getTitle. The VIP badge and the check mark use setGone, so when their condition is false the
 * view is GONE rather than just hidden.
 */
package com.brivatia.pgygame.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.SkinInfo;
import com.brivatia.pgygame.enums.SkinEnum;
import com.brivatia.pgygame.recycleview.ImageViewHolder;

import java.util.List;

public class SkinAdapter extends BaseQuickAdapter<SkinInfo, ImageViewHolder> {

    public SkinAdapter(int layoutResId, @Nullable List<SkinInfo> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(ImageViewHolder helper, SkinInfo item) {
        helper.setImageDrawable(R.id.iv_skin, mContext.getResources().getDrawable(item.getImageRes()));
        helper.setText(R.id.tv_name, item.getTitle());
        // The level badge shows only for VIP skins. The check mark shows when isConfig is true.
        helper.setGone(R.id.iv_level, item.getLevel() == SkinEnum.SKIN_VIP);
        helper.setGone(R.id.iv_check, item.isConfig());
    }
}
