/*
 * Lets a VIP user rename a room. The room id and current name come from the launching intent and
 * prefill the input. The confirm button checks VIP status, then empty, invalid and unchanged
 * input, and then calls the rename API on the schedulers from RxUtils. The outcome is settled in
 * the error handler, where code 204 stores the new name, returns it as an activity result and
 * posts a room-list refresh event before closing; other codes show toasts.
 */
package com.brivatia.pgygame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivatia.pgygame.helper.DialogHelper;
import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.util.EditTextUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.RoomApi;
import com.brivatia.pgygame.util.RxUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.BaseActivity;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.widget.EditTextView;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改房间名称页面
 */
public class ModifyRoomNameActivity extends BaseActivity {

    public EditTextView roomNameView;
    /**
     * Pending rename request, kept so onDestroy can dispose it if the page closes mid-call.
     */
    public Disposable subscription;
    /**
     * Room id from the "roomid" extra; stays 0 when the extra is missing.
     */
    public int roomId;
    /**
     * Name on entry, used to skip the API call when nothing changed, and replaced by the new name
     * after a 204 so finishWithResult returns it.
     */
    public String roomName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_modify_room_name);
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops rename callbacks from touching views after the activity is gone.
        RxUtils.dispose(subscription);
    }

    @Override
    public void initListeners() {
        Analytics.onEvent("房间名称修改", "房间名称修改_页面");
        roomNameView = findViewById(R.id.et_room_name);
        Intent intent = getIntent();
        if (intent != null) {
            roomId = intent.getIntExtra("roomid", 0);
            roomName = intent.getStringExtra("room_name");
            // Only a non-empty name is copied in, so a missing extra leaves the input blank.
            if (!TextUtils.isEmpty(roomName)) {
                roomNameView.setText(roomName);
            }
        }
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.modify_room_name);
        // Click handlers are bound only after the views and intent data are ready.
        initData();
    }

    @Override
    public void initData() {
        findViewById(R.id.fl_back).setOnClickListener((v)-> {
            onBackClick(v);
        });
        findViewById(R.id.g_button).setOnClickListener((v)-> {
            onConfirmClick(v);
        });
    }

    /**
     * 点击确认按钮
     */
    private void onConfirmClick(View v) {
        confirmRename();
    }

    /**
     * 点击返回按钮
     */
    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     *
     * 确定更名
     */
    public final void confirmRename() {
        Analytics.onEvent("房间名称修改", "房间名称修改_确定");
        // Non-VIP users get an upgrade dialog and no request is sent.
        if (!DialogHelper.isVip()) {
            DialogHelper.showOpenVipDialog(
                    this,
                    R.string.open_vip_join,
                    R.string.modify_room_name_random,
                    R.string.for_membership);
            return;
        }
        // Checks run in order (VIP, empty, invalid, unchanged) and the first failure stops the
        // method; typing the same text as roomName closes the page with no network call and no
        // result.
        String newName = EditTextUtils.getText(roomNameView);
        if (TextUtils.isEmpty(newName)) {
            showToast(R.string.input_room_name);
            return;
        }
        if (!EditTextUtils.isValidInput(roomNameView)) {
            showToast(R.string.room_name_invalid);
            return;
        }
        if (TextUtils.equals(newName, roomName)) {
            // 房间名称没有改变不调用API接口
            finish();
            return;
        }
        showLoading();
        subscription = RoomApi.modifyRoomName(roomId, newName)
                .compose(RxUtils.applySchedulers())
                .subscribe(
                        (jsonString) -> {
                            onRenameSuccess(jsonString);
                        },
                        (exception) -> {
                            onRenameError(newName, exception);
                        });
    }

    /**
     * A normal success emission only hides the loading indicator, and the page stays open.
     */
    private void onRenameSuccess(String jsonString) throws Exception {
        hideLoading();
    }

    private void onRenameError(String newName, Throwable exception) throws Exception {
        hideLoading();
        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            int code = apiException.getCode();

            // 401 hands off to the unauthorized flow in GradeUtils. 400 maps the server's message
            // string to a specific toast. 204 counts as a completed rename. Any other code, and
            // any non-API error, shows the generic connection toast.
            switch (code) {
                case 401:
                    GradeUtils.handleUnauthorized(this);
                    break;
                case 400:
                    String error = exception.getMessage();
                    if ("parameter/error".equals(error)) {
                        showToast(R.string.input_correct_room_name);
                    } else if ("parameter/illegal".equals(error)) {
                        showToast(R.string.room_name_illegality);
                    } else {
                        showToast(R.string.connect_server_error);
                    }
                    break;
                case 204:
                    // Updating roomName first makes the result carry the new name, e.g. renaming
                    // "A" to "B" returns "B".
                    roomName = newName;
                    finishWithResult();
                    break;
                default:
                    showToast(R.string.connect_server_error);
                    break;
            }
        } else {
            showToast(R.string.connect_server_error);
        }
    }


    /**
     * Returns the name under "room_name" with result code 1 and posts "REFRESH_ROOM_LIST" on the
     * default EventBus, then closes.
     */
    public final void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("room_name", roomName);
        setResult(1, intent);
        EventBus.getDefault().post(new EventBusMsg<>("REFRESH_ROOM_LIST"));
        finish();
    }
}
