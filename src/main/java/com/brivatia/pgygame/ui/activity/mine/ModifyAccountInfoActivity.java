/*
 * Shows and edits the signed-in account: the AccountInfo cached in preferences fills the avatar,
 * account name, nickname and remaining avatar-change count, and rows open nickname or password
 * editing, binding, unregistering and avatar picking. A new avatar goes from onActivityResult to
 * uploadAvatarFile, whose JSON reply yields a server uri that saveAvatar sends with the stored
 * user id. The 204 outcome of that save updates the cache and image and posts the file. Through
 * EventBus it receives nickname changes and posts the avatar file and a logout request.
 */
package com.brivatia.pgygame.ui.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivatia.pgygame.dialog.CommonDialog;
import com.brivatia.pgygame.util.PreferenceUtils;
import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.util.ImageFileUtils;
import com.brivatia.pgygame.util.ImageLoader;
import com.brivatia.pgygame.util.RxUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.JsonUtils;
import com.brivatia.pgygame.util.WebUrlUtils;
import com.brivatia.pgygame.util.RoomApi;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.BaseActivity;
import com.brivatia.pgygame.bean.AccountInfo;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.ui.activity.AccountBindActivity;
import com.brivatia.pgygame.ui.activity.personal_avatar.PersonalAvatarActivity;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 修改用户信息页面
 *
 */

public class ModifyAccountInfoActivity extends BaseActivity {

    public Button logoutButton;
    public TextView nickNameText;
    public ImageView avatarImage;
    public TextView accountText;
    public RelativeLayout uploadAvatarLayout;
    public RelativeLayout uploadLoadingLayout;
    public TextView residueDegreeText;

    /**
     * Snapshot loaded from preferences by refreshAccountInfo; null when nothing is cached, in
     * which case the avatar picker does nothing and a saved avatar is not written back to the
     * cache.
     */
    public AccountInfo accountInfo;
    /**
     * Upload and save run as two chained requests, each kept in its own field so onDestroy can
     * dispose both.
     */
    public Disposable avatarUploadDisposable;
    public Disposable avatarSaveDisposable;
    public CommonDialog logoutDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_info);
        initListeners();
        // Must run after initListeners, which assigns the views it writes to; it rereads
        // preferences each time it is called.
        refreshAccountInfo();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only unregisters if initListeners got as far as registering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        GradeUtils.dismissDialog(logoutDialog);
        RxUtils.dispose(avatarUploadDisposable, avatarSaveDisposable);
    }

    @Override
    public void initListeners() {
        Analytics.onEvent("帐号信息", "帐号信息_页面");
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.account_info));
        logoutButton = findViewById(R.id.g_button);
        logoutButton.setText(getString(R.string.logout));
        avatarImage = findViewById(R.id.iv_avatar);
        accountText = findViewById(R.id.tv_account);
        nickNameText = findViewById(R.id.tv_nick_name);
        uploadAvatarLayout = findViewById(R.id.rl_upload_avatar);
        uploadLoadingLayout = findViewById(R.id.rl_upload_loading);
        residueDegreeText = findViewById(R.id.tv_residue_degree);
        // EventBus rejects registering an object with no @Subscribe method; refreshInfo is that
        // method here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        findViewById(R.id.fl_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.rl_nick_name).setOnClickListener(this::onNickNameClick);
        findViewById(R.id.rl_account_bind).setOnClickListener(this::onAccountBindClick);
        findViewById(R.id.rl_modify_pw).setOnClickListener(this::onModifyPasswordClick);
        findViewById(R.id.rl_logout_account).setOnClickListener(this::onUnregisterClick);
        uploadAvatarLayout.setOnClickListener(this::onAvatarClick);
        logoutButton.setOnClickListener(this::onLogoutClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onNickNameClick(View v) {
        openSummaryModifyInfo(0);
    }

    private void onAccountBindClick(View v) {
        GradeUtils.launchActivity(this, AccountBindActivity.class);
        Analytics.onEvent("帐号信息", "帐号信息_帐号绑定");
    }

    private void onModifyPasswordClick(View v) {
        openSummaryModifyInfo(1);
    }

    private void onUnregisterClick(View v) {
        WebUrlUtils.openWebView("ACCOUNT_UNREGISTER", this);
    }

    private void onAvatarClick(View v) {
        openAvatarPicker();
    }

    private void onLogoutClick(View v) {
        showLogoutDialog();
    }

    /**
     * Page type 0 is passed by the nickname row and 1 by the password row, as the page_type extra.
     * Any value other than 0 logs the password analytics label.
     */
    public final void openSummaryModifyInfo(int pageType) {
        Analytics.onEvent("帐号信息", pageType == 0 ? "帐号信息_修改昵称" : "帐号信息_修改密码");
        Intent summaryModifyIntent = new Intent(this, SummaryModifyInfoActivity.class);
        summaryModifyIntent.putExtra("page_type", pageType);
        this.startActivity(summaryModifyIntent);
    }

    public final void saveAvatar(String imgPath, File file) {
        // Needs a non-empty user_id in preferences; without it no save request is made.
        String currentUserId = PreferenceUtils.getString("user_id", "", this);
        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }
        // The success callback is empty; the completed save is handled as the 204 outcome, which
        // reaches onAvatarSaveError as an ApiException.
        avatarSaveDisposable = RoomApi.updateAvatar(currentUserId, imgPath)
                .compose(RxUtils.ioMain())
                .subscribe(s -> {
                }, throwable -> onAvatarSaveError(file, throwable));
    }

    public final void openAvatarPicker() {
        Analytics.onEvent("帐号信息", "帐号信息_上传头像");
        // The click is logged even when no account is cached; the picker then does not open.
        if (accountInfo == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("personal_avatar", accountInfo.getAvatarimg());
        intent.putExtra("avatarid", accountInfo.getAvatarid());
        intent.setClass(this, PersonalAvatarActivity.class);
        // Request code 4 has no branch below; what the code reacts to is a result code of 4 from
        // any request, which reloads the cached account info.
        startActivityForResult(intent, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK and the custom result code 4 are handled; cancels and other codes are
        // ignored.
        if (resultCode == RESULT_OK) {
            // Camera result: prefer the Uri in the returned Intent, else fall back to the fixed
            // camera file, and stop if that file does not exist.
            if (requestCode == 1) { // 拍照
                Uri photoUri;
                //获取拍照返回的uri
                if (data != null && data.getData() != null) {
                    photoUri = data.getData();
                } else { //否则使用file生成uri
                    File file = new File(ImageFileUtils.getImageDir(), ImageFileUtils.CAMERA_FILE_NAME);//拍照的那个临时File
                    if (!file.exists()) {
                        return;
                    }
                    photoUri = ImageFileUtils.getUri(file, ModifyAccountInfoActivity.this);  //获得uri
                }
                if (photoUri != null) {
                    //调用裁剪
                    File cropFile = new File(ImageFileUtils.getImageDir(), ImageFileUtils.CROP_FILE_NAME);  //裁剪图片的文件
                    Uri cropUri = ImageFileUtils.getUri(cropFile, ModifyAccountInfoActivity.this);  //获得裁剪图片uri
                    // Crop output goes to the fixed crop file and comes back under request code 2,
                    // so the next branch picks it up.
                    ImageFileUtils.startCrop(this, photoUri, cropUri, 2);
                }
            } else if (requestCode == 2) { // 裁剪完成
                // Uploads whatever is in the crop file; the result Intent itself is not read.
                File file = new File(ImageFileUtils.getImageDir(), ImageFileUtils.CROP_FILE_NAME);
                if (file.exists()) {
                    uploadAvatarFile(file);
                }
            } else if (requestCode == 3) {
                // Takes a ready file path from the FILE_PATH extra and uploads it without
                // cropping; a missing or empty path is ignored.
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("FILE_PATH"))) {
                    String imgPath = data.getStringExtra("FILE_PATH");
                    if (!TextUtils.isEmpty(imgPath)) {
                        uploadAvatarFile(new File(imgPath));
                    }
                }
            } else if (requestCode == 5 && data != null && data.getData() != null) {
                // Gallery pick: the chosen Uri is cropped into the same crop file, again returning
                // under request code 2.
                Uri imageUri = data.getData();
                File cropFile = new File(ImageFileUtils.getImageDir(), ImageFileUtils.CROP_FILE_NAME);  //裁剪图片的文件
                if (imageUri != null) {
                    ImageFileUtils.startCrop(this, imageUri, ImageFileUtils.getUri(cropFile, ModifyAccountInfoActivity.this), 2);
                }
            }
        } else if (resultCode == 4) {
            // Reloads from preferences, so it shows only what is already cached under
            // account_info.
            refreshAccountInfo();
        }
    }


    public final void uploadAvatarFile(final File file) {
        // The avatar row is disabled and the spinner shown until the flow ends;
        // showUploadAvatarFailed and the 204 branch of onAvatarSaveError are what restore them.
        uploadAvatarLayout.setEnabled(false);
        uploadLoadingLayout.setVisibility(View.VISIBLE);
        avatarUploadDisposable = RoomApi.uploadAvatar(file).compose(RxUtils.ioMain())
                .subscribe(s -> onAvatarUploaded(file, s), this::onAvatarUploadError);
    }

    private void onAvatarUploaded(File file, String data) throws Exception {
        // A body such as {"code":0,"uri":"..."} leads to saveAvatar with that uri; any other code
        // shows the failure state. If the body is not valid JSON the constructor throws, and
        // RxJava routes that to onAvatarUploadError.
        JSONObject jsonObject = new JSONObject(data);
        int code = JsonUtils.getInt(jsonObject, "code");
        if (code == 0) {
            String imgPath = JsonUtils.getString(jsonObject, "uri");
            //保存图片路径
            saveAvatar(imgPath, file);
        } else {
            showUploadAvatarFailed();
        }
    }

    private void onAvatarUploadError(Throwable throwable) throws Exception {
        // Failure UI comes first; a 401 additionally goes to token-expiry handling.
        showUploadAvatarFailed();
        if (throwable instanceof ApiException) {
            if (401 == ((ApiException) throwable).getCode()) {
                GradeUtils.onTokenExpired(this);
            }
        }
    }

    private void onAvatarSaveError(File file, Throwable throwable) throws Exception {
        if (throwable instanceof ApiException) {
            int code = ((ApiException) throwable).getCode();
            // 204 is treated as a completed save: the local file path, not the server uri, is
            // stored in the cached account, the image is loaded from the file, the upload UI is
            // restored and the File is posted on EventBus.
            if (204 == code) {
                if (accountInfo != null) {
                    accountInfo.setAvatarimg(file.getAbsolutePath());
                    PreferenceUtils.putObject("account_info", accountInfo, this);
                }
                ImageLoader.loadFile(this, file, avatarImage);
                showToast(R.string.upload_avatar_success);
                uploadAvatarLayout.setEnabled(true);
                uploadLoadingLayout.setVisibility(View.GONE);
                EventBus.getDefault().post(file);
            } else if (401 == code) {
                GradeUtils.onTokenExpired(this);
            } else {
                showUploadAvatarFailed();
            }
        }
    }

    public final void refreshAccountInfo() {
        accountInfo = (AccountInfo) PreferenceUtils.getObject("account_info", this);
        // Returns early when nothing is cached, leaving the layout's default texts.
        if (accountInfo == null) return;

        //小于0时隐藏不予显示
        if (accountInfo.getAvatartimes() < 0) {
            residueDegreeText.setVisibility(View.GONE);
        } else {
            residueDegreeText.setText(getString(R.string.avatar_residue_degree, String.valueOf(accountInfo.getAvatartimes())));
        }
        // Empty fields keep whatever the views already show instead of clearing them.
        if (!TextUtils.isEmpty(accountInfo.getAccount())) {
            accountText.setText(accountInfo.getAccount());
        }
        if (!TextUtils.isEmpty(accountInfo.getNick())) {
            nickNameText.setText(accountInfo.getNick());
        }
        if (!TextUtils.isEmpty(accountInfo.getAvatarimg())) {
            ImageLoader.loadUrl(this, accountInfo.getAvatarimg(), avatarImage);
        }
    }

    public final void showUploadAvatarFailed() {
        uploadAvatarLayout.setEnabled(true);
        uploadLoadingLayout.setVisibility(View.GONE);
        showToast(R.string.upload_avatar_failed);
    }


    public final void showLogoutDialog() {
        Analytics.onEvent("帐号信息", "帐号信息_退出登录");
        // A new dialog is built on every tap, and only the latest one is kept for onDestroy to
        // dismiss.
        logoutDialog = new CommonDialog(this, R.layout.dialog_base_msg);
        logoutDialog.setTitleText(R.string.sure_logout);
        logoutDialog.setContentText(R.string.logout_exist_game);
        logoutDialog.setPositiveButton(R.string.OK, (dialogInterface, i) -> onLogoutConfirm(dialogInterface, i));
        logoutDialog.show();
    }

    private void onLogoutConfirm(DialogInterface dialog, int which) {
        // Posts the LOGOUT key with no value and closes this screen; acting on the logout is left
        // to EventBus subscribers.
        EventBus.getDefault().post(new EventBusMsg<>("LOGOUT"));
        finish();
    }

    /**
     * Delivered on the main thread so it can touch views. Because generics are erased, every
     * EventBusMsg posted reaches this method, including the LOGOUT one this screen sends; only the
     * NICK_NAME key changes anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshInfo(EventBusMsg<String> msg) {
        if ("NICK_NAME".equals(msg.getEventKey())) {
            nickNameText.setText(msg.getEventValue());
        }
    }
}
