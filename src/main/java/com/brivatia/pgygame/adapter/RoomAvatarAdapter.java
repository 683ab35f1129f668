/*
 * Binds RoomAvatar choices into a selectable avatar grid. The checked item gets a distinct frame
 * background, the image is loaded from the item, and a grade badge appears when GradeUtils returns
 * a drawable.
 */
package com.brivatia.pgygame.adapter;

import androidx.annotation.Nullable;

import com.brivatia.pgygame.util.GradeUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.RoomAvatar;
import com.brivatia.pgygame.recycleview.ImageViewHolder;

import java.util.List;

public class RoomAvatarAdapter extends BaseQuickAdapter<RoomAvatar, ImageViewHolder> {

    public RoomAvatarAdapter(int layoutResId, @Nullable List<RoomAvatar> data) {
        super(layoutResId, data);
    }

    @Override
    public void convert(ImageViewHolder helper, RoomAvatar item) {
        int grade = item.getGrade();
        helper.setBackgroundRes(R.id.content, item.isCheck() ? R.drawable.shape_avatar : R.drawable.shape_avatar_unchecked);
        helper.setImageBitmap(R.id.iv_avatar, item.getImg());
        int gradeIcon = GradeUtils.getGradeIcon(grade);
        // Any positive drawable id shows the badge here. When hidden, the badge keeps its layout
        // space because setVisible is used.
        if (gradeIcon > 0) {
            helper.setVisible(R.id.iv_level, true);
            helper.setImageDrawable(R.id.iv_level, mContext.getResources().getDrawable(gradeIcon));
        } else {
            helper.setVisible(R.id.iv_level, false);
        }
    }

}
