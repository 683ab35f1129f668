/*
 * Base fragment that caches its Context in onCreate for toasts and sorts API failures. An expired
 * token (code 401) triggers GradeUtils.onTokenInvalid, other API codes are only logged, and
 * non-API errors show a server-error toast.
 */
package com.brivatia.pgygame.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.lib.common.utils.ToastUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.LogUtils;

import com.brivatia.pgygame.R;
import com.zhouyou.http.exception.ApiException;

/**
 * Fragment 基类
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Built from BaseFragment itself, so every subclass logs under the same "BaseFragment" tag.
     */
    public static final String tag = BaseFragment.class.getSimpleName();

    public View contentView;
    public Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context stays null until onCreate runs, so showToast and handleError must not be used
        // before then.
        context = getContext();
    }

    public void initData() {}

    public void handleError(Throwable throwable) {
        if (throwable instanceof ApiException) {
            if (((ApiException) throwable).getCode() == 401) { // token 失效
                GradeUtils.onTokenInvalid(context);
            } else {
                LogUtils.log(tag, throwable.getMessage());
            }
        } else {
            showToast(R.string.connect_server_error);
        }
    }

    public void showToast(int resId) {
        ToastUtils.show(context, resId, Toast.LENGTH_SHORT);
    }

}
