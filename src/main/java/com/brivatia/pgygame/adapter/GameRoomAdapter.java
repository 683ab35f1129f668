/*
 * Binds GameRoom entries into room rows: avatar, grade badge, owner, name, serial id, member
 * count, and a join button whose text and style reflect whether the room is full, already joined
 * or open. In owner rows the button is replaced by a "created by me" mark. setKeyword switches the
 * name and id to highlighted text for search results.
 */
package com.brivatia.pgygame.adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.brivatia.pgygame.util.GradeUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.GameRoom;
import com.brivatia.pgygame.recycleview.ImageViewHolder;

import java.util.List;

public class GameRoomAdapter extends BaseQuickAdapter<GameRoom, ImageViewHolder> {

    /**
     * A null or empty keyword keeps plain text. Rows pick up a new value only when they are next
     * bound.
     */
    public String keyword;

    public GameRoomAdapter(int layoutResId, @Nullable List<GameRoom> data) {
        super(layoutResId, data);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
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
    public void convert(ImageViewHolder helper, GameRoom item) {
        helper.setImageBitmap(R.id.iv_logo, item.getAvatarimg());//房间头像
        int vipRes = GradeUtils.getGradeIcon(item.getGrade());
        // The badge is shown only when the drawable id from GradeUtils is greater than 1.
        // Otherwise it is hidden.
        if (vipRes > 1) {
            helper.setGone(R.id.iv_vip, true);
            helper.setImageDrawable(R.id.iv_vip, mContext.getResources().getDrawable(vipRes));
        } else {
            helper.setGone(R.id.iv_vip, false);
        }
        helper.setText(R.id.room_owner, mContext.getString(R.string.room_owner) + "：" + item.getOwner());//房间主人
        if (TextUtils.isEmpty(keyword)) {
            helper.setText(R.id.game_name, item.getName()); //房间名称
            helper.setText(R.id.room_id, mContext.getString(R.string.id) + "：" + item.getSerialnumber()); //房间ID
        } else {
            // In keyword mode the whole id string, including its label prefix, is passed for
            // highlighting. A keyword can therefore match the prefix text as well as the serial
            // number.
            helper.setTextSpecialColor(R.id.room_id, mContext.getResources().getColor(R.color.text_color_3F),
                    mContext.getString(R.string.id) + "：" + item.getSerialnumber(), keyword); //房间ID
            helper.setTextSpecialColor(R.id.game_name, mContext.getResources().getColor(R.color.text_color_3F),
                    item.getName(), keyword); //房间名称
        }
        helper.setText(R.id.online_member, mContext.getString(R.string.people_number) + "：" + item.getMemberquantity() + "/" + item.getQuantity());//在线人数
        // The full state is checked before the in-room state. For example, 8/8 with isinroom shows
        // fill_up, 5/8 with isinroom shows already_join, and 5/8 without it shows join_room.
        helper.setText(R.id.join_room, item.getMemberquantity() == item.getQuantity() ? R.string.fill_up :
                item.isIsinroom() ? R.string.already_join : R.string.join_room);//加入房间状态
        // A full room and an already joined room share the disabled style. Only an open room gets
        // the gradient button.
        if (item.getMemberquantity() == item.getQuantity() || item.isIsinroom()) {
            helper.getView(R.id.join_room).setBackground(mContext.getResources().getDrawable(R.drawable.shape_bg_forbidden));
            helper.setTextColor(R.id.join_room, mContext.getResources().getColor(R.color.text_item_normal));
        } else {
            helper.setTextColor(R.id.join_room, mContext.getResources().getColor(R.color.text_color_3F));
            helper.getView(R.id.join_room).setBackground(mContext.getResources().getDrawable(R.drawable.shape_text_gradient));
        }
        // The join button is hidden for the owner, and the mark is shown only for the owner, so
        // exactly one of the two is visible.
        helper.setGone(R.id.join_room, !item.isIsowner());//房主不显示加入按钮
        helper.setGone(R.id.iv_mycreate, item.isIsowner());
        // Join taps reach the host through the base adapter's child-click listener.
        helper.addOnClickListener(R.id.join_room);
    }
}
