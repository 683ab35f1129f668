/*
 * Binds RoomMember entries into member cells: avatar, display name, online indicator and grade
 * badge. The name falls back to the member field when the nick is empty.
 */
package com.brivatia.pgygame.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.brivatia.pgygame.util.GradeUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.RoomMember;
import com.brivatia.pgygame.recycleview.ImageViewHolder;

import java.util.List;

public class OnlineMemberAdapter extends BaseQuickAdapter<RoomMember, ImageViewHolder> {


    public OnlineMemberAdapter(int layoutResId, @Nullable List<RoomMember> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(ImageViewHolder helper, RoomMember item) {
        int grade = item.getGrade();
        helper.setImageBitmap(R.id.iv_avatar, item.getAvatar());
        // For example, nick "" with member "abc" shows abc, and nick "Tom" shows Tom.
        helper.setText(R.id.tv_name, TextUtils.isEmpty(item.getNick()) ? item.getMember() : item.getNick());
        helper.setGone(R.id.iv_online, item.isIsonline());

        int gradeIcon = GradeUtils.getGradeIcon(grade);
        // The badge is shown only for a drawable id above 1. Hiding uses setVisible, so the badge
        // keeps its space in the layout instead of collapsing.
        if (gradeIcon > 1) {
            helper.setVisible(R.id.iv_level, true);
            helper.setImageDrawable(R.id.iv_level, mContext.getResources().getDrawable(gradeIcon));
        } else {
            helper.setVisible(R.id.iv_level, false);
        }
    }
}
