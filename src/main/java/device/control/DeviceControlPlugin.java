/*
 * Exposes device controls and checks to Flutter over the "myffi" method channel, routing each call
 * name in onMethodCall to a helper. Engine attachment creates the channel, application context and
 * a SystemObserver. Activity attachment supplies the window and AudioManager, so brightness,
 * keep-screen-on and volume calls need an attached activity first. Volume monitoring makes this
 * plugin the observer's listener, and its callbacks are pushed back to Dart as "ListenVolume"
 * calls carrying the music stream level as a fraction of its maximum. Other calls report version,
 * device identity, root signs, proxy settings and debugger state.
 */
package device.control;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceControlPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler, SystemObserver.Listener {


    /**
     * Created in onAttachedToEngine and cleared on engine detach; invokeMethod in onVolumeChanged
     * relies on it still being set.
     */
    private MethodChannel channel;
    private Context context;
    /**
     * Held weakly so the plugin does not keep the activity alive; it is null after
     * onDetachedFromActivity, and window calls use get() on it directly, so they rely on an
     * attached activity.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Set only in onAttachedToActivity; the volume helpers read it.
     */
    private AudioManager audioManager;
    /**
     * Built on engine attach, but registered only while Dart has asked for volume updates through
     * addListenVolume.
     */
    private SystemObserver volumeObserver;

    /**
     * Scanned in order by isRooted; the first path that exists is enough to report a rooted
     * device.
     */
    private static final String[] suPaths = {
            "/su",
            "/su/bin/su",
            "/sbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/xbin/su",
            "/system/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/system/bin/cufsdosck",
            "/system/xbin/cufsdosck",
            "/system/bin/cufsmgr",
            "/system/xbin/cufsmgr",
            "/system/bin/cufaevdd",
            "/system/xbin/cufaevdd",
            "/system/bin/conbb",
            "/system/xbin/conbb", };


    /**
     * The newVolume argument is ignored; the level is read again from AudioManager as a 0..1
     * fraction, so Dart gets the same scale as getVolume. The empty callbacks discard the Dart
     * side's reply.
     */
    @Override
    public void onVolumeChanged(int newVolume) {
        float d = getVolumeLevel();
        channel.invokeMethod("ListenVolume", d,
                new MethodChannel.Result() {
                    @Override
                    public void success(Object o) {

                    }

                    @Override
                    public void error(String s, String s1, Object o) {

                    }

                    @Override
                    public void notImplemented() {

                    }
                });
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {

        // The channel name must match the one the Dart side uses.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "myffi");
        channel.setMethodCallHandler(this);
        context = flutterPluginBinding.getApplicationContext();

        // Only created here; registration waits for startMonitoring.
        volumeObserver = new SystemObserver(context);

    }


    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activityRef = new WeakReference<Activity>(binding.getActivity());
        // The audio manager comes from the activity, so volume calls made before activity
        // attachment have no manager.
        audioManager = (AudioManager) (activityRef.get().getSystemService(Context.AUDIO_SERVICE));

    }


    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
        context = null;

        // Unregisters whether or not monitoring was started, then drops the observer.
        volumeObserver.unregister();
        volumeObserver = null;

    }

    @Override
    public void onDetachedFromActivity() {
        // Only the activity reference is cleared; audioManager stays set.
        activityRef = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // Restores only the activity reference; the audio manager from the first attachment stays
        // in use.
        activityRef = new WeakReference<Activity>(binding.getActivity());
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }


    /**
     * Picks an identifier by SDK level. Below M it uses the Wi-Fi MAC from WifiManager. From M to
     * before N it reads the first line of the wlan0 sysfs address file. From N to before Q it uses
     * the wlan0 hardware address from NetworkInterface. From Q on it uses the ANDROID_ID secure
     * setting. Any exception falls through to the value gathered so far, which starts as the empty
     * string.
     */
    public static String getDeviceId(Context context) {
        String m_szWLANMAC = "";

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                WifiManager m_wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                WifiInfo wInfo = null;

                try {
                    wInfo = m_wm.getConnectionInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Missing connection info yields null rather than an empty string.
                if (wInfo == null)
                    return null;

                m_szWLANMAC = wInfo.getMacAddress();

                // Only non-empty addresses are upper-cased, so the text matches the hex format of
                // the NetworkInterface branch.
                if (!TextUtils.isEmpty(m_szWLANMAC)) {
                    m_szWLANMAC = m_szWLANMAC.toUpperCase(Locale.ENGLISH);
                }


                return m_szWLANMAC;

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                String mac = "";
                try (BufferedReader bufferedReader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
                    mac = bufferedReader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                m_szWLANMAC = mac;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface networkInterface : interfaces) {
                    if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                        byte[] hardwareAddr = networkInterface.getHardwareAddress();
                        // A wlan0 interface with no hardware address returns empty; if there is no
                        // wlan0 interface, the loop ends and the empty initial value is returned.
                        if (hardwareAddr == null) return "";

                        StringBuilder buf = new StringBuilder();
                        for (byte aHardwareAddr : hardwareAddr) {
                            // Each byte becomes two upper-case hex digits plus a colon, so six
                            // bytes give 18 characters; the trailing colon is then removed to
                            // leave 17, such as "AA:BB:CC:DD:EE:FF".
                            buf.append(String.format("%02X:", aHardwareAddr));
                        }
                        int len = buf.length();
                        if (len > 0) buf.deleteCharAt(len - 1);
                        return buf.toString();
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return m_szWLANMAC;
    }

    /**
     * Exits the process at once if the app is debuggable. Otherwise it starts a background thread
     * that checks every 500 ms for an attached Java debugger or a non-zero tracer PID and exits if
     * either is found. Finally it runs the tracer check once more on the calling thread. Each
     * ptraceDebugger call starts another such thread.
     */
    private void startSafeGuard() {

        if (isDebuggable()) {
            System.exit(0);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // The sleep comes first, so the first background check runs about 500 ms
                        // after start; an interrupt only prints a trace, and the loop goes on.
                        Thread.sleep(500);
                        if (Debug.isDebuggerConnected()) {
                            System.exit(0);
                        }

                        if (isBeingDebugged()) {
                            System.exit(0);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "SafeGuardThread").start();

        if (isBeingDebugged()) {
            System.exit(0);
        }
    }

    /**
     * Reads this process's own /proc status file and returns true when the TracerPid line holds a
     * non-zero PID, meaning another process is tracing this one. Any read or parse failure yields
     * false.
     */
    private boolean isBeingDebugged() {
        boolean status = false;
        String stat = String.format(Locale.US, "/proc/%d/status", android.os.Process.myPid());
        File file = new File(stat);
        BufferedReader br = null;
        try {
            br = new BufferedReader( new FileReader( file ) );

            for ( String line;  (line = br.readLine()) != null;  ) {
                if ( line.contains( "TracerPid" ) ) {
                    String[] strs = line.split( ":" );
                    // "TracerPid:\t0" splits into two parts and parses to 0, so the process is not
                    // traced; a value such as 1234 returns true.
                    if ( strs.length == 2 && Integer.parseInt( strs[1].trim() ) != 0 ) {
                        return true;
                    }
                }
            }
            br.close();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return status;
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getAppVersion":
                result.success(getVersionName());
                break;
            case "setBrightness":
                // The argument must be a double; it is narrowed to float and written as the
                // window's screenBrightness, which affects only this activity's window.
                double brightness = (double) call.argument("brightness");

                // modify app brightness
                android.view.WindowManager.LayoutParams lp = activityRef.get().getWindow().getAttributes();
                lp.screenBrightness = (float) brightness;
                activityRef.get().getWindow().setAttributes(lp);
                result.success(null);
                break;
            case "getBrightness":
                float b = getScreenBrightness();
                result.success(b);
                break;
            case "isBrightnessKeptOn":
                // True when the FLAG_KEEP_SCREEN_ON bit is set in the current window's flags.
                boolean isKeptOn = (activityRef.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
                result.success(isKeptOn);
                break;
            case "setBrightnessKeptOn":
                boolean on = (boolean) call.argument("on");
                if (on) {
                    System.out.println("Keeping screen on ");
                    activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    result.success(null);
                } else {
                    System.out.println("Not keeping screen on");
                    activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    result.success(null);
                }
                break;
            case "setVolume":
                double volume = (double) call.argument("volume");
                // Dart sends a fraction of the maximum, and setVolumeLevel scales it to a stream
                // index.
                setVolumeLevel((float) volume);
                result.success(null);
                break;
            case "getVolume":
                float volumeLevel = getVolumeLevel();
                result.success(volumeLevel);
                break;
            case "addListenVolume":
                startMonitoring();
                result.success(null);
                break;
            case "removeListenVolume":
                stopMonitoring();
                result.success(null);
                break;

            case "ptraceDebugger":
                startSafeGuard();
                result.success(null);
                break;

            case "checkJailbrokenRoot":
                boolean rooted = isRooted();
                result.success(rooted);
                break;
            case "testByMethodChannel":
                String ver = "Android " + Build.VERSION.RELEASE;

                result.success(ver);
                break;
            case "checkProxy":
                boolean proxy = isProxyEnabled(context);
                result.success(proxy);
                break;
            case "getUuid":
                // Can send null to Dart below M when Wi-Fi connection info is unavailable.
                String device = getDeviceId(context);
                result.success(device);
                break;

            case "getApps2mg":
                result.success("okAndroid");
                break;
            case "getApp2mg":
                result.success("YOUR_APP_KEY|YOUR_APP_SECRET");
                break;

            case "getFastApkChannel":
                // A null channel is sent as an empty string, so Dart always gets a String.
                String fc=l2.ChannelReader.getChannel(context);

                if(fc==null)
                {
                    fc="";
                }
                result.success(fc);
                break;
            case "getDeviceInfo":
                // "name" is the brand and model joined by a space, and "version" is "Android "
                // followed by the release string.
                Map < String , String > dict = new HashMap<String, String>();
                dict.put("name" , Build.BRAND +" "+Build.MODEL);
                dict.put("version","Android " + Build.VERSION.RELEASE);
                result.success(dict);
                break;

            // Unknown method names answer notImplemented, which the Dart side sees as a missing
            // plugin method.
            default:
                result.notImplemented();
        }



    }


    /**
     * A negative window brightness means the window follows the system setting. In that case the
     * system value, on a 0 to 255 scale, is divided by 255; for example, 128 gives about 0.502. If
     * that setting is missing, 1.0 is returned.
     */
    private float getScreenBrightness() {
        float defaultBrightness = 1.0f;
        float f = activityRef.get().getWindow().getAttributes().screenBrightness;
        if (f >= 0.0f)
            return f;
        else
            try {
                return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return defaultBrightness;
            }
    }


    /*** Volume **/
    private float getVolumeLevel() {

        // Returns the music stream volume as a fraction of its maximum; for example, volume 5 of a
        // maximum of 15 gives about 0.333.
        float f = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / f);

    }

    private void setVolumeLevel(float volume) {

        // Scales the 0..1 fraction to the stream range and clamps it. For example, 0.5 with a
        // maximum of 15 gives 7.5, which is truncated to index 7, and 1.5 is clamped to 15.
        // FLAG_SHOW_UI shows the system volume panel.
        float f = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = volume * f;
        if (volume > f) {
            volume = f;
        }

        if (volume <= 0) {
            volume = 0;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, AudioManager.FLAG_SHOW_UI);
    }

    private void startMonitoring() {
        volumeObserver.setListener(this);
        volumeObserver.register();
    }

    private void stopMonitoring() {
        // Clears the listener before unregistering, so no further callbacks reach onVolumeChanged.
        volumeObserver.setListener(null);
        volumeObserver.unregister();

    }


    // base info
    private String getVersionName() {
        // Returns the versionName from this package's info, or null if the package lookup fails.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        String version = null;

        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /*** Security**/
    public boolean isRooted() {

        // Reports rooted if any listed path exists or the build tags contain "test-keys"; either
        // sign alone is enough.
        boolean root = false;
        for (String path : suPaths) {
            if (new File(path).exists()) {
                root = true;
                break;
            }
        }

        String buildTags = Build.TAGS;

        if (buildTags != null && buildTags.contains("test-keys")) {
            root = true;
        }
        return root;
    }


    public boolean isDebuggable() {

        // Tests the FLAG_DEBUGGABLE bit in this application's info flags.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }


    public boolean isProxyEnabled(Context context) {
        // Looks only at the JVM http.proxyHost and http.proxyPort properties. A host with no port
        // counts as no proxy, because the port defaults to -1, and a non-numeric port makes
        // parseInt throw NumberFormatException.
        String proxyAddress = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        int proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        return (!TextUtils.isEmpty(proxyAddress) && proxyPort != -1);
    }


}
