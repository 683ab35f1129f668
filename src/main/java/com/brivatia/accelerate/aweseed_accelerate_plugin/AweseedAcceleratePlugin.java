/*
 * Bridges the Flutter method channel "aweseed_accelerate_plugin" to in-app broadcasts that start
 * or stop acceleration, and tracks the outcome reported back by broadcast. onAttachedToEngine must
 * run first: it stores the application context, installs this object as the call handler and
 * registers mReceiver for "com.brivatia.accelerate.result". onMethodCall either sends
 * "com.brivatia.accelerate" intents or reads the cached state. mReceiver updates those same fields
 * and pushes "accelerateStatusChange" back to Dart through sendAccelerateStatusChange. By default
 * both the channel handler and the receiver run on the main thread, so they share the fields
 * without locking.
 */
package com.brivatia.accelerate.aweseed_accelerate_plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/** AweseedAcceleratePlugin */
public class AweseedAcceleratePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;
  private Context mContext;
  /**
   * Set only by a 200 result and cleared by 300, 400, 500 or stopAccelerateGame;
   * getAccelerateGameState reads it back.
   */
  private boolean isAccelerateSuccess = false;
  /**
   * Wall-clock milliseconds of the latest 200 result, or 0 when not accelerating; 300, 400 and
   * stopAccelerateGame reset it, while 500 leaves it.
   */
  private long accelerateStartTime = 0L;
  private int currentCpappid = 0;
  private int currentGameid = 0;
  /**
   * Stored from each accelerateGame call and only echoed by getAccelerateGameState; it is not put
   * into the outgoing intent.
   */
  private int acce_mode = 0;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    this.mContext = flutterPluginBinding.getApplicationContext();
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "aweseed_accelerate_plugin");
    channel.setMethodCallHandler(this);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.brivatia.accelerate.result");
    // On API 33 and above the platform overload takes the not-exported flag directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
      this.mContext.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      // Older versions honour no export flag: a signature permission of this app guards it instead.
      ContextCompat.registerReceiver(this.mContext, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

  }

  /**
   * Created with the plugin instance, so it already exists when onAttachedToEngine registers it.
   */
  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Log.e("---","aweseed_accelerate_plugin onReceive action is " + action);
      if(action.equals("com.brivatia.accelerate.result")){
          // Missing extras read as 0, so a result intent without ids clears the cached ids.
          int result = intent.getIntExtra("result", 0);
          int cpappid = intent.getIntExtra("cpappid", 0);
          int gameid = intent.getIntExtra("gameid", 0);
          // The ids are copied before the result code is checked, so every result, even an
          // unhandled code, overwrites them; 300 and 400 then zero them again.
          currentCpappid = cpappid;
          currentGameid = gameid;
          if(result == 200) { // 加速成功
            isAccelerateSuccess = true;
            accelerateStartTime = System.currentTimeMillis();
            sendAccelerateStatusChange(currentCpappid, currentGameid);
          } else if(result == 300) {
            isAccelerateSuccess = false;
            accelerateStartTime = 0;
            currentCpappid = 0;
            currentGameid = 0;
            sendAccelerateStatusChange(currentCpappid, currentGameid);
          } else if(result == 400) {
            isAccelerateSuccess = false;
            accelerateStartTime = 0;
            currentCpappid = 0;
            currentGameid = 0;
            sendAccelerateStatusChange(currentCpappid, currentGameid);

          } else if(result ==500) {
            isAccelerateSuccess = false;
            sendAccelerateStatusChange(currentCpappid, currentGameid);
          }
      }
    }
  };

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    channel = null;
    // Pairs with the registration in onAttachedToEngine; the receiver stays registered until this
    // runs.
    mContext.unregisterReceiver(mReceiver);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    String method = call.method;
    if (method.equals( "getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else  if (method.equals("accelerateGame")){
      String token = call.argument("token");
      int cpappid = call.argument("cpappid");
      int gameid = call.argument("gameid");
      acce_mode = call.argument("acce_mode");
      // Example: cpappid 5 and gameid 9 send one intent with those extras and accelerateType 1. A
      // later 200 result makes getAccelerateGameState report true, the start time, 5 and 9.
      Intent intent = new Intent("com.brivatia.accelerate");
      intent.putExtra("token", token);
      intent.putExtra("cpappid", cpappid);
      intent.putExtra("gameid", gameid);
      // 这里是启动加速
      int accelerateType = 1;
      intent.putExtra("accelerateType", accelerateType);
      // setPackage limits delivery to receivers inside this app's own package.
      intent.setPackage(mContext.getPackageName());
      mContext.sendBroadcast(intent);
      // Reports only that the broadcast was sent; the real outcome arrives later through
      // mReceiver.
      result.success(true);
    } else if (method.equals("getAccelerateGameState")) {
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("isAccelerateSuccess", isAccelerateSuccess);
      map.put("accelerateStartTime", accelerateStartTime);
      map.put("cpappid", currentCpappid);
      map.put("gameid", currentGameid);
      map.put("acce_mode", acce_mode);
      result.success(map);
    } else if (method.equals("stopAccelerateGame")) {
      Intent intent = new Intent("com.brivatia.accelerate");
      // 这里是关闭加速
      int accelerateType = 2;
      intent.putExtra("accelerateType", accelerateType);
      intent.setPackage(mContext.getPackageName());
      mContext.sendBroadcast(intent);

      result.success(true);
      // Only the flag and start time are cleared here; the ids and acce_mode stay until a result
      // broadcast replaces them.
      isAccelerateSuccess = false;
      accelerateStartTime = 0L;
    } else {
      result.notImplemented();
    }
  }

    /*
      变更回调通知
    * */
  private void sendAccelerateStatusChange(int cpappid, int gameid) {
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("cpappid", cpappid);
    map.put("gameid", gameid);
    // Dart gets only the ids and must call getAccelerateGameState to read the flag and start time.
    channel.invokeMethod("accelerateStatusChange", map);
  }

}
