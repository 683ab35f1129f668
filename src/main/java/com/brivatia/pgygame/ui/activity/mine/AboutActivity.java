/*
 * Shows the about screen: it fills in the title and an upper-cased version label, logs a page-view
 * analytics event, and wires each row to its own action. Most rows hand a fixed URL or a page key
 * to WebUrlUtils. One row starts PrivacySettingActivity, one asks GradeUtils to start app rating,
 * and one copies the app name to the clipboard. onCreate sets the layout before calling the two
 * init methods, because both look up views in it.
 */
package com.brivatia.pgygame.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.WebUrlUtils;
import com.brivatia.pgygame.util.PlatformUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.BaseActivity;

/**
 * 获取app相关信息
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initListeners();
		initData();
	}
	/**
	 * Fills the static texts and logs the page view; onCreate calls it before initData. The %S
	 * conversion upper-cases the whole version string, so a name such as 2.1.0-beta shows as
	 * 2.1.0-BETA.
	 */
	@Override
	public void initListeners() {
		Analytics.onEvent("关于蒲公英联机平台", "关于蒲公英联机平台_页面");
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.about_us));
		((TextView) findViewById(R.id.tv_app_version)).setText(String.format("版本 %S", GradeUtils.getVersionName(this)));
	}

	@Override
	public void initData() {
		// Each click handler below takes the clicked View only to match the listener signature,
		// and none of them reads it.
		findViewById(R.id.fl_back).setOnClickListener(this::onBackClick);
		findViewById(R.id.rl_official_website).setOnClickListener(this :: showOfficialWebsite);
		findViewById(R.id.rl_reward_score).setOnClickListener(this::openRewardScore);
		findViewById(R.id.tv_user_license_agreement).setOnClickListener(this::openUserLicenseAgreement);
		findViewById(R.id.tv_service_private_policy).setOnClickListener(this::openPrivacyPolicy);
		// The privacy-settings row is shown or hidden by a platform flag, but its click listener
		// is attached in both cases. A GONE view cannot receive clicks, so the listener only
		// matters when the row is visible.
		findViewById(R.id.privacy_setting).setVisibility(PlatformUtils.isPrivacySettingVisible() ? View.VISIBLE : View.GONE);
		findViewById(R.id.privacy_setting).setOnClickListener(this::openPrivacySetting);
		findViewById(R.id.third_sdk).setOnClickListener(this::openThirdSdkList);
		findViewById(R.id.personal_privacy_setting).setOnClickListener(this::openPersonalPrivacy);
		findViewById(R.id.privacy_remark).setOnClickListener(this::openPrivacyRemark);
		findViewById(R.id.anti_safe_layout).setOnClickListener(this::openSafeHelp);
		findViewById(R.id.call_us).setOnClickListener(this :: callUs);
		findViewById(R.id.rl_official_account).setOnClickListener(this::copyPublicAccount);
	}

	private void onBackClick(View v) {
		finish();
	}

	/**
	 * Opens the site first and logs the analytics event after it.
	 */
	private void showOfficialWebsite(View v) {
		WebUrlUtils.openUrl("https://home.vendor.example/", this);
		Analytics.onEvent("关于蒲公英联机平台", "关于蒲公英联机平台_蒲公英联机平台官网");
	}

	/**
	 * Unlike the website row, this link logs no analytics event.
	 */
	private void callUs(View v) {
		WebUrlUtils.openUrl("http://link.vendor.example/qWJZbq", this);
	}

	private void copyPublicAccount(View v) {
		Analytics.onEvent("关于蒲公英联机平台", "关于蒲公英联机平台_官方公众号");
		// The confirmation toast appears only when the copy reports success; on failure the tap
		// has no visible effect.
		if (GradeUtils.copyToClipboard(this, getString(R.string.app_name))) {
			showToast(R.string.copy_public_account);
		}
	}

	private void openRewardScore(View v) {
		GradeUtils.rateApp(this);
		Analytics.onEvent("关于蒲公英联机平台", "关于蒲公英联机平台_奖励5分激励一下");
	}

	private void openUserLicenseAgreement(View v) {
		// Each web-page handler passes a fixed page key and two false flags to WebUrlUtils
		// unchanged. Only the key differs between these handlers.
		WebUrlUtils.openWebPage("WEB_USER_PRIVACY", false, false, this);
	}

	private void openPrivacyPolicy(View v) {
		WebUrlUtils.openWebPage("WEB_PRIVACY_POLICY", false, false, this);
	}

	private void openPrivacySetting(View v) {
		// The only row here that opens another screen of this package directly rather than through
		// a utility.
		startActivity(new Intent(this, PrivacySettingActivity.class));
	}

	private void openThirdSdkList(View v) {
		WebUrlUtils.openWebPage("THIRD_SDK", false, false, this);
	}

	private void openPersonalPrivacy(View v) {
		WebUrlUtils.openWebPage("PERSONAL_PRIVACY", false, false, this);
	}

	private void openPrivacyRemark(View v) {
		WebUrlUtils.openWebPage("PRIVACY_REMARK", false, false, this);
	}

	private void openSafeHelp(View v) {
		WebUrlUtils.openWebPage("SAFE_HELP_URL", false, false, this);
	}
}
