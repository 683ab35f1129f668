// Stand-in for the engine's Dart side. There is no Dart VM here: a caller plays Dart's part through
// invokeMethod (a call on a named channel, answered by the native handler), listen (an event
// channel's stream) and callsFromNative (what native code sent to Dart with invokeMethod).
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    /** What a call returned: its value, or "notImplemented", or an error code. */
    public static final class Reply implements MethodChannel.Result {
        public Object value;
        public String error;
        public boolean notImplemented;

        @Override public void success(Object result) { value = result; }
        @Override public void error(String code, String message, Object details) { error = code; }
        @Override public void notImplemented() { notImplemented = true; }
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streams = new HashMap<>();
    private final Map<String, List<MethodCall>> toDart = new HashMap<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) streams.remove(channel); else streams.put(channel, handler);
    }

    @Override
    public void sendToDart(String channel, MethodCall call) {
        callsFromNative(channel).add(call);
    }

    /** Dart's MethodChannel(channel).invokeMethod(method, arguments). */
    public Reply invokeMethod(String channel, String method, Map<String, Object> arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) reply.notImplemented();
        else handler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** Dart's EventChannel(channel).receiveBroadcastStream().listen: the events arrive in the list. */
    public List<Object> listen(String channel) {
        List<Object> events = new ArrayList<>();
        streams.get(channel).onListen(null, new EventChannel.EventSink() {
            @Override public void success(Object event) { events.add(event); }
            @Override public void error(String code, String message, Object details) { events.add(code); }
            @Override public void endOfStream() { }
        });
        return events;
    }

    public List<MethodCall> callsFromNative(String channel) {
        return toDart.computeIfAbsent(channel, k -> new ArrayList<>());
    }
}
