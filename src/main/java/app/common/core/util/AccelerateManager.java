/*
 * Holds the state of game acceleration and drives the accelerator SDK that runs the accelerate
 * VPN. The game home page calls register to supply the host activity and a listener. start then
 * creates the SDK, or refreshes its token if it already exists. The SDK reports back through
 * callback, which updates accelerating and notifies the listener. stopAccelerate posts an
 * accelerate_stopping event, and stopSuccess posts it again with false.
 */
package app.common.core.util;

import android.app.Activity;

import com.brivatia.pgygame.bean.EventBusMsg;
import com.brivatia.pgygame.bean.Game;
import com.example.sdkinterface.AccelerateCallback;
import com.example.speed.AgotozSDK;

import org.greenrobot.eventbus.EventBus;

/**
 * 游戏加速：加速的游戏、会话令牌与接入点，经加速器（AgotozSDK）启动与停止加速 VPN，
 * 结果交给游戏主页登记的 AccelerateListener
 */
public class AccelerateManager {
    /**
     * Single process-wide instance, so its state outlives any one activity.
     */
    private static final AccelerateManager INSTANCE = new AccelerateManager();

    /**
     * Activity the SDK is created on; changing it in register forces a new SDK on the next start.
     */
    private Activity host;
    private AccelerateListener listener;
    private AgotozSDK sdk;
    /**
     * Set only by the SDK callbacks, so it stays false between start and startSuccess.
     */
    private boolean accelerating;
    private Game game;
    private String proxy;
    private String serverIp;
    private String popIp;
    /** 加速开始的时间（秒） */
    private long startTime;

    public interface AccelerateListener {
        void onAccelerateConnected();

        void onAccelerateStopped();

        void onAccelerateFailed();
    }

    /**
     * SDK results arrive here; every method tolerates a null listener.
     */
    private final AccelerateCallback callback = new AccelerateCallback() {
        @Override
        public void error(String error) {
            accelerating = false;
            if (listener != null) listener.onAccelerateFailed();
        }

        @Override
        public void startSuccess() {
            accelerating = true;
            if (listener != null) listener.onAccelerateConnected();
        }

        @Override
        public void stopSuccess() {
            accelerating = false;
            // Clearing the start time on stop means a later read of 0 indicates no running
            // session.
            startTime = 0;
            EventBus.getDefault().post(new EventBusMsg<>("accelerate_stopping", false));
            if (listener != null) listener.onAccelerateStopped();
        }
    };

    private AccelerateManager() {
    }

    public static AccelerateManager getInstance() {
        return INSTANCE;
    }

    /** 游戏主页登记：加速器的广播在它上面接收，结果交给 listener */
    public void register(Activity activity, AccelerateListener listener) {
        // Switching to a new activity drops the old SDK reference without stopping it, so the next
        // start builds one on the new host.
        if (host != activity) {
            host = activity;
            sdk = null;
        }
        this.listener = listener;
    }

    /** 已取得 VPN 授权（VpnHelper2）后启动加速 VPN */
    public void start(Activity activity, String proxy, String title) {
        if (sdk == null) {
            sdk = new AgotozSDK(host != null ? host : activity, proxy, title);
            sdk.start(callback, null);
        } else {
            sdk.updateToken(proxy);
        }
        sdk.handleActivityResult(AgotozSDK.REQUEST_VPN, Activity.RESULT_OK, null);
    }

    /** 停止加速；停止完成前发出 accelerate_stopping */
    public void stopAccelerate() {
        // Does nothing unless a session has been reported started, so a stop before startSuccess
        // is ignored.
        if (sdk == null || !accelerating) return;
        // Posted with true before the stop; stopSuccess later posts it with false.
        EventBus.getDefault().post(new EventBusMsg<>("accelerate_stopping", true));
        sdk.stop();
    }

    /**
     * Alias for stopAccelerate.
     */
    public void stop() {
        stopAccelerate();
    }

    /** 加速器，未启动过加速时为 null */
    public AgotozSDK getVpnController() {
        return sdk;
    }

    public boolean isAccelerating() {
        return accelerating;
    }

    public Game getCurrentGame() {
        return game;
    }

    /**
     * All three game getters return the same field set by setGame.
     */
    public Game getAcceleratingGame() {
        return game;
    }

    public Game getAccelerateGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getPopIp() {
        return popIp;
    }

    public void setPopIp(String popIp) {
        this.popIp = popIp;
    }

    /**
     * Only popIp is reset; the server address is left as it was.
     */
    public void clearPopIp() {
        popIp = null;
    }
}
