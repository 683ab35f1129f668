/*
 * Collects free-text feedback together with the phone field's text and submits it through RoomApi.
 * RxUtils.ioMain is applied to the request before subscribing. The text watcher only toggles the
 * commit button on non-empty content, while the click handler enforces a 15 to 500 character range
 * before showing the loading dialog and subscribing. The dialog and the subscription handle are
 * fields shared between submit, the callbacks and onDestroy, which closes the dialog and disposes
 * the request so no callback runs on a finished screen.
 */
package com.brivatia.pgygame.ui.activity.mine;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivatia.pgygame.dialog.LoadingDialog;
import com.brivatia.pgygame.util.RxUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.RoomApi;
import com.brivatia.pgygame.listener.SimpleTextWatcher;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.BaseActivity;
import com.brivatia.pgygame.widget.EditTextView;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, LoadingDialog.TimeoutListener {
	public EditText contentEditText;
	public EditTextView phoneEditText;
	public Button commitButton;
	/**
	 * Created once in createLoadingDialog and reused for every submit; dismissLoading and
	 * showLoadingDialog both tolerate it being null.
	 */
	public LoadingDialog loadingDialog;
	/**
	 * Holds the latest submit subscription; a second submit overwrites it, so only the newest one
	 * is disposed in onDestroy.
	 */
	public Disposable commitDisposable;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initListeners();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissLoading();
		RxUtils.dispose(commitDisposable);
	}
	@Override
	public void initListeners() {
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.feedback));
		contentEditText = findViewById(R.id.et_feedback_content);
		phoneEditText = findViewById(R.id.et_feedback_phone);
		commitButton = findViewById(R.id.g_button);
		commitButton.setText(getString(R.string.commit));
		// Starts disabled; the watcher enables it once any text is typed.
		disableCommitButton();
		createLoadingDialog();
	}

	@Override
	public void initData() {
		findViewById(R.id.fl_back).setOnClickListener(this);
		commitButton.setOnClickListener(this);
		contentEditText.addTextChangedListener(contentWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fl_back:
				finish();
				break;
			case R.id.g_button:
				String feedbackContent = contentEditText.getText().toString();
				// Length counts UTF-16 chars: 14 characters give the too-short toast, 501 give the
				// too-long one, and anything from 15 through 500 is submitted.
				if (feedbackContent.length() < 15) {
					showToast(R.string.feedback_suggest);
					return;
				}

				if (feedbackContent.length() > 500) {
					showToast(R.string.feedback_suggest_max);
					return;
				}
				// When the dialog's timeout fires, onTimeout only shows a toast and does not
				// dispose the request, so its callback can still arrive later and close the
				// dialog.
				showLoadingDialog();
				commitDisposable = RoomApi.submitFeedback(feedbackContent, phoneEditText.getText().toString())
						.compose(RxUtils.ioMain())
						.subscribe(this::onCommitSuccess, this::onCommitError);
				break;
			default:
				break;
		}
	}

	@Override
	public void onTimeout() {
		showToast(R.string.request_timeout);
	}


	public final void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.close();
		}
	}

	/**
	 * Initialized with the instance, but reads contentEditText only when the text changes, which
	 * happens after initListeners has assigned it. Enabling on any non-empty text means short
	 * input still reaches the length check in onClick.
	 */
	public SimpleTextWatcher contentWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			if (contentEditText.getText().length() > 0) {
				enableCommitButton();
			} else {
				disableCommitButton();
			}
		}
	};

	public final void createLoadingDialog() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(R.string.commiting);
		// Timeout of 10000 in the dialog's own units; when it expires the dialog calls onTimeout
		// on this activity.
		loadingDialog.setTimeout(10000);
		loadingDialog.setOnTimeoutListener(this);
	}

	public final void enableCommitButton() {
		commitButton.setEnabled(true);
		commitButton.setBackground(getResources().getDrawable(R.drawable.bg_gradient_button_light));
		commitButton.setTextColor(getResources().getColor(R.color.white));
	}

	public final void disableCommitButton() {
        commitButton.setEnabled(false);
        commitButton.setTextColor(getResources().getColor(R.color.white_60));
        commitButton.setBackground(getResources().getDrawable(R.drawable.bg_gradient_button_dark));
	}

	public final void showLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	/**
	 * The returned value is ignored and nothing is toasted or finished here; the visible success
	 * path is the 204 case in onCommitError.
	 */
	private void onCommitSuccess(String s) throws Exception {
		dismissLoading();
	}

	private void onCommitError(Throwable throwable) throws Exception {
		dismissLoading();
		// A 204 arrives as an ApiException and is treated as success: toast, then close the
		// screen. A 401 goes to GradeUtils.onTokenExpired; any other code, or any Throwable that
		// is not an ApiException, shows the generic failure toast.
		if (throwable instanceof ApiException) {
			int code = ((ApiException) throwable).getCode();
			if (204 == code) {
				showToast(R.string.feedback_success);
				finish();
			} else if (401 == code) {
				GradeUtils.onTokenExpired(this);
			} else {
				showToast(R.string.commit_failed);
			}
		} else {
			showToast(R.string.commit_failed);
		}
	}
}
