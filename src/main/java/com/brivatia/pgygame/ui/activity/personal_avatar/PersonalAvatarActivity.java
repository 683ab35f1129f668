/*
 * Lets the user pick a preset avatar from a grid and submit it through a presenter whose model
 * reports back via the callback built here. On start, the current avatar comes from the intent and
 * is displayed, the loading dialog is shown and the avatar list is requested. Tapping a grid item
 * marks it as checked and previews it, and confirming sends its id. A 204 reply triggers a reload
 * of the account, and when that account arrives it is cached, an event is posted and the activity
 * finishes with result code 4.
 */
package com.brivatia.pgygame.ui.activity.personal_avatar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivatia.pgygame.helper.DialogHelper;
import app.common.core.ui.activity.avatar.PersonalAvatarCallback;
import app.common.core.ui.activity.avatar.PersonalAvatarPresenter;
import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.ImageLoader;
import com.brivatia.pgygame.util.ListUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.PreferenceUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.adapter.RoomAvatarAdapter;
import com.brivatia.pgygame.base.mvp.BaseView;
import com.brivatia.pgygame.bean.AccountInfo;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.bean.RoomAvatar;
import com.brivatia.pgygame.widget.GridItemDecoration;
import com.zhouyou.http.exception.ApiException;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class PersonalAvatarActivity extends BaseView<PersonalAvatarPresenter, PersonalAvatarCallback> {

    /**
     * Used as the log tag for the avatar list and for errors.
     */
    public static final String TAG = PersonalAvatarActivity.class.getSimpleName();
    public ImageView avatarView;
    public String avatarUrl;
    /**
     * -1 until an item is tapped; submitAvatar rejects negatives, so nothing is sent before a
     * choice is made.
     */
    public int selectedAvatarId;
    /**
     * Read from the "avatarid" extra with a default of 0; choosing the same id again is rejected
     * as no change.
     */
    public int originalAvatarId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_head_room);
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initListeners() {
        Analytics.onEvent("上传头像", "上传头像_页面");
        avatarView = findViewById(R.id.iv_avatar);
        Intent intent = getIntent();
        // Without an intent, avatarUrl stays null and originalAvatarId stays 0.
        if (intent != null) {
            avatarUrl = intent.getStringExtra("personal_avatar");
            originalAvatarId = intent.getIntExtra("avatarid", 0);
            ImageLoader.loadImage(this, avatarUrl, avatarView);
        }
        selectedAvatarId = -1;
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.choose_avatar);
        View hintTxt = findViewById(R.id.tv_hint);
        hintTxt.setVisibility(View.GONE);
        initData();
        // The dialog stays up until onAvatarsLoaded or a non-204 failure hides it.
        showLoading();
        presenter.getModel().requestAvatars();
    }

    /**
     * Every reply from the model lands in these three methods; which one runs decides whether the
     * dialog is hidden.
     */
    public PersonalAvatarCallback createCallback() {
        return new PersonalAvatarCallback() {

            @Override
            public void onFailure(ApiException e) {
                int code = e.getCode();
                if (code == 401) {
                    hideLoading();
                    GradeUtils.handleUnauthorized(PersonalAvatarActivity.this);
                } else if (code == 403) {
                    hideLoading();
                    showAvatarError(e);
                } else if (code == 204) {
                    // A 204 is not treated as an error: the dialog stays up and the account is
                    // requested again, and onSuccess then finishes the activity.
                    presenter.getModel().requestAccountInfo();
                } else {
                    hideLoading();
                    showToast(R.string.connect_server_error);
                }
            }

            @Override
            public void onAvatarsLoaded(List<RoomAvatar> roomAvatars) {
                hideLoading();
                // An empty list leaves the grid without an adapter, so there is nothing to pick
                // and submit keeps refusing.
                if (ListUtils.isEmpty(roomAvatars)) {
                    return;
                }
                LogUtils.info(TAG, "handlePersonalAvatarsResult :" + roomAvatars.toString());
                RoomAvatarAdapter avatarAdapter = new RoomAvatarAdapter(R.layout.item_room_avatar, roomAvatars);
                RecyclerView rvAvatar = findViewById(R.id.rv_avatar);
                // Adds 10 dp spacing in both directions between the items of the three-column
                // grid.
                rvAvatar.addItemDecoration(new GridItemDecoration(GradeUtils.dp2px(10, PersonalAvatarActivity.this),
                        GradeUtils.dp2px(10, PersonalAvatarActivity.this)));
                GridLayoutManager gridLayoutManager = new GridLayoutManager(PersonalAvatarActivity.this, 3);
                rvAvatar.setLayoutManager(gridLayoutManager);
                rvAvatar.setAdapter(avatarAdapter);
                avatarAdapter.setOnItemClickListener((adapter, view, position) -> {
                    RoomAvatar roomAvatar = roomAvatars.get(position);
                    // Checks only the tapped item and clears all the others, then hands the list
                    // back to the adapter to redraw it. For example, tapping position 2 of five
                    // items leaves item 2 checked and items 0, 1, 3 and 4 unchecked.
                    for (RoomAvatar item : roomAvatars) {
                        int index = roomAvatars.indexOf(item);
                        item.setCheck(index == position);
                    }
                    avatarAdapter.setNewData(roomAvatars);
                    avatarUrl = roomAvatar.getImg();
                    selectedAvatarId = roomAvatar.getAvatarid();
                    ImageLoader.displayImage(PersonalAvatarActivity.this, avatarUrl, avatarView);
                });
            }

            @Override
            public void onSuccess(AccountInfo result) {
                showToast(R.string.set_user_avatar_success);
                hideLoading();
                PreferenceUtils.putObject("account_info", result, PersonalAvatarActivity.this);
                EventBus.getDefault().post(new EventBusMsg<>("KEY_SET_USER_AVATAR"));
                setResult(4);
                finish();
            }
        };
    }

    @Override
    public PersonalAvatarPresenter createPresenter() {
        return new PersonalAvatarPresenter();
    }

    @Override
    public void initData() {
        findViewById(R.id.fl_back).setOnClickListener(this::onBackClick);
        View confirmBtn = findViewById(R.id.g_button);
        confirmBtn.setOnClickListener(this::onConfirmClick);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onConfirmClick(View view) {
        submitAvatar();
    }

    /**
     * The network check comes first, and an unchanged or unset choice is refused before the dialog
     * is shown.
     */
    public final void submitAvatar() {
        Analytics.onEvent("上传头像", "上传头像_立即设置");
        if (!checkNetwork()) {
            return;
        }
        if (selectedAvatarId == originalAvatarId || selectedAvatarId < 0) {
            showToast(R.string.please_choose_avatar);
            return;
        }
        showLoading();
        presenter.getModel().setAvatar(selectedAvatarId);
    }

    public final void showAvatarError(ApiException e) {
        // The caller has already hidden the dialog, so a null message simply ends here with no
        // toast.
        String msg = e.getMessage();
        if (msg == null) {
            return;
        }
        // "avatar/exceed_modify_limit" opens the membership dialog instead of a toast; unknown
        // messages fall back to the server error toast.
        switch (msg) {
            case "avatar/avatar_forbidden":
                showToast(R.string.no_operation_permission);
                break;
            case "avatar/exceed_modify_limit":
                DialogHelper.showMembershipDialog(PersonalAvatarActivity.this, R.string.modify_avatar_limit,
                        R.string.open_vip_modify, R.string.for_membership);
                break;
            default:
                showToast(R.string.connect_server_error);
                break;
        }
    }

    @Override
    public void handleError(Throwable e) {
        LogUtils.error(TAG, "handleApiException : " + e.getMessage());
    }
}
