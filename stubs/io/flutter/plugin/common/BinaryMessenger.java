// Stand-in for the Flutter engine's BinaryMessenger: the engine cannot run here. No codec: it
// hands a MethodCall to the handler registered under the channel's name, on the platform side
// (calls from Dart) or on the Dart side (calls from a plug-in), and the reply to the caller.
package io.flutter.plugin.common;

import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();

    /** Registers the plug-in's handler of a channel; null removes it. */
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        register(platformHandlers, channel, handler);
    }

    /** Registers Dart's handler of a channel; null removes it. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        register(dartHandlers, channel, handler);
    }

    /** A call from Dart to the plug-in of the channel. */
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        deliver(platformHandlers.get(channel), call, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                onMainThread();
                reply.success(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                onMainThread();
                reply.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                onMainThread();
                reply.notImplemented();
            }
        });
    }

    // As in the engine: a reply to Dart may only be sent on the main thread.
    private static void onMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Methods marked with @UiThread must be executed on the main thread. Current thread: "
                    + Thread.currentThread().getName());
        }
    }

    /** A call from a plug-in to Dart's handler of the channel. */
    public void invokeDart(String channel, MethodCall call, MethodChannel.Result reply) {
        deliver(dartHandlers.get(channel), call, reply);
    }

    private static void register(Map<String, MethodChannel.MethodCallHandler> handlers, String channel,
                                 MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    // As in the engine: no handler answers not implemented, and a handler's exception becomes an error reply.
    private static void deliver(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result reply) {
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            reply.error("error", e.toString(), null);
        }
    }
}
