/*
 * Bridges a Flutter app and a VPN component in the same app by way of local broadcasts. Dart calls
 * on the method channel become connect or disconnect broadcasts. Status and close broadcasts that
 * come back reach mReceiver, which updates the shared state (flag, room ID, start time) and pushes
 * events to two event channels: a plain stage string and a server map. Everything is set up in
 * onAttachedToEngine and torn down in onDetachedFromEngine, so the other paths assume attach has
 * run. An event goes out only while Dart is listening on that channel.
 */
package com.example.aweseed_core_plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AweseedCorePlugin
 * 负责：
 * 1. 连接 Flutter 与原生层
 * 2. 监听 VPN 的连接与断开事件
 * 3. 通过 EventChannel 把 VPN 状态回传给 Flutter 端
 */
public class AweseedCorePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    // 向 Flutter 发送 VPN 状态、房间ID
    private EventChannel serverStageChannel;
    /**
     * Set by onListen and cleared by onCancel or detach; every send checks it for null, so events
     * raised while Dart is not listening are dropped rather than queued.
     */
    private EventChannel.EventSink serverStageSink;

    // VPN 连接结果回传 Flutter
    private EventChannel systemStageChannel;
    private EventChannel.EventSink systemStageSink;

    // VPN 状态标记
    private boolean isVPNConnected = false;  // 是否连接
    private String vpnConnectedRoomId = "";  // 当前房间ID
    /**
     * Whole seconds since the epoch, and 0 whenever not connected; the seconds come from integer
     * division, so 12345678 ms becomes 12345.
     */
    private long vpnStartTime = 0;           // 连接开始时间（秒）

    private MethodChannel channel;           // 与 Flutter 的 MethodChannel
    private Context mContext;                // Flutter 引擎提供的 Application Context

    // 监听 VPN 状态与关闭广播
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No Handler is passed at registration, so this runs on the main thread, which is the
            // thread the EventSink calls below need.
            String action = intent.getAction();
            Log.e("---","AweseedCorePlugin onReceive action is " + action);
            if (action != null) {
                // vpn 状态切换
                if (action.equals("com.brivatia.vpnstatus")){
                    // A missing extra defaults to 0, which matches no branch, so such a broadcast
                    // only updates the room ID.
                    int vpnStatus = intent.getIntExtra("vpnStatus",0);

                    // Overwritten on every status broadcast, failures included, before branching,
                    // so closeVpn reports the room that failed; a missing extra leaves it null.
                    vpnConnectedRoomId = intent.getStringExtra("roomId");
                    Log.e("---","vpnConnectedRoomId is " + AweseedCorePlugin.this.vpnConnectedRoomId);

                    // vpn 连接成功
                    if (vpnStatus == 200){

                        vpnStartTime = System.currentTimeMillis()/1000;
                        isVPNConnected = true;
                        // 服务器阶段 - 成功
                        if (serverStageSink != null){
                            Map<String,String> server = new HashMap<>();
                            server.put("status","connected");
                            server.put("message","\u670d\u52a1\u5668\u8fde\u63a5\u6210\u529f");
                            server.put("roomId",AweseedCorePlugin.this.vpnConnectedRoomId);
                            // The connect event carries status, message and roomId, while the
                            // disconnect event from closeVpn carries status, message and
                            // parameters instead.
                            serverStageSink.success(server);

                        }
                        // 系统阶段
                        if ( systemStageSink != null) {
                            Log.e("---","systemStageSink is not null");
                            systemStageSink.success("connected");
                        }
                    }else if (vpnStatus == 400000 ||
                    vpnStatus == 400001 ||
                    vpnStatus == 400002){
                        // These three codes close with reason 0 and no reconnect; getReason(0)
                        // yields {"reason":0,"reconnect":false,"reconnect_delay":0}.
                        closeVpn(getReason(0));
                    }
                }
                // 强制关闭 vpn
                else if (action.equals("com.brivatia.closevpn")){
                    String reason = intent.getStringExtra("reason");
                    // The reason is forwarded as received, and closeVpn copes with values that are
                    // not JSON.
                    closeVpn(reason);
                }
            }
        }
    };

    /**
     * Clears the flag and start time but keeps the room ID, so the server event names the room
     * that dropped. It sends "disconnected" on the system channel, then parses reason as a JSON
     * object, adds roomId and sends the result as the parameters string. For example, reason
     * "timeout" fails to parse and becomes {"reason":"timeout","roomId":"r1"}, with "timeout" also
     * as the message.
     */
    private void closeVpn(String reason) {
        // 标记为已断开
        isVPNConnected = false;
        vpnStartTime = 0;
        if (systemStageSink != null) {
            systemStageSink.success("disconnected");
        }
        if(serverStageSink != null){
            JSONObject json;
            try {
                json = new JSONObject(reason);
            } catch (JSONException e) {
                Log.e("---", "parse reason json failed, reason=" + reason, e);
                json = new JSONObject();
                try {
                    // 兜底：至少把原始 reason 放进去
                    json.put("reason", reason);
                } catch (JSONException ignored) { }
            }
            try {
                // 追加 roomId（可能为空字符串）
                json.put("roomId", this.vpnConnectedRoomId);
            } catch (JSONException e) {
                Log.e("---", "put roomId failed, reason=" + reason, e);
            }
            Map<String,String> server = new HashMap<>();
            server.put("status","disconnected");
            server.put("message",reason);
            server.put("parameters",json.toString());
            serverStageSink.success(server);
        }
    }

    /** 生成不重连的断开原因 JSON */
    private String getReason(int reason) {
        // The int is concatenated directly, which needs no escaping, so the result always parses
        // as a JSON object in closeVpn.
        return "{\"reason\":" + reason + ",\"reconnect\":false,\"reconnect_delay\":0}";
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // This name, like the two event channel names below, must match the Dart side exactly, or
        // calls go unanswered.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "aweseed_core_plugin");
        channel.setMethodCallHandler(this);
        // The receiver is registered on this context and unregistered on the same one in
        // onDetachedFromEngine.
        mContext = flutterPluginBinding.getApplicationContext();
        // 系统阶段通道：连接中/已连接/断开中/已断开
        systemStageChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "aweseed_core_system_stage");
        systemStageChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        systemStageSink = events;
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        systemStageSink = null;
                    }
                }
        );
        // 服务器阶段通道：状态、消息与房间ID
        serverStageChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "aweseed_core_server_stage");
        serverStageChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        serverStageSink = events;
                    }
                    @Override
                    public void onCancel(Object arguments) {
                        serverStageSink = null;
                    }
                }
        );
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brivatia.vpnstatus");
        filter.addAction("com.brivatia.closevpn");
        // Both branches register with the not-exported flag; ContextCompat supplies that flag on
        // levels before the Context overload existed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 (API 33) 及以上：只接收本应用内的广播
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // 更低版本：由只授予本应用签名的权限保护，同样只接收本应用内的广播
            ContextCompat.registerReceiver(mContext, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }


    /** 来自 Flutter 调用 Android 方法 */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String functionName = call.method;
        Log.e("---","plugin java methodCall functionName: " + functionName);
        // 响应 Flutter 端发来的请求：
        // 1. connectVpn   → 启动 VPN
        if (functionName.equals("connectVpn")){
            // Absent arguments become null extras. Note that the outgoing key is "roomid", while
            // status broadcasts arrive with "roomId".
            String accountName = call.argument("accountName");
            String token = call.argument("token");
            String roomId = call.argument("roomid");
            String serverAddress = call.argument("serverAddress");
            Intent intent = new Intent("com.brivatia.connectvpn");
            intent.putExtra("connectvpn", 1);
            intent.putExtra("accountName", accountName);
            intent.putExtra("token", token);
            intent.putExtra("roomid", roomId);
            intent.putExtra("serverAddress",serverAddress);
            // Restricting delivery to this package pairs with the not-exported registration, so
            // the connect request stays inside the app.
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
            // "connecting" is emitted as soon as the request is sent; success or failure arrives
            // later through mReceiver, so true below means only that the broadcast was sent.
            if (systemStageSink != null) {
                systemStageSink.success("connecting");
            }
            isVPNConnected = false;
            result.success(true);
        }
        // 2. disconnectVpn → 断开 VPN
        else if (functionName.equals("disconnectVpn")) {
            Intent intent = new Intent("com.brivatia.connectvpn");
            intent.putExtra("connectvpn", 2);
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
            // State is cleared at once, but no "disconnected" event is sent here; that event comes
            // only from closeVpn, when a close or failure broadcast arrives.
            isVPNConnected = false;
            vpnConnectedRoomId = "";
            vpnStartTime = 0;
            if (systemStageSink != null) {
                systemStageSink.success("disconnecting");
            }
            result.success(true);
        }

        // 3. currentStage  → 查询当前连接状态
        else if (functionName.equals("currentStage")) {
            // Only the flag is consulted, so a connect still in progress reports "disconnected".
            if (isVPNConnected) {
                result.success("connected");
            } else {
                result.success("disconnected");
            }
        } else if (functionName.equals("getVpnConnectedRoomInfo")) {
            // startTime is the long in seconds set on a successful connect, or 0 when not
            // connected.
            Map<String,Object> map = new HashMap<>();
            map.put("roomId",this.vpnConnectedRoomId);
            map.put("startTime",this.vpnStartTime);
            map.put("vpnConnected",this.isVPNConnected);
            result.success(map);
        }
        else {
            // Any other method name reaches Dart as a missing-plugin error rather than a result.
            result.notImplemented();
        }
    }




    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Handlers are detached and sinks nulled before the receiver goes, so nothing can be
        // pushed into a torn-down channel.
        if (this.channel != null){
            channel.setMethodCallHandler(null);
            this.channel = null;
        }
        if (this.systemStageChannel != null) {
            systemStageChannel.setStreamHandler(null);
            this.systemStageChannel = null;
        }
        if (this.serverStageChannel != null) {
            serverStageChannel.setStreamHandler(null);
            this.serverStageChannel = null;
        }
        this.systemStageSink = null;
        this.serverStageSink = null;
        // mContext doubles as the registration marker: nulling it after unregistering keeps a
        // second detach from unregistering again, which Android rejects with
        // IllegalArgumentException.
        if (this.mContext != null){
            mContext.unregisterReceiver(mReceiver);
            this.mContext = null;
        }
    }
}
