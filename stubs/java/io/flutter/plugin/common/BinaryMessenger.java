// Stand-in for Flutter's BinaryMessenger: channels register their native handlers here, and
// messages for Dart are handed to it.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    /** A call from native code to Dart (MethodChannel.invokeMethod). */
    void sendToDart(String channel, MethodCall call);
}
