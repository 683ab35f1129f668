/*
 * Binds the user's rooms into swipeable rows. All binding is done in onBindViewHolder after the
 * base call. Each row shows the avatar, game title, room name, serial id, member count, an online
 * button styled by the member's connection, an owner mark, a pinned background and swipe-menu
 * icons. Delete and stick taps close the menu, then notify deleteListener with the room or
 * stickListener with the position. Online taps use the base child-click dispatch.
 */
package com.brivatia.pgygame.adapter;

import android.view.View;

import androidx.annotation.Nullable;

import app.client.core.helper.ThemeColors;
import app.common.core.callback.ItemCallback;
import com.brivatia.pgygame.util.ListUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.UserRoom;
import com.brivatia.pgygame.recycleview.ImageViewHolder;
import com.brivatia.pgygame.widget.RecyclerSwipeMenuLayout;

import java.util.List;

public class OnlineAdapter extends BaseQuickAdapter<UserRoom, ImageViewHolder> {

    /*置顶监听*/
    public StickRoomListener stickListener;

    /*删除监听*/
    public ItemCallback<UserRoom> deleteListener;

    public OnlineAdapter(int layoutResId, @Nullable List<UserRoom> data) {
        super(layoutResId, data);
    }

    public void setDeleteListener(ItemCallback<UserRoom> listener) {
        this.deleteListener = listener;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Left empty, because rows are filled in onBindViewHolder instead.
     */
    @Override
    public void convert(ImageViewHolder helper, UserRoom item) {

    }

    @Override
    public void onBindViewHolder(@Nullable ImageViewHolder helper, int position) {
        // The base call runs first. The row is then filled using the adapter position directly as
        // the index into mData.
        super.onBindViewHolder(helper, position);
        if (ListUtils.isEmpty(mData) || helper == null) {
            return;
        }
        UserRoom userRoom = mData.get(position);
        helper.setImageBitmap(R.id.iv_logo, userRoom.getAvatarimg());
        // getGame() and getMember() are dereferenced without checks, so every UserRoom must carry
        // both.
        helper.setText(R.id.game_name, userRoom.getGame().getTitle());
        helper.setText(R.id.room_owner, mContext.getString(R.string.name_room) + "：" + userRoom.getName());
        helper.setText(R.id.room_id, mContext.getString(R.string.id) + "：" + userRoom.getSerialnumber());
        helper.setText(R.id.online_member, mContext.getString(R.string.people_number) + "：" + userRoom.getMemberquantity() + "/" + userRoom.getQuantity());
        // A connected member gets the onlining text, white text and the light gradient. Otherwise
        // the row gets the online text, the theme colour and the gradient outline.
        helper.setText(R.id.online, userRoom.getMember().isIsconnect() ? R.string.onlining : R.string.online);
        helper.setTextColor(R.id.online, userRoom.getMember().isIsconnect() ? mContext.getResources().getColor(R.color.white) : ThemeColors.getThemeColor(mContext));
        helper.setBackgroundRes(R.id.online, userRoom.getMember().isIsconnect() ? R.drawable.bg_gradient_button_light : R.drawable.shape_text_gradient);
        helper.setGone(R.id.iv_mycreate, userRoom.isIsowner());
        // A pinned room gets the gradient row background, and its stick icon switches to the
        // cancel image. For an owner, the delete icon shows the dissolve image.
        helper.setBackgroundRes(R.id.rl_online, userRoom.isIstop() ? R.drawable.bg_gradient_online : R.drawable.bg_item_online);
        helper.setBackgroundRes(R.id.iv_delete, userRoom.isIsowner() ? R.drawable.bg_dissolve_room : R.drawable.delete);
        helper.setBackgroundRes(R.id.iv_stick, userRoom.isIstop() ? R.drawable.stick_cancel : R.drawable.stick_room);
        helper.getView(R.id.iv_delete).setOnClickListener(view -> onDeleteClick(helper, userRoom, view));
        // The stick handler reports the position captured when this row was bound.
        helper.getView(R.id.iv_stick).setOnClickListener(view -> onStickClick(helper, position, view));
        helper.addOnClickListener(R.id.online);
    }

    private void onDeleteClick(ImageViewHolder helper, UserRoom userRoom, View view) {
        RecyclerSwipeMenuLayout swipeMenu = helper.getView(R.id.es);
        swipeMenu.closeMenu();
        if (deleteListener != null) {
            deleteListener.onItem(userRoom);
        }
    }

    /**
     * Closes the swipe menu before reporting the position, so the row is closed whether or not a
     * listener is set.
     */
    private void onStickClick(ImageViewHolder helper, int position, View view) {
        RecyclerSwipeMenuLayout swipeMenu = helper.getView(R.id.es);
        swipeMenu.closeMenu();
        if (stickListener != null) {
            stickListener.onStickRoom(position);
        }
    }

    public void setStickRoomListener(StickRoomListener stickListener) {
        this.stickListener = stickListener;
    }

    /**
     * Implemented by the host to pin or unpin the room at the reported list position.
     */
    public interface StickRoomListener {
        /**
         * 置顶
         *
         * @param position 列表中的位置
         */
        void onStickRoom(int position);
    }
}
