// Stand-in for the Flutter engine's BinaryMessenger: the engine cannot run here. No codec: it
// hands a MethodCall to the handler registered under the channel's name, on the platform side
// (calls from Dart) or on the Dart side (calls from a plug-in), and the reply to the caller.
package io.flutter.plugin.common;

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
        deliver(platformHandlers.get(channel), call, reply);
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
