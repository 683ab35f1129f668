/*
 * Shows a single toggle for the personal_recommend preference and writes every change straight
 * back to preferences; the back control calls onBackPressed.
 */
package com.brivatia.pgygame.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.brivatia.pgygame.util.PreferenceUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.BaseActivity;

/**
 * 安全设置
 */

public class SecuritySettingActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses BaseActivity.inflateContent instead of setContentView, and initListeners then finds
        // its views in that content; initData is not called.
        inflateContent(R.layout.security_ui_view);
        initListeners();

    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.security_setting));
        ToggleButton toggleButton = findViewById(R.id.switch_personal);
        // Defaults to on when nothing has been stored yet.
        toggleButton.setChecked(PreferenceUtils.getBoolean("personal_recommend", true, this));
        // The listener is attached after setChecked so that loading the stored value does not
        // trigger a write.
        toggleButton.setOnCheckedChangeListener(this::onPersonalRecommendChanged);
        findViewById(R.id.fl_back).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onPersonalRecommendChanged(CompoundButton compoundButton, boolean checked) {
        // Saved on every flip; nothing else on this screen reads the value back.
        PreferenceUtils.putBoolean("personal_recommend", checked, this);
    }
}
