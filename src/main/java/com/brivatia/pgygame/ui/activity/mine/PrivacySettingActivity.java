/*
 * Lists the app's permission-related settings, shows for each whether it is on, and sends the user
 * to the matching system screen. Statuses are recomputed in onResume, so returning from system
 * settings shows the new state. PlatformUtils.isPermissionStatusHidden is checked in two places:
 * it hides the storage and device-info rows, and it also skips their status checks, so those two
 * labels are not written while hidden.
 */
package com.brivatia.pgygame.ui.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.NotificationUtils;
import com.brivatia.pgygame.util.PermissionRequester;
import com.brivatia.pgygame.util.PlatformUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.BaseActivity;
import com.brivatia.pgygame.service.PgyVpnService;

public class PrivacySettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Status labels, assigned in initListeners before onResume first reads them.
     */
    public TextView notificationStatusText;
    public TextView storageStatusText;
    public TextView deviceInfoStatusText;
    public TextView vpnStatusText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        initListeners();
        initData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first display, because onResume always follows onCreate.
        refreshPermissionStatus();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.privacy_setting));
        notificationStatusText = findViewById(R.id.notification_permission_status);
        storageStatusText = findViewById(R.id.storage_permission_status);
        deviceInfoStatusText = findViewById(R.id.device_info_permission_status);
        vpnStatusText = findViewById(R.id.vpn_permission_status);
        // Each of the two sections is hidden together with its divider line.
        if (PlatformUtils.isPermissionStatusHidden()) {
            findViewById(R.id.device_info_permission).setVisibility(View.GONE);
            findViewById(R.id.device_info_line).setVisibility(View.GONE);
            findViewById(R.id.storage_permission).setVisibility(View.GONE);
            findViewById(R.id.storage_line).setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        super.initData();
        findViewById(R.id.fl_back).setOnClickListener(this);
        findViewById(R.id.notification_setting).setOnClickListener(this);
        findViewById(R.id.storage_permission_setting).setOnClickListener(this);
        findViewById(R.id.device_setting).setOnClickListener(this);
        findViewById(R.id.vpn_permission_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.notification_setting:
                NotificationUtils.openNotificationSetting(this);
                break;
            case R.id.storage_permission_setting:
            // Storage and device-info rows both lead to the app's own settings page, where either
            // permission can be changed.
            case R.id.device_setting:
                GradeUtils.openAppSettings(this);
                break;
            case R.id.vpn_permission_setting:
                openVpnSettings();
                break;
            default:
                break;
        }
    }

    public final void openVpnSettings() {
        // ACTION_VPN_SETTINGS is used only from API 24 (N) upward; older versions get a toast
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startActivity(new Intent(Settings.ACTION_VPN_SETTINGS));
        } else {
            showToast(R.string.up_support_setting);
        }
    }

    public final void refreshPermissionStatus() {
        if (!PlatformUtils.isPermissionStatusHidden()) {
            // READ_EXTERNAL_STORAGE decides the storage label and READ_PHONE_STATE the device-info
            // label; each shows opened when granted, otherwise to_setting.
            storageStatusText.setText(PermissionRequester.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    ? R.string.opened : R.string.to_setting);
            deviceInfoStatusText.setText(PermissionRequester.hasPermission(this, Manifest.permission.READ_PHONE_STATE)
                    ? R.string.opened : R.string.to_setting);
        }
        // Reads the static running field of PgyVpnService rather than asking the system about VPN
        // consent.
        vpnStatusText.setText(PgyVpnService.running ? R.string.opened : R.string.to_setting);
        // Notification status checks only the channel whose id is "1".
        notificationStatusText.setText(NotificationUtils.isChannelEnabled(this, "1")
                ? R.string.opened : R.string.to_setting);

    }
}
