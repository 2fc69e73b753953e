package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.device.DeviceInfoPlugin;
import device.control.DeviceControlPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The example host: does the Flutter engine's part, under Robolectric, and no more. Run it with
 * {@code mvn -q test -Dtest=FlutterHost -Dcalls=FILE}; each line of FILE is {@code CHANNEL METHOD {json arguments}}
 * or {@code broadcast ACTION {json extras}}. The tests join the plug-ins through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterHost {

    /** The calls that the plug-ins made to Dart, as "CHANNEL METHOD ARGUMENTS". */
    public final List<String> dartCalls = Collections.synchronizedList(new ArrayList<>());
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final List<FlutterPlugin> plugins = List.of(new DeviceInfoPlugin(), new DeviceControlPlugin());
    public Activity activity;

    /** A reply: its value, or what failed ("not implemented", "error CODE: MESSAGE"). */
    public static final class Reply {
        public Object value;
        public String failure;

        @Override
        public String toString() {
            return failure != null ? failure : String.valueOf(value);
        }
    }

    /** Takes the context that ClientApplication handed the loader and attaches both plug-ins to it and an activity. */
    public static FlutterHost start() {
        Context context = io.flutter.FlutterInjector.instance().flutterLoader().applicationContext();
        if (context == null) {
            throw new IllegalStateException("ClientApplication did not start the Flutter loader");
        }
        FlutterHost host = new FlutterHost();
        for (String channel : new String[]{"flutter_core", "myffi"}) {
            host.messenger.setDartHandler(channel, (call, reply) -> {
                String line = channel + " " + call.method + " " + call.arguments;
                host.dartCalls.add(line);
                System.out.println("to Dart: " + line);
                reply.success(null);
            });
        }
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(context, host.messenger);
        host.activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (FlutterPlugin plugin : host.plugins) {
            plugin.onAttachedToEngine(binding);
            ((ActivityAware) plugin).onAttachedToActivity(() -> host.activity);
        }
        return host;
    }

    /** Sends a call from Dart and waits for its reply, which a plug-in may post to the main thread. */
    public Reply call(String channel, String method, Object arguments) throws InterruptedException {
        Reply reply = new Reply();
        CountDownLatch done = new CountDownLatch(1);
        messenger.send(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.value = result;
                done.countDown();
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.failure = "error " + errorCode + ": " + errorMessage;
                done.countDown();
            }

            @Override
            public void notImplemented() {
                reply.failure = "not implemented";
                done.countDown();
            }
        });
        // This thread is the main one: run what the plug-in posts to it while waiting.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) {
                reply.failure = "no reply";
                break;
            }
        }
        return reply;
    }

    /** Sends a broadcast with int extras as Android would, and delivers it. */
    public void broadcast(String action, Map<String, Object> extras) {
        Intent intent = new Intent(action);
        for (Map.Entry<String, Object> extra : extras.entrySet()) {
            intent.putExtra(extra.getKey(), (int) (Integer) extra.getValue());
        }
        activity.getApplicationContext().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        FlutterHost host = start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.trim().split("\\s+", 3);
            Object arguments = parts.length < 3 ? null : toJava(new JSONTokener(parts[2]).nextValue());
            if (parts[0].equals("broadcast")) {
                System.out.println("broadcast " + parts[1] + " " + arguments);
                host.broadcast(parts[1], arguments == null ? new HashMap<>() : (Map<String, Object>) arguments);
            } else {
                System.out.println(parts[0] + " " + parts[1] + " " + (arguments == null ? "" : arguments)
                        + " -> " + host.call(parts[0], parts[1], arguments));
            }
        }
    }

    /** JSON as the engine's codec hands it on: maps, lists, Integer, Double, String, Boolean and null. */
    private static Object toJava(Object json) {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
