/*
 * Binds RoomFiltrate options into a filter list. A checked option gets dark text and a visible
 * check mark, and an unchecked one gets grey text and a hidden mark. The check flag lives on each
 * item, so changing the selection means updating the items and rebinding.
 */
package com.brivatia.pgygame.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.RoomFiltrate;

import java.util.List;

public class RoomFiltrateAdapter extends BaseQuickAdapter<RoomFiltrate, BaseViewHolder> {

    public RoomFiltrateAdapter(int layoutResId, @Nullable List<RoomFiltrate> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, RoomFiltrate item) {
        helper.setTextColor(R.id.tv_type, item.isCheck() ? mContext.getResources().getColor(R.color.text_color_3F) : mContext.getResources().getColor(R.color.text_color_99));
        helper.setText(R.id.tv_type, item.getType());
        // setGone with the check flag shows the mark only on checked items and removes it from
        // layout on the rest.
        helper.setGone(R.id.iv_check, item.isCheck());
    }
}
