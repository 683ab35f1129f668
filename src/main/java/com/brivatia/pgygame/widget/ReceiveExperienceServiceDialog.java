/*
 * Shows a borderless dialog with the stored trial length in days and a row to claim a trial
 * service. A tap on that row calls requestTrial, which subscribes to
 * RoomApi.openExperienceService. In handleError, error code 201 counts as opened: this dialog
 * closes, an OpenServiceDialog is shown and the listener is told. onDestroy passes the pending
 * request to RxUtils.dispose.
 */
package com.brivatia.pgygame.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brivatia.pgygame.util.PreferenceUtils;
import com.brivatia.pgygame.util.RxUtils;
import app.lib.common.utils.ToastUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.RoomApi;
import common.module.core.text.GradientColorSpan;

import com.brivatia.pgygame.R;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

public class ReceiveExperienceServiceDialog extends DialogFragment implements View.OnClickListener {

    public Disposable subscription;
    public View rootView;
    /**
     * Static, so it is shared by all instances and holds the most recently shown
     * OpenServiceDialog.
     */
    public static OpenServiceDialog openServiceDialog;
    /**
     * Optional and set by the host; it is called only on the code 201 path.
     */
    public ServiceOpenedListener listener;

    /**
     * Covers the whole text with a single gradient span from startColor to endColor, and the
     * exclusive flags keep text inserted at either end outside the span.
     */
    public static SpannableStringBuilder buildHighlightText(String text, int startColor, int endColor) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        spannableString.setSpan(new GradientColorSpan(startColor, endColor), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public interface ServiceOpenedListener {
        void onServiceOpened();
    }

    private void handleError(Throwable throwable) throws Exception {
        // Every error closes this dialog first, before it is sorted below.
        dismiss();
        LogUtils.log("openExperienceService---throwable---" + throwable.getMessage());

        if (throwable instanceof ApiException){
            // Code 201 is treated as the trial being opened: the follow-up dialog is shown through
            // this fragment's manager and the listener is notified. Any other code, or any error
            // that is not an ApiException, only shows the failure toast.
            if(201 == ((ApiException) throwable).getCode()){
                openServiceDialog = new OpenServiceDialog();
                openServiceDialog.show(getFragmentManager(), "OpenServiceDialog");
                if (listener != null) {
                    listener.onServiceOpened();
                }
            }else{
                ToastUtils.show(getActivity(), R.string.pick_up_trial_service_failed, Toast.LENGTH_SHORT);
            }
        }else {
            ToastUtils.show(getActivity(), R.string.pick_up_trial_service_failed, Toast.LENGTH_SHORT);
        }
    }

    public final void bindClickListeners() {
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.ll_get_service).setOnClickListener(this);
    }

    /**
     * Reads the trial day count from preferences, shows 0 when the key is missing, and colours the
     * number with a gradient between two fixed colours.
     */
    public final void showTrialDays() {
        //enjoytryday：体验天数
        int days = PreferenceUtils.getInt("enjoytryday", 0, getActivity());
        ((TextView) rootView.findViewById(R.id.tv_day)).setText(buildHighlightText(Integer.toString(days),
                Color.parseColor("#FFEB78"), Color.parseColor("#F8B304")));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_no_border);
    }

    /*onCreateView ()是Fragment的创建视图回调方法，在该方法中创建并返回Fragment的布局视图。*/
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_receive_experience, container);
        showTrialDays();
        bindClickListeners();
        return rootView;
    }

    /**
     * A tap while a request is pending is ignored, so onDestroy disposes the only live request. The
     * success result is ignored, and the outcome is handled only in handleError.
     */
    public final void requestTrial() {
        if (subscription != null && !subscription.isDisposed()) {
            return;
        }
        //领取试用服务
        subscription = RoomApi.openExperienceService()
                .compose(RxUtils.applySchedulers())
                .subscribe(orderExperienceBean -> {
                },
                        this::handleError);
    }

    @Override
    public void onClick(View v) {
        // Only the two views bound in bindClickListeners lead here, and any other id is ignored.
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.ll_get_service:
                requestTrial();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // subscription is still null here if the claim row was never tapped.
        RxUtils.dispose(subscription);
    }
}
