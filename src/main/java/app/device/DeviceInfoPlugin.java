/*
 * Exposes device and network helpers to Dart over the "flutter_core" method channel.
 * onAttachedToEngine registers the handler and keeps the application context, and
 * onAttachedToActivity keeps the activity the invite-code call needs. onMethodCall dispatches on
 * the method name: quick lookups answer inline, while the two HTTP calls run on new threads and
 * post their answer back through replyOnMainThread. Unknown names get notImplemented.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.tinstall.tinstall.TInstall;

import java.util.HashMap;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import org.json.JSONObject;

public class DeviceInfoPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private MethodChannel channel;

    private Context context;

    /**
     * Set only in onAttachedToActivity; no other callback here changes it.
     */
    private Activity activity;

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        this.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_core");
        channel.setMethodCallHandler(this);
        // The application context is kept apart from the activity, so getDeviceUUID and
        // getAppInstallTime can use it without an attached activity.
        context = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("getDeviceUUID")) {
            // A null or empty oriUid makes getLocalId derive an id; the call also refreshes the
            // brand and model that getMobileInfo reports.
            String oriUid = call.argument("oriUid");
            String localId = DeviceIdUtils.getLocalId(context, oriUid);
            result.success(localId);
        } else if (call.method.equals("getAppInviteCode")) {
            //安装时邀请码
            TInstall.getInstall(activity, new TInstall.TInstallCallback() {
                @Override
                public void installBack(JSONObject jobj) {
                    result.success(jobj.toString());
                }
            });
        } else if (call.method.equals("getAppInstallTime")) {
            try {
                PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                long firstInstallTime = packageInfo.firstInstallTime;
                // Answered as a long of milliseconds since the epoch; any lookup failure answers 0
                // instead of an error.
                result.success(firstInstallTime);
            } catch (Exception e) {
                result.success(0);
            }
        } else if (call.method.equals("getMobileInfo")) {
            try {
                // Returns "brand-model" as stored by the last getDeviceUUID call, or "-" if none
                // has run yet.
                String mobile = DeviceIdUtils.getDeviceKey();
                result.success(mobile);
            } catch (Exception e) {
                result.success(0);
            }
        } else if (call.method.equals("getUseableDisk")) {
            try {
                // Bytes usable on external storage; a failure answers 0.
                result.success(DeviceIdUtils.getUsableDiskSpace());
            } catch (Exception e) {
                result.success(0);
            }
        } else if (call.method.equals("sendvGrowthHttpPost")) {
            String protocol = call.argument("protocol");
            String host = call.argument("host");
            String path = call.argument("path");
            String aesKey = call.argument("aesKey");
            String data = call.argument("data");
            // The POST runs off the calling thread; success answers the response string and any
            // exception answers "", so Dart gets a reply whether or not the request fails.
            Runnable runnable=new Runnable() {
                @Override
                public void run() {
                    try {
                        String rsp = HttpRequests.sendPost(protocol, host, path, aesKey, data);
                        replyOnMainThread(result, rsp);
                    } catch (Exception e) {
                        replyOnMainThread(result, "");
                    }
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        } else if (call.method.equals("processvGrowthMid")) {
            // Arguments are read on the calling thread and captured as finals for the worker;
            // boxed types such as Integer and Boolean are null when Dart omits them.
            final String requestUri = call.argument("requestUri");
            final HashMap urlParams = call.argument("urlParams");
            final String method = call.argument("method");
            final HashMap headerParams = call.argument("headerParams");
            final Integer bodyType = call.argument("bodyType");
            final String body = call.argument("body");
            final Boolean autoRedirect = call.argument("autoRedirect");
            final Integer connTimeout = call.argument("connTimeout");
            final Integer rwTimeout = call.argument("rwTimeout");
            final Boolean ignoreSSL = call.argument("ignoreSSL");
            final Boolean isBinaryResult = call.argument("isBinaryResult");
            Runnable runnable=new Runnable() {
                @Override
                public void run() {
                    try {
                        // The JSON result is sent as a string; any exception, including one from a
                        // null result, answers "".
                        JSONObject proces = HttpRequests.process(requestUri, urlParams, method, headerParams, bodyType, body, autoRedirect, connTimeout, rwTimeout, ignoreSSL, isBinaryResult);
                        replyOnMainThread(result, proces.toString());
                    } catch (Exception e) {
                        replyOnMainThread(result, "");
                    }
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        } else {
            result.notImplemented();
        }
    }

    // A reply to Dart may only be sent on the main thread.
    private static void replyOnMainThread(final MethodChannel.Result result, final Object value) {
        // A new Handler is created for each reply, and the value is delivered when the main looper
        // runs the posted task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.success(value);
            }
        });
    }
}
