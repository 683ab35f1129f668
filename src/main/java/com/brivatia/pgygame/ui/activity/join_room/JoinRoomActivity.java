/*
 * Lets the user join a game room, either one passed in the launching intent or one found by typing
 * its serial number and querying it first. Once the room's auth rule is known, prepareJoin either
 * joins at once ("audit"/"all") or shows an answer or password input, and a later joinRoom click
 * validates that input and asks the presenter's room model to join. Results come back through the
 * callback from createJoinRoomCallback: success opens the game main screen, an "audit" room shows
 * a waiting dialog, and failures map HTTP codes to toasts or message dialogs. The fields authRule,
 * roomId, password and isJoin carry state between these steps.
 */
package com.brivatia.pgygame.ui.activity.join_room;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivatia.pgygame.dialog.CommonDialog;
import com.brivatia.pgygame.helper.DialogHelper;
import core.module.common.logic.activity.joinroom.JoinRoomCallback;
import core.module.common.logic.activity.joinroom.JoinRoomPresenter;
import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.util.EditTextUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.JsonUtils;
import com.brivatia.pgygame.util.ListUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.PreferenceUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.mvp.BaseView;
import com.brivatia.pgygame.bean.AuthRule;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.bean.GameRoom;
import com.brivatia.pgygame.ui.activity.game_main.GameMainActivity;
import com.brivatia.pgygame.widget.EditTextView;
import com.zhouyou.http.exception.ApiException;

import org.greenrobot.eventbus.EventBus;

public class JoinRoomActivity extends BaseView<JoinRoomPresenter, JoinRoomCallback> {

	public static final String TAG = JoinRoomActivity.class.getSimpleName();
	public EditTextView et_answer,et_room_id;
	public TextView tv_question;
	/**
	 * Null until a room has been loaded from the intent or a query; joinRoom uses null to mean
	 * "query by serial number first".
	 */
	public AuthRule authRule;
	/**
	 * Internal room id sent when joining, which is different from the serial number shown in
	 * et_room_id.
	 */
	public int roomId;
	public View ll_auth;
	/**
	 * Last value accepted by checkAnswer or checkPassword; it is sent with the join request.
	 */
	public String password;
	public CommonDialog mApplyDialog;
	/**
	 * Set true only by a passing check or a no-input rule, and reset right after the join request,
	 * so each click must pass validation again.
	 */
	public boolean isJoin;

	@Override
	public JoinRoomPresenter createPresenter() {
		return new JoinRoomPresenter();
	}

	/**
	 *  初始化界面并初始化事件
	 */
	@Override
	public void initListeners() {
		Analytics.onEvent("加入房间","加入房间_页面");
		((TextView)findViewById(R.id.tv_title)).setText(R.string.join_room);
		tv_question = findViewById(R.id.tv_question);
		et_answer = findViewById(R.id.et_answer);
		et_room_id = findViewById(R.id.et_room_id);
		ll_auth = findViewById(R.id.ll_auth);

		findViewById(R.id.g_button).setOnClickListener(this::onJoinClick);
		findViewById(R.id.fl_back).setOnClickListener(this::onBackClick);
		readRoomFromIntent();

	}


	/**
	 * 获取传递过来的room数据
	 */
	public final void readRoomFromIntent() {
		Intent intent = getIntent();
		if (intent == null) return;
		GameRoom gameRoom = intent.getParcelableExtra("playroom");
        if (gameRoom == null) return;
        // The field shows the serial number, but joining uses roomId from the same room.
        et_room_id.setText(String.valueOf(gameRoom.getSerialnumber()));
        authRule = gameRoom.getAuthrule();
        roomId = gameRoom.getRoomid();
        prepareJoin();
	}

	/**
	 * 校验问题答案
	 */
	public final void checkAnswer() {
		// On an empty or invalid answer the method returns with isJoin still false, so joinRoom
		// sends no request.
		if(ListUtils.isEmpty(et_answer)){
			showToast(R.string.input_question_answer);
			return;
		}
		if(!EditTextUtils.isValid(et_answer)){
			showToast(R.string.answer_invalid);
			return;
		}
		password = EditTextUtils.getText(et_answer);
		isJoin = true;
	}

	/**
	 * 校验房间密码
	 */
	public final void checkPassword() {
		// Unlike the answer, the password is only checked for being non-empty.
		if(ListUtils.isEmpty(et_answer)){
			showToast(R.string.input_room_passwd);
			return;
		}
		password = EditTextUtils.getText(et_answer);
		isJoin = true;
	}

	/**
	 * 对加入房间进行参数登记
	 */
	public final void joinRoom() {
		Analytics.onEvent("加入房间","加入房间_确定");
		String mold = "";
		String serialNumber;
		// The room id field must be non-empty even when the rule is already known.
		if(TextUtils.isEmpty(EditTextUtils.getText(et_room_id))){
			showToast(R.string.input_room_id);
			return;
		}
		if (authRule != null) {
			// The server-side mold names differ from the rule names: "pwd" is sent as "password".
			// An unknown mold leaves isJoin false, so nothing is sent.
			switch (authRule.getMold()) {
			case "answer":
				mold = "answer";
				checkAnswer();
				break;
			case "pwd":
				mold = "password";
				checkPassword();
				break;
			case "all":
			case "audit":
				mold = "";
				isJoin = true;
				break;
			default:
				break;
			}
			if (isJoin) {
				showLoading();
				presenter.getRoomModel().joinRoom(roomId, mold, password);
				isJoin = false;
			}
		} else {
			// No loading is shown for the query. On success onQueryRoomSuccess calls prepareJoin,
			// which either joins directly or shows the input, and the user must then click again.
			serialNumber = EditTextUtils.getText(et_room_id);
			presenter.getRoomModel().queryRoom(serialNumber);
		}
	}


	/**
	 * 加入房间处理(成功、非成员限制、密码问题、申请)
	 */
	public JoinRoomCallback createJoinRoomCallback() {
		return new JoinRoomCallback() {
				@Override
				public void onJoinRoomSuccess(GameRoom gameRoom) {
					hideLoading();
					LogUtils.debug(TAG,gameRoom.toString());
					// The rule from the returned room replaces the earlier one. "audit" means only
					// an application was sent, so a waiting dialog is shown instead of entering
					// the room.
					authRule = gameRoom.getAuthrule();
					if ("audit".equals(authRule.getMold())) {
						showApplyDialog();
					} else {
						joinSuccess();
					}
				}

				@Override
				public void onQueryRoomSuccess(GameRoom gameRoom) {
					if (gameRoom == null) return;
					// A room the user already belongs to is not joined again.
					if (gameRoom.isIsinroom()) {
						showToast(R.string.already_join_room);
						return;
					}
					authRule = gameRoom.getAuthrule();
					roomId = gameRoom.getRoomid();
					prepareJoin();
				}

				@Override
				public void onQueryRoomFail(ApiException apiException) {
					switch (apiException.getCode()) {
					case 400:
					case 404:
						showToast(R.string.room_not_exist);
						break;
					case 401:
						GradeUtils.handleUnauthorized(JoinRoomActivity.this);
						break;
					default:
						showToast(R.string.connect_server_error);
						break;
					}
				}

				@Override
				public void onJoinRoomFail(ApiException apiException) {
					hideLoading();
					if (apiException == null) return;
					switch (apiException.getCode()) {
					case 404:
						showToast(R.string.room_not_exist);
						break;
					// A 204 response is treated the same as a successful join.
					case 204:
						joinSuccess();
						break;
					case 400:
						// For 400 the exception message carries an error key, while the text shown
						// in dialogs comes from the body's JSON "message" field.
						if (apiException.getMessage() == null) return;
						String message = JsonUtils.getString(apiException.getBody(), "message");
						switch (apiException.getMessage()){
						case "member/quantity_limit":
							showToast(R.string.room_quantity_limit);
							break;
						case "room/non_member_not_supported":
						case "room/join_quantity_limit":
							DialogHelper.showMessageDialog(JoinRoomActivity.this, message);
							break;
						case "member/room_invalid_password":
							showToast(R.string.room_passwd_error);
							break;
						case "member/room_invalid_answer":
							showToast(R.string.answer_error);
							break;
						default:
							showToast(R.string.join_room_fail);
							break;
						}
						break;
					case 401:
						GradeUtils.handleUnauthorized(JoinRoomActivity.this);
						break;
					default:
						// Other codes show the body's "message" text in a dialog, or a generic
						// server error when the body is empty.
						if (TextUtils.isEmpty(apiException.getBody())) {
							showToast(R.string.connect_server_error);
							break;
						}
						DialogHelper.showMessageDialog(JoinRoomActivity.this, JsonUtils.getString(apiException.getBody(), "message"));
						break;
					}
				}
			};
	}



	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initListeners looks up views.
		inflateContent(R.layout.activity_join_room);
		initListeners();
	}

	/**
	 * 错误管理
	 * @param throwable  错误
	 */
	@Override
	public void handleError(Throwable throwable) {
		hideLoading();
        LogUtils.error(TAG, throwable.getLocalizedMessage());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the apply dialog so it does not outlive the activity.
		GradeUtils.dismissDialog(mApplyDialog);
	}


	/**
	 * 提问和密码的判断处理
	 */
	public final void prepareJoin() {
		if (authRule == null) {
			return;
		}
		// Locks the room id once a room is resolved, so the shown id stays tied to roomId.
		et_room_id.setEnabled(false);
		switch (authRule.getMold()) {
		case "audit":
		case "all":
			showLoading();
			// "audit" and "all" rooms need no input, so the join is sent at once with null mold
			// and password.
			presenter.getRoomModel().joinRoom(roomId, null, null);
			break;
		case "answer":
			showAuthInput(false);
			break;
		case "pwd":
			showAuthInput(true);
			break;
		default:
			break;
		}
	}

	/**
	 *  显示提问或密码布局
	 * @param isPWD true 显示密码输入，false 显示问题输入
	 */
	public final void showAuthInput(boolean isPWD) {
		ll_auth.setVisibility(View.VISIBLE);
		if (isPWD) {
			tv_question.setText(R.string.need_room_passwd);
			et_answer.setHint(R.string.input_room_passwd);
		} else {
			tv_question.setText(R.string.need_answer_question);
			// For a question rule the hint shows the room's question text.
			et_answer.setHint(authRule.getQuestion());
		}
	}

	/**
	 * 申请已发送、等待房主审核的提示弹窗
	 */
	public final void showApplyDialog() {
		mApplyDialog = new CommonDialog(this, R.layout.dialog_base_positive_msg);
		mApplyDialog.setTitleText(R.string.already_send_apply);
		mApplyDialog.setMessageText(R.string.wait_room_owner_auth);
		// Confirming closes the activity, since the user must wait for the owner's approval.
		mApplyDialog.setPositiveButton(R.string.OK, this::onApplyConfirm);
		mApplyDialog.show();
	}

	/**
	 * 提示消息弹窗点击事件
	 * @param dialog 弹窗
	 * @param which  操作项
	 */
	private void onApplyConfirm(DialogInterface dialog, int which) {
		finish();
	}

	/**
	 * 加入房间成功后的调用
	 */
	public final void joinSuccess() {
		showToast(R.string.join_room_success);
		// Asks room list subscribers to refresh. FIRST_ONLINE is posted whenever the preference is
		// unset or true, and this class never clears it.
		EventBus.getDefault().post(new EventBusMsg<>("REFRESH_ROOM_LIST"));
		if (PreferenceUtils.getBoolean("FIRST_ONLINE", true, getApplication())) {
			EventBus.getDefault().post(new EventBusMsg<>("FIRST_ONLINE"));
		}
		GradeUtils.startActivity(JoinRoomActivity.this, GameMainActivity.class);
		// Finishing after starting the main screen keeps this screen off the back stack.
		finish();
	}

	/**
	 * 点击事件
	 * @param view 点击的View
	 */
	private void onJoinClick(View view) {
		joinRoom();
	}


	/**
	 *  返回点击事件
	 * @param view 点击的View
	 */
	private void onBackClick(View view) {
		onBackPressed();
	}
}
