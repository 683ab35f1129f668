/*
 * Edits the remark shown for a room member passed in the "room_member" extra and saves it through
 * RoomApi. Saving requires VIP status and a non-empty remark of at most six characters. An
 * unchanged remark closes the screen without a request. The server answers a successful save with
 * 204, which arrives on the error path. That path closes with result code 1, starts a re-login on
 * 401 and shows a connection error otherwise.
 */
package com.brivatia.pgygame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivatia.pgygame.helper.DialogHelper;
import com.brivatia.pgygame.util.EditTextUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.RoomApi;
import com.brivatia.pgygame.util.RxUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.BaseActivity;
import com.brivatia.pgygame.bean.RoomMember;
import com.brivatia.pgygame.widget.EditTextView;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

public class MemberRemarkActivity extends BaseActivity {
    public EditTextView remarkInput;
    public Disposable saveDisposable;
    public RoomMember member;
    /**
     * The member's nickname at open time, compared in saveRemark to skip a request when nothing
     * changed.
     */
    public String originalRemark;

    private void onSaveSuccess(String result) throws Exception {
        hideLoading();
    }

    /**
     * Only an ApiException carries a status code; any other failure gets the generic connection
     * message.
     */
    private void onSaveError(Throwable throwable) throws Exception {
        hideLoading();
        if (throwable instanceof ApiException) {
            int code = ((ApiException) throwable).getCode();
            // a saved remark is answered with 204
            switch (code) {
                case 401:
                    GradeUtils.reLogin(this);
                    break;
                case 204:
                    finishWithSuccess();
                    break;
                default:
                    showToast(R.string.connect_server_error);
                    break;
            }
        } else {
            showToast(R.string.connect_server_error);
        }

    }

    public final void finishWithSuccess() {
        showToast(R.string.set_remark_success);
        // Result code 1 is the only signal the caller gets that the remark changed.
        setResult(1);
        finish();
    }

    public final void saveRemark() {
        // The VIP check comes before any input check, so non-VIP users see the upgrade dialog even
        // with an empty field.
        if (!DialogHelper.isVip()) {
            DialogHelper.showVipDialog(this, R.string.open_vip_set, R.string.user_remark_rights, R.string.for_membership);
            return;
        }
        if (member == null) {
            return;
        }
        String remark = EditTextUtils.getText(remarkInput);
        if (TextUtils.isEmpty(remark)) {
            showToast(R.string.input_remark_name);
            return;
        } else if (remark.length() > 6) {
            showToast(R.string.input_correct_remark_name);
            return;
        }
        if (TextUtils.equals(remark, originalRemark)) {
            finish();
            return;
        }
        showLoading();
        // Schedulers come from RxUtils.applySchedulers; the handle is disposed in onDestroy.
        saveDisposable = RoomApi.setMemberRemark(member, remark)
                .compose(RxUtils.applySchedulers())
                .subscribe(this::onSaveSuccess, this::onSaveError);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onSaveClick(View v) {
        saveRemark();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_member_remark);
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxUtils.dispose(saveDisposable);
    }

    @Override
    public void initData() {
        findViewById(R.id.fl_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.g_button).setOnClickListener(this::onSaveClick);
    }

    @Override
    public void initListeners() {
        remarkInput = findViewById(R.id.et_member_remark);
        Intent intent = getIntent();
        if (intent != null) {
            member = intent.getParcelableExtra("room_member");
            if (member == null) {
                // Without a member, the title and the click listeners in initData are not set up.
                return;
            }
            originalRemark = member.getNick();
            if (!TextUtils.isEmpty(originalRemark)) {
                remarkInput.setText(originalRemark);
            }
        }
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.set_remark);
        initData();
    }
}
