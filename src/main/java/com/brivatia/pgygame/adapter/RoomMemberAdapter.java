/*
 * Binds each RoomMember to a row with avatar, display name, virtual IP, online dot and grade
 * badge, then chooses which action areas and owner tag appear from manageMode and from whether the
 * member's room reports isIsowner. manageMode is fixed when the adapter is built. Tapping the IP
 * copies it. The remark button reports through OnMemberClickListener, while the kick-out button is
 * registered as a child click that the host receives through the base adapter's item-child-click
 * listener.
 */
package com.brivatia.pgygame.adapter;

import android.text.TextUtils;
import android.view.View;

import com.brivatia.pgygame.util.Analytics;
import app.lib.common.utils.ToastUtils;
import com.brivatia.pgygame.util.GradeUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.RoomMember;
import com.brivatia.pgygame.recycleview.ImageViewHolder;

import java.util.List;

public class RoomMemberAdapter extends BaseQuickAdapter<RoomMember, ImageViewHolder> {

    /**
     * Stays null until setOnMemberClickListener is called, and remark taps are dropped while it is
     * null.
     */
    public OnMemberClickListener clickListener;
    public final boolean         manageMode;

    public void setOnMemberClickListener(OnMemberClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public RoomMemberAdapter(int layoutResId, List<RoomMember> data, boolean manageMode) {
        super(layoutResId, data);
        this.manageMode = manageMode;
    }

    @Override
    public void convert(ImageViewHolder helper, RoomMember item) {
        // 绑定数据
        helper.setImageBitmap(R.id.iv_head, item.getAvatar());
        // TextUtils.isEmpty covers both null and "", so a member without a nickname shows the
        // member value instead.
        helper.setText(R.id.tv_name, TextUtils.isEmpty(item.getNick()) ? item.getMember() : item.getNick());
        helper.setText(R.id.tv_ip, mContext.getString(R.string.ip_address) + item.getVirtualip());
        // setGone(id, true) makes the view visible and false makes it GONE, so the online dot
        // shows only when isIsonline is true.
        helper.setGone(R.id.iv_online, item.isIsonline());

        helper.setOnClickListener(R.id.tv_ip, v -> onCopyIpClick(item, v));

        // 显示vip标志
        int gradeRes = GradeUtils.getGradeIcon(item.getGrade());
        // A positive resource id means this grade has an icon. Zero or below hides the badge, so a
        // recycled row doesn't keep another member's icon.
        if (gradeRes > 0) {
            helper.setGone(R.id.iv_vip, true);
            helper.setImageDrawable(R.id.iv_vip, mContext.getResources().getDrawable(gradeRes));
        } else {
            helper.setGone(R.id.iv_vip, false);
        }

        if (manageMode) {
            if (item.getRoom().isIsowner()) { // 房主
                helper.setGone(R.id.tv_house_owner, true);
                helper.setGone(R.id.ll_func, false);
            } else { // 非房主
                helper.setGone(R.id.tv_house_owner, false);
                helper.setGone(R.id.ll_func, true);
                helper.addOnClickListener(R.id.tv_out);
                helper.setOnClickListener(R.id.tv_remark, v -> onRemarkClick(item, v));
            }
        } else {
            if (item.getRoom().isIsowner()) { // 房主
                helper.setGone(R.id.ll_func, false);
                helper.setGone(R.id.rl_func, true);
                helper.setGone(R.id.tv_house_owner, true);
            } else { // 非房主
                helper.setGone(R.id.rl_func, false);
            }
        }
    }

    private void onRemarkClick(RoomMember item, View v) {
        if (null != clickListener) {
            clickListener.onMemberAction(item);
        }
    }

    private void onCopyIpClick(RoomMember item, View v) {
        // The success toast depends on the copy result, but the analytics event below is sent
        // whether or not the copy worked.
        if (GradeUtils.copyToClipboard(mContext, item.getVirtualip())) {
            ToastUtils.showToast(mContext, R.string.copy_ip_success);
        }
        Analytics.onEvent("成员列表", "成员列表_复制");
    }

    public interface OnMemberClickListener {
        void onMemberAction(RoomMember member);
    }
}
