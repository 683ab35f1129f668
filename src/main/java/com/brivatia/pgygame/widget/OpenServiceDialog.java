/*
 * Shows a borderless dialog with a looping loading animation and a close button. onCreateView
 * inflates the layout into rootView, then wires the animation and the close click, and both of
 * these need rootView set first. onDestroy stops the animation. The isLoadingAnimStarted flag
 * turns a repeated startLoading or stopLoading into a no-op.
 */
package com.brivatia.pgygame.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brivatia.pgygame.R;

public class OpenServiceDialog extends DialogFragment {

    public View rootView;
    /**
     * True once startLoading has run and until stopLoading runs, even when no drawable was set.
     */
    public boolean isLoadingAnimStarted;
    public AnimationDrawable animationDrawable;


    private void closeDialog(View view) {
        dismiss();
    }

    public final void setupCloseButton() {
        rootView.findViewById(R.id.iv_close).setOnClickListener(this::closeDialog);
    }

    public final void setupLoadingView() {
        ImageView ivLoading = rootView.findViewById(R.id.iv_loading);
        //获取资源文件的动画
        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_anim);
        ivLoading.setBackground(animationDrawable);
        // Started right after the background is set, while the view is still being created, so the
        // animation is already running when the dialog appears.
        startLoading();
    }

    public void startLoading() {
        if (isLoadingAnimStarted) {
            return;
        }
        if (animationDrawable != null) {
            animationDrawable.start();
        }
        isLoadingAnimStarted = true;
    }

    public void stopLoading() {
        if (!isLoadingAnimStarted) {
            return;
        }
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        isLoadingAnimStarted = false;
    }

    /*onCreate()是Fragment的初始化回调方法，通常用于完成Fragment的初始化操作。*/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the dialog_no_border theme here, because setStyle has to run before the dialog
        // is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_no_border);
    }

    /*onCreateView ()是Fragment的创建视图回调方法，在该方法中创建并返回Fragment的布局视图。*/
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_open_service, container);
        setupLoadingView();
        setupCloseButton();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLoading();
    }
}
