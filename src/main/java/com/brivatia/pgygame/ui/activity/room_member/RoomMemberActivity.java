/*
 * Lists the members of the game room passed in the "game_room" extra, lets the user open a
 * member's remark screen, and lets them remove a member after confirming. initListeners reads the
 * room and its owner flag, sets the title, asks the presenter's model for the members and builds
 * the adapter around the shared members list. Loaded members arrive through the callback from
 * createMembersCallback and replace both the adapter data and members. A remark result code of 1,
 * or a removal answered with code 204, changes the list and posts "REFRESH_ROOM_MEMBER" on the
 * default EventBus.
 */
package com.brivatia.pgygame.ui.activity.room_member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivatia.pgygame.dialog.CommonDialog;
import app.client.common.ui.activity.roommember.RoomMemberPresenter;
import app.client.common.ui.activity.roommember.RoomMemberView;
import app.client.common.util.AppUtils;
import com.brivatia.pgygame.util.ListUtils;
import app.client.common.util.HttpHelper;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.Analytics;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.adapter.RoomMemberAdapter;
import com.brivatia.pgygame.base.mvp.BaseView;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.bean.RoomMember;
import com.brivatia.pgygame.bean.UserRoom;
import com.brivatia.pgygame.ui.activity.MemberRemarkActivity;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RoomMemberActivity extends BaseView<RoomMemberPresenter, RoomMemberView> {

    public static final String TAG = RoomMemberActivity.class.getSimpleName();
    public UserRoom userRoom;
    public RoomMemberAdapter memberAdapter;
    /**
     * Starts as an empty list handed to the adapter, then is replaced by each loaded list; click
     * positions index into it, so it must stay the same list the adapter shows.
     */
    public List<RoomMember> members = new ArrayList<>();
    /**
     * Read from the room before the adapter is built and passed to its constructor; it stays false
     * when the intent carries no room.
     */
    public boolean isOwner;

    public CommonDialog removeDialog;


    @Override
    public void handleError(Throwable throwable) {
        hideLoading();
        LogUtils.e(TAG, "handleApiException : " + throwable.getMessage());
        // Only an ApiException with code 401 leads to the unauthorized handling; any other error
        // is only logged.
        if (throwable instanceof ApiException) {
            int code = ((ApiException) throwable).getCode();
            if (code == 401) {
                AppUtils.handleUnauthorized(this);
            }
        }
    }

    @Override
    public RoomMemberPresenter createPresenter() {
        return new RoomMemberPresenter();
    }

    public RoomMemberView createMembersCallback() {
        return new RoomMemberView() {
            @Override
            public void onMembersLoaded(List<RoomMember> roomMembers) {
                hideLoading();
                // A null or empty result leaves the current list and adapter data untouched.
                if (!ListUtils.isEmpty(roomMembers)) {
                    LogUtils.d(TAG, roomMembers.toString());
                    memberAdapter.setNewData(roomMembers);
                    // Reassigned after the adapter update so later click positions look up the
                    // same list the adapter now shows.
                    members = roomMembers;
                }
            }

            @Override
            public void onMembersError(ApiException e) {
                hideLoading();
                // 401 goes to the unauthorized handling; every other API error shows a generic
                // server-error toast.
                if (e.getCode() == 401) {
                    AppUtils.handleUnauthorized(RoomMemberActivity.this);
                } else {
                    showToast(R.string.connect_server_error);
                }
            }
        };
    }

    @Override
    public void initListeners() {
        Analytics.onEvent("成员列表","成员列表_页面");
        Intent intent = getIntent();
        if (intent != null) {
            userRoom = intent.getParcelableExtra("game_room");
            if (userRoom != null) {
                isOwner = userRoom.isIsowner();
                TextView titleView = findViewById(R.id.tv_title);
                titleView.setText(userRoom.getName());
                showLoading();
                // The member request is sent only when a room was passed in; without one the
                // adapter is still built around the empty list.
                presenter.getModel().loadRoomMembers(userRoom.getRoomid());
            }
        }
        // Built after isOwner is known because the owner flag is fixed when the adapter is
        // constructed.
        memberAdapter = new RoomMemberAdapter(R.layout.item_room_member, members, isOwner);
        RecyclerView recyclerView = findViewById(R.id.rv_member);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(memberAdapter);
        initData();
    }

    @Override
    public void initData() {
        // A child-view click asks to remove the member at that position; a click on the member
        // itself opens the remark screen.
        memberAdapter.setOnItemChildClickListener((adapter, view, position) -> showRemoveDialog(members.get(position)));
        memberAdapter.setOnMemberClickListener(member -> openMemberRemark(member));
        findViewById(R.id.fl_back).setOnClickListener(view -> onBackPressed());
    }

    public final void openMemberRemark(RoomMember member) {
        Intent intent = new Intent();
        intent.putExtra("room_member", member);
        intent.setClass(this, MemberRemarkActivity.class);
        // Request code 1; onActivityResult checks only the result code, not this request code.
        startActivityForResult(intent, 1);
        Analytics.onEvent("成员列表","成员列表_设置备注");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the remark screen reloads the member list and posts
        // "REFRESH_ROOM_MEMBER" on the default EventBus.
        if (resultCode == 1) {
            if (userRoom != null) {
                presenter.getModel().loadRoomMembers(userRoom.getRoomid());
            }
            EventBus.getDefault().post(new EventBusMsg<>("REFRESH_ROOM_MEMBER"));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_room_member);
        initListeners();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes any removal dialog still held in removeDialog to AppUtils.dismissDialog as the
        // activity goes away.
        AppUtils.dismissDialog(removeDialog);
    }

    public final void showRemoveDialog(RoomMember roomMember) {
        Analytics.onEvent("成员列表","成员列表_移出房间");
        // Shows the nickname, falling back to the member field when the nickname is null or empty.
        String name = TextUtils.isEmpty(roomMember.getNick()) ? roomMember.getMember() : roomMember.getNick();
        // Names of eight or more characters are cut to six plus the ellipsis string; for example,
        // a ten-character name becomes its first six characters and the ellipsis, while a
        // seven-character name is kept whole.
        if (name.length() >= 8) name = name.substring(0, 6) + getString(R.string.ellipsis);
        // A new dialog is built on each call and replaces the one held in removeDialog.
        removeDialog = new CommonDialog(this, R.layout.dialog_base_msg);
        removeDialog.setTitleText(R.string.hint);
        removeDialog.setMessageText(getString(R.string.sure_hand_over_member, name));
        removeDialog.setNegativeText(R.string.cancel);
        removeDialog.setPositiveButton(R.string.OK, (dialogInterface, i) -> removeMember(roomMember));
        removeDialog.show();
    }

    public final void removeMember(RoomMember roomMember) {
        HttpHelper.removeRoomMember(roomMember).execute(new CallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // A plain success only logs the body; the local list changes only in the 204
                // branch of onError below.
                LogUtils.d(TAG, s);
            }

            @Override
            public void onError(ApiException e) {
                LogUtils.e(TAG, e.getMessage());
                int code = e.getCode();
                switch (code) {
                    // 204: the member was removed
                    case 204: {
                        // Removes the member by equality from the shared list, then the adapter is
                        // refreshed with that same list.
                        members.remove(roomMember);
                        if (ListUtils.isEmpty(members)) {
                            // Closes the screen once the last member is gone instead of showing an
                            // empty list.
                            finish();
                        } else {
                            memberAdapter.setNewData(members);
                        }
                        EventBus.getDefault().post(new EventBusMsg<>("REFRESH_ROOM_MEMBER"));
                        break;
                    }
                    case 401: {
                        AppUtils.handleUnauthorized(RoomMemberActivity.this);
                        break;
                    }
                    case 400: {
                        String message = e.getMessage();
                        // Only this exact server message gets a toast; any other 400 response is
                        // ignored without feedback.
                        if (TextUtils.equals("member/cannot_remove_yourself", message)) {
                            showToast(R.string.can_not_remove_yourself);
                        }
                        break;
                    }
                    default: {
                        showToast(R.string.connect_server_error);
                    }
                }
            }
        });
    }

}
