/*
 * Runs the launch splash: it fetches the startup ad list over HTTP, parses the first entry into an
 * AdverInfo, picks the media whose size is closest to the screen and loads it with Glide. A
 * Handler drives the flow, with message 2 as a four-second timeout and message 1 as a countdown
 * tick carrying the remaining count in arg1. Every exit path goes through jumpToNext, which acts
 * once and opens the guide, login or an in-app web page before finishing. Tapping the ad can open
 * a browser instead, and onResume then moves on to the next screen.
 */
package com.brivatia.pgygame.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.BaseActivity;
import com.brivatia.pgygame.bean.AdverInfo;
import com.brivatia.pgygame.bean.ImageInfo;
import com.brivatia.pgygame.ui.activity.login.LoginActivity;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import app.module.core.util.StatusBarUtils;

import lib.common.core.utils.CommonUtils;
import lib.game.app.ui.activity.AdCountdownTask;
import com.brivatia.pgygame.util.GradeUtils;
import com.brivatia.pgygame.util.JsonUtils;
import com.brivatia.pgygame.util.LogUtils;
import com.brivatia.pgygame.util.RxUtils;
import lib.game.app.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Starting count of the ad countdown, in seconds.
     */
    public int countdown = 4;//广告页面跳转倒计时，秒

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Skip and ad taps both go through jumpToNext, so a tap after the splash has moved on does
        // nothing.
        if (id == R.id.btn_skip) {
            jumpToNext(null);
        } else if (id == R.id.iv_ad) {
            LogUtils.log("url = " + adUrl + ";target = " + adTarget);
            // A _self target shows the ad URL in the app's WebActivity; any other target,
            // including an empty one, goes to an external browser.
            if (TextUtils.equals("_self", adTarget)) {
                jumpToNext(adUrl);
            } else { //默认在浏览器打开
                boolean open = false;
                if (!TextUtils.isEmpty(adUrl)) {
                    try {
                        Uri browseUri = Uri.parse(adUrl);
                        Intent browse = new Intent(Intent.ACTION_VIEW);
                        browse.setData(browseUri);
                        browse.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(browse);
                        open = true;
                    } catch (Exception e) {
                        open = false;
                    }
                }
                // True only when the browser actually started; an empty URL or a failed
                // startActivity leaves it false, and the splash then waits for the timeout or
                // countdown.
                adOpenedExternally = open;
            }
        }
    }

    /**
     * While true, jumpToNext returns early, so timer and timeout messages cannot open another
     * screen over the browser; onResume clears it and moves on.
     */
    public boolean adOpenedExternally;
    /**
     * Makes jumpToNext one-shot: the first caller opens the next screen and later calls return.
     */
    public boolean hasJumped;
    public Disposable disposable;
    public TextView skipTextView;
    public ImageView adImageView;
    public String adUrl = "";
    public String adTarget = "";

    /**
     * An empty or null url goes to the guide screen while the first-run preference is still true
     * (its default), otherwise to login; a non-empty url opens WebActivity in ad mode. The splash
     * finishes in every case that gets past the guard.
     */
    public final void jumpToNext(String url) {
        if (adOpenedExternally || hasJumped) {
            return;
        }
        hasJumped = true;
        if (TextUtils.isEmpty(url)) {
            SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
            boolean isFirst = preferences.getBoolean("2.1.0", true);
            if (isFirst) {
                startActivity(new Intent(MainActivity.this, AppGuideActivity.class));
            } else {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
        } else {
            Intent intent = new Intent(MainActivity.this, WebActivity.class);
            intent.putExtra("WEB_LOAD_URL_TYPE", "WEB_AD");
            intent.putExtra("WEB_AD_URL", url);
            startActivity(intent);
        }
        finish();
    }

    public Timer timer;
    public TimerTask timerTask;
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isFinishing = false;
        // When another activity already sits below this one in the task and the intent is a
        // launcher MAIN intent, the splash finishes at once, so a relaunch from the home screen
        // returns to the running task instead of starting over.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    isFinishing = true;
                }
            }
        }
        if (isFinishing) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setTranslucentStatus(this);
        }
        setContentView(R.layout.activity_main);
        adImageView = findViewById(R.id.iv_ad);
        adImageView.setOnClickListener(this);
        skipTextView = findViewById(R.id.btn_skip);
        skipTextView.setOnClickListener(this);
        hasJumped = false;
        adOpenedExternally = false;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // Pushes the skip button below the translucent status bar by the bar's height plus 15
            // dp.
            GradeUtils.setMargins(skipTextView, 0, GradeUtils.getStatusBarHeight(this) + GradeUtils.dp2px(15, this), 0, 0);
        }

        // Message 1 shows the skip label plus the count while arg1 is positive, moves on at 0 and
        // hides the skip button when negative; message 2 moves on directly. Returning false lets
        // Handler.handleMessage see the message too.
        handler = new Handler((Message msg) -> {
            switch (msg.what) {
                case 1:
                    if (msg.arg1 > 0) {
                        skipTextView.setText(MessageFormat.format("{0}{1}", getString(R.string.skip),
                                msg.arg1));
                    }
                    if (msg.arg1 == 0) {
                        jumpToNext(null);
                    } else if (msg.arg1 < 0) {
                        skipTextView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    jumpToNext(null);
                    break;
                default:
                    break;
            }
            return false;
        });
        timer = new Timer();
        // Created now but scheduled only once the ad image is ready.
        timerTask = new AdCountdownTask(this);
        // Without a network the splash moves on immediately and no request is made.
        if (!GradeUtils.isNetworkAvailable(this)) {
            showToast(R.string.network_connect_fail);
            jumpToNext(null);
        } else {
            // Timeout: if no image is shown within four seconds the splash moves on; a successful
            // image load removes this message.
            handler.sendEmptyMessageDelayed(2, 4 * 1000);
            ArrayMap<String, String> map = new ArrayMap<>();
            GetRequest request = EasyHttp.get("https://client-api.example/materials/PGYGAME_ANDROID_STARTUP");
            // Parsing runs inside flatMap, so a JSON error reaches the error consumer below and
            // the splash moves on.
            disposable = request.
                    headers("Authorization", "Bearer ")
                    .params(map).
                            execute(String.class)
                    .flatMap(body -> {
                        try {
                            JSONArray array = new JSONArray(body);
                            AdverInfo info = new AdverInfo();
                            // An empty array yields an AdverInfo with no fields set.
                            if (array.length() > 0) {
                                JSONObject data = array.getJSONObject(0);
                                info.setUrl(JsonUtils.getString(data, "url"));
                                info.setTarget(JsonUtils.getString(data, "target"));
                                info.setExpireDate(JsonUtils.getString(data, "expiretime"));
                                JSONArray jsonArray = data.getJSONArray("medias");
                                ArrayList<ImageInfo> imageInfos = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ImageInfo imageInfo = new ImageInfo();
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    imageInfo.setUrl(JsonUtils.getString(object, "url"));
                                    imageInfo.setWidth(JsonUtils.getInt(object, "width"));
                                    imageInfo.setHeight(JsonUtils.getInt(object, "height"));
                                    imageInfo.setContentType(JsonUtils.getString(object, "content-type"));
                                    imageInfos.add(imageInfo);
                                }
                                int screenWidth = CommonUtils.getScreenWidth(this);
                                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                                // Height falls back to 0 when no WindowManager is available.
                                int screenHeight = windowManager != null ? windowManager.getDefaultDisplay().getHeight() : 0;
                                String imageUrl = "";
                                if (imageInfos.size() != 0) {
                                    // pick the image whose size is closest to the screen
                                    ImageInfo imageInfo = null;
                                    for (ImageInfo candidate : imageInfos) {
                                        // Distance is the sum of width and height differences; on
                                        // a 1080x1920 screen, 720x1280 scores 360+640=1000 and
                                        // 1080x2340 scores 0+420=420, so the second wins. The
                                        // strict comparison keeps the earlier candidate on a tie.
                                        if (imageInfo == null || Math.abs(imageInfo.getWidth() - screenWidth) + Math.abs(imageInfo.getHeight() - screenHeight)
                                                > Math.abs(candidate.getWidth() - screenWidth) + Math.abs(candidate.getHeight() - screenHeight)) {
                                            imageInfo = candidate;
                                        }
                                    }
                                    imageUrl = imageInfo != null ? imageInfo.getUrl() : "";
                                }
                                info.setPicUrl(imageUrl);
                            }
                            return Observable.just(info);
                        } catch (Throwable e) {
                            throw rethrowUnchecked(e);
                        }
                    }).compose(RxUtils.applySchedulers())
                    .subscribe(this::showAd, err -> {
                        if (!hasJumped) {
                            jumpToNext(null);
                        }
                        if (err instanceof ApiException) {
                            int code = ((ApiException) err).getCode();
                            if (code == HttpsURLConnection.HTTP_NO_CONTENT) {
                                LogUtils.info(TAG, "requestLoadAd:" + err.getMessage());
                            }
                        } else {
                            LogUtils.error(TAG, "requestLoadAd:" + err.getLocalizedMessage());
                        }
                    });
        }
    }

    /**
     * Ignored once the splash has moved on. Stores the link and target for onClick, moves on if
     * the ad is expired or has no picture, and otherwise loads the picture centre-cropped.
     */
    public final void showAd(AdverInfo adverInfo) {
        if (hasJumped) {
            return;
        }
        this.adUrl = adverInfo.getUrl();
        this.adTarget = adverInfo.getTarget();
        String url = adverInfo.getPicUrl();
        if (TimeUtils.isExpired(adverInfo.getExpireDate()) || TextUtils.isEmpty(url)) {
            if (!hasJumped) {
                jumpToNext(null);
            }
            return;
        }
        RequestOptions options = new RequestOptions().centerCrop();
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(url);
        requestBuilder.apply(options);
        RequestListener<Drawable> loadListener = new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource source, boolean firstResource) {
                // Removing the timeout hands control to the countdown timer, which starts with no
                // delay and a one-second period.
                handler.removeMessages(2);
                skipTextView.setVisibility(View.VISIBLE);
                adImageView.setVisibility(View.VISIBLE);
                if (timer != null)
                    timer.schedule(timerTask, 0, 1000);
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean firstResource) {
                showToast(R.string.connect_server_error);
                // A failed load sends message 2 at once instead of waiting for the timeout.
                handler.sendEmptyMessage(2);
                adImageView.setVisibility(View.INVISIBLE);
                return false;
            }
        };
        requestBuilder.listener(loadListener);
        requestBuilder.into(adImageView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending timeout and tick messages are dropped and the countdown timer is cancelled, so
        // they cannot start another screen after destroy.
        if (handler != null) {
            handler.removeMessages(2);
            handler.removeMessages(1);
        }
        if (timer != null) {
            timer.cancel();
        }
        RxUtils.dispose(disposable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the external browser; the flag is cleared first because jumpToNext returns
        // early while it is set.
        if (adOpenedExternally) {
            adOpenedExternally = false;
            jumpToNext(null);
        }
    }

    // lets checked exceptions from the JSON parsing reach the error consumer unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
        // the method never returns, and its RuntimeException return type only lets callers write
        // throw in front of the call.
        throw (T) thrown;
    }

}
