/*
 * Renders each RoomNumber as its number followed by the localized people string, so a number of 4
 * shows "4" plus that suffix; no click handling is set up.
 */
package com.brivatia.pgygame.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.RoomNumber;

import java.util.List;

public class RoomNumberAdapter extends BaseQuickAdapter<RoomNumber, BaseViewHolder> {

    public RoomNumberAdapter(int layoutResId, @Nullable List<RoomNumber> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, RoomNumber item) {
        helper.setText(R.id.tv_room_member, item.getNumber() + mContext.getString(R.string.people));
    }
}
