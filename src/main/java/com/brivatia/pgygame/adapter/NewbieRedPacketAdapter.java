/*
 * Binds RedPacketInfo into red-packet cards. The amount, condition, title and aging text are
 * copied directly into four text views.
 */
package com.brivatia.pgygame.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.RedPacketInfo;

import java.util.List;

public class NewbieRedPacketAdapter extends BaseQuickAdapter<RedPacketInfo, BaseViewHolder> {

    public NewbieRedPacketAdapter(int layoutResId, @Nullable List<RedPacketInfo> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(BaseViewHolder helper, RedPacketInfo item) {
        // Values are shown as the bean supplies them, with no formatting or empty-value fallback.
        helper.setText(R.id.tv_sum, item.getAmount());
        helper.setText(R.id.tv_des, item.getCondition());
        helper.setText(R.id.tv_red_packet_title, item.getTitle());
        helper.setText(R.id.tv_dead_line, item.getAging());
    }
}
