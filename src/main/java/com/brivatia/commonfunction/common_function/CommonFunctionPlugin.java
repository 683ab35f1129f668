/*
 * Forwards Flutter calls on the "common_function" channel into the app. Most calls become
 * broadcasts limited to this app's package, with the call's arguments as extras. installApp
 * instead opens the system installer for a local package file. Every call uses the application
 * context saved in onAttachedToEngine, so calls work only between attach and detach, and detach
 * clears it.
 */
package com.brivatia.commonfunction.common_function;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

/** CommonFunctionPlugin */
public class CommonFunctionPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;
  private Context mContext;
  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "common_function");
    channel.setMethodCallHandler(this);
    mContext = flutterPluginBinding.getApplicationContext();
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    if(channel != null) {
      channel.setMethodCallHandler(null);
      channel = null;
    }
    mContext = null;
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals( "getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("moveToBackground")){
         // Sends a broadcast with no extras; the receiving code in this app does the actual work.
         Intent intent = new Intent("com.brivatia.commonfunction.moveToBackground");
         intent.setPackage(mContext.getPackageName());
         mContext.sendBroadcast(intent);
         result.success(true);
    } else if(call.method.equals("installApp")) {
      String filePath = call.argument("filePath");
      Intent installIntent = new Intent(Intent.ACTION_VIEW);
      // Needed because the activity is started from the application context rather than from an
      // activity.
      installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The authority is the package name plus ".fileprovider", e.g. "a.b.fileprovider". A
      // provider with that authority must be declared and must cover the file's directory, or
      // getUriForFile throws IllegalArgumentException.
      Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(filePath));
      // Lets the installer read the content URI, since it cannot open the app's private file path
      // directly.
      installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
      mContext.startActivity(installIntent);
      result.success(true);

    } else if(call.method.equals("setVpnLogFile")) {
      String fileName = call.argument("fileName");
      String filePath = call.argument("filePath");
      // mask and max_size are forwarded unchanged as int extras.
      int mask = call.argument("mask");
      int max_size = call.argument("max_size");
      Intent vpnLogFileIntent = new Intent("com.brivatia.setvpnlogfile");
      vpnLogFileIntent.putExtra("fileName",fileName);
      vpnLogFileIntent.putExtra("filePath",filePath);
      vpnLogFileIntent.putExtra("mask",mask);
      vpnLogFileIntent.putExtra("max_size",max_size);
      vpnLogFileIntent.setPackage(mContext.getPackageName());
      mContext.sendBroadcast(vpnLogFileIntent);
      result.success(true);
    } else if (call.method.equals("shareFile")){
      String filePath = call.argument("filePath");
      String title = call.argument("title");
      Intent sharedFileIntent = new Intent("com.brivatia.shareFile");
      sharedFileIntent.putExtra("filePath", filePath);
      sharedFileIntent.putExtra("title", title);
      sharedFileIntent.setPackage(mContext.getPackageName());
      mContext.sendBroadcast(sharedFileIntent);
      // As with the other broadcasts, true means the intent was sent, not that the share happened.
      result.success(true);
    } else {
      result.notImplemented();
    }
  }
}
