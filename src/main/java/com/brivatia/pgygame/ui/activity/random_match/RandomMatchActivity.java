/*
 * Runs the random-match waiting screen: creating it starts a wave animation, a 120-second
 * countdown and a random match request for the game id passed in the intent. Match callbacks form
 * a chain: a match success stores the room and asks for the room list, and a room list holding
 * that room opens the online room screen. A received room id is joined unless the user has already
 * confirmed quitting. Errors, an empty room id and an expired countdown all show a failure toast
 * and close the screen. The quit dialog sets a flag that the room-id callback checks, and
 * onDestroy stops the animation, dismisses the dialog and disposes the countdown.
 */
package com.brivatia.pgygame.ui.activity.random_match;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivatia.pgygame.dialog.CommonDialog;
import com.brivatia.pgygame.helper.DialogHelper;
import com.brivatia.pgygame.ui.contract.match.MatchListener;
import com.brivatia.pgygame.ui.contract.match.MatchPresenter;
import com.brivatia.pgygame.util.Analytics;
import com.brivatia.pgygame.util.ListUtils;
import com.brivatia.pgygame.utils.HtmlUtils;
import com.brivatia.pgygame.util.RxUtils;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.LogUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.mvp.BaseView;
import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.bean.GameRoom;
import com.brivatia.pgygame.bean.UserRoom;
import com.brivatia.pgygame.ui.activity.online_room.OnlineRoomActivity;
import com.brivatia.pgygame.widget.WaveView;
import com.zhouyou.http.exception.ApiException;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RandomMatchActivity extends BaseView<MatchPresenter, MatchListener> {

    public static final String TAG = RandomMatchActivity.class.getSimpleName();

    /**
     * Set by onMatchSuccess and read by onRoomListUpdated to pick the target room, so a room list
     * is only usable after a match success has stored it.
     */
    public GameRoom gameRoom;

    public WaveView waveView;
    public TextView timeView;
    public CommonDialog quitDialog;

    /**
     * Becomes true only when the quit dialog is confirmed; after that an incoming room id is not
     * joined.
     */
    public boolean exitConfirmed;

    /**
     * Kept so onDestroy can dispose the countdown, which stops it from later calling onComplete on
     * a finished screen.
     */
    public Disposable countdownDisposable;

    // 构造并返回匹配回调
    public MatchListener createMatchCallback() {
        return new MatchListener() {
            @Override
            public void onMatchSuccess(GameRoom room) {
                LogUtils.info(TAG, room.toString());
                gameRoom = room;
                // The room list is fetched to find the full UserRoom entry for the matched room;
                // that entry is what the online room screen receives.
                presenter.getMatchModel().requestRoomList();
            }

            @Override
            public void onRoomListUpdated(List<UserRoom> roomlist) {
                if (ListUtils.isEmpty(roomlist)) {
                    return;
                }

                // 目标房间匹配成功，跳转到房间界面
                for (UserRoom roomItem : roomlist) {
                    // Only the first entry with the stored room id is used. A list without it does
                    // nothing, so the screen keeps waiting until another update or the countdown
                    // ends.
                    if (roomItem != null && roomItem.getRoomid() == gameRoom.getRoomid()) {
                        navigateToOnlineRoom(roomItem);
                        break;
                    }
                }
            }

            @Override
            public void onRoomIdReceived(String roomId) {
                LogUtils.info(TAG, "roomId :" + roomId);
                // An empty id, or an id arriving after the user confirmed quitting, goes to the
                // failure branch instead of joining.
                if (!TextUtils.isEmpty(roomId) && !exitConfirmed) {
                    // 返回了房间id, 执行房间加入
                    presenter.getMatchModel().joinRoom(HtmlUtils.parseInt(roomId), null, null);
                } else {
                    showToast(R.string.match_failed);
                    finish();
                }
            }

            @Override
            public void onMatchError(Throwable e) {
                if (e instanceof ApiException) {
                    int code = ((ApiException) e).getCode();
                    // 401 goes to unauthorized handling. 400 opens the non-member dialog only for
                    // the exact message "room/non_member_not_supported". Every other code and any
                    // non-API error shows the failure toast.
                    if (code == 401) {
                        GradeUtils.handleUnauthorized(RandomMatchActivity.this);
                    } else if (code == 400) {
                        String message = e.getMessage();
                        if (!TextUtils.isEmpty(message) && message.equals("room/non_member_not_supported")) {
                            DialogHelper.showNonMemberDialog(RandomMatchActivity.this);
                        } else {
                            showToast(R.string.match_failed);
                        }
                    } else {
                        showToast(R.string.match_failed);
                    }
                } else {
                    showToast(R.string.match_failed);
                }
                // Every error path ends the screen, whichever message or dialog was shown.
                finish();
            }
        };
    }

    @Override
    public MatchPresenter createPresenter() {
        return new MatchPresenter();
    }

    @Override
    public void onBackPressed() {
        showQuitDialog(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_match);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        waveView.stop();
        GradeUtils.dismissDialog(quitDialog);
        RxUtils.dispose(countdownDisposable);
    }

    public final void startMatching() {
        waveView.start();
        startCountdown();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra reads as 0 and sends no match request. The animation and countdown
            // still run, so the screen ends with the failure toast after 120 seconds.
            int gameId = intent.getIntExtra("gameid", 0);
            if (gameId != 0) {
                presenter.getMatchModel().randomMatch(gameId);
            }
        }
    }

    // 120 秒倒计时，结束时仍未匹配成功则视为失败
    public final void startCountdown() {
        // The first tick has no delay. take(121) emits 0 through 120, which the map turns into 120
        // down to 0: tick 0 shows 120, and tick 120 shows 0 about 120 seconds after start, then
        // completion fires.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(121)
                .map(aLong -> 120L - aLong)
                .compose(RxUtils.applySchedulers())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // Shows the remaining count followed by the localized seconds word, for
                        // example 87 and then that word.
                        timeView.setText(MessageFormat.format("{0}{1}", aLong, getString(R.string.second)));
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Reached only if nothing else finished the screen first; a navigation or
                        // error calls finish, and onDestroy disposes this subscription.
                        showToast(R.string.match_failed);
                        finish();
                    }
                });
    }

    @Override
    public void initView() {
        Analytics.onEvent("随机匹配", "随机匹配_页面");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.random_matching);
        waveView = findViewById(R.id.wave_view);
        timeView = findViewById(R.id.tv_time);
        initListener();
        startMatching();
    }

    @Override
    public void initListener() {
        findViewById(R.id.fl_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.g_button).setOnClickListener(this::onCancelClick);
    }

    private void onBackClick(View v) {
        showQuitDialog(true);
    }

    private void onCancelClick(View v) {
        showQuitDialog(false);
    }

    /**
     * Each call builds a new dialog and overwrites quitDialog, so onDestroy dismisses only the
     * most recent one.
     */
    public final void showQuitDialog(boolean isBackPress) {
        Analytics.onEvent("随机匹配", "随机匹配_取消匹配");
        quitDialog = new CommonDialog(this, R.layout.dialog_base_title);
        quitDialog.setContent(isBackPress ? R.string.sure_quit_match : R.string.sure_cancel_match);
        quitDialog.setPositiveButton(R.string.OK, this::onQuitConfirmed);
        quitDialog.show();
    }

    private void onQuitConfirmed(DialogInterface dialog, int which) {
        // The flag is set before finish so that a room id arriving in the meantime takes the
        // failure branch rather than joining the room.
        exitConfirmed = true;
        finish();
    }

    /**
     * 跳转到房间界面
     */
    public final void navigateToOnlineRoom(UserRoom userRoom) {
        showToast(R.string.match_success);
        // Two refresh events go out before the room screen opens, for subscribers of the room list
        // and of the match count.
        EventBus.getDefault().post(new EventBusMsg<>("REFRESH_ROOM_LIST"));
        EventBus.getDefault().post(new EventBusMsg<>("REFRESH_MATCH_TIMES"));
        Intent intent = new Intent();
        intent.putExtra("online_room", userRoom);
        intent.setClass(this, OnlineRoomActivity.class);
        startActivity(intent);
        // Finishing here keeps back navigation from the room screen from returning to this waiting
        // screen.
        finish();
    }
}
