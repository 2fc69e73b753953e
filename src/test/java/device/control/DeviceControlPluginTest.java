/*
 * Drives the myffi channel of the device-control plug-in through a fresh example host per test,
 * using Robolectric's settings, audio service, broadcasts and Build fields. Each test sets the
 * device state, calls a method and checks the answer; the volume listener's calls back into Dart
 * are read from host.dartCalls.
 */
package device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import host.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlPluginTest {

    private FlutterHost host;
    private Context context;

    @Before
    public void start() {
        host = FlutterHost.start();
        context = host.activity.getApplicationContext();
    }

    private Object call(String method, Map<String, Object> arguments) throws InterruptedException {
        FlutterHost.Reply reply = host.call("myffi", method, arguments);
        // Any failure reply fails the test, so the unknown-method and wrong-type cases use
        // host.call directly.
        assertNull(reply.failure);
        return reply.value;
    }

    private void volumeBroadcast(int stream) {
        // Both extras go in as ints, the value always 4.
        host.broadcast(SystemObserver.VOLUME_CHANGED_ACTION, Map.of(SystemObserver.EXTRA_VOLUME_STREAM_TYPE, stream,
                SystemObserver.EXTRA_VOLUME_STREAM_VALUE, 4));
    }

    @Test
    public void plainAnswers() throws Exception {
        assertEquals("1.0.0", call("getAppVersion", null));
        assertEquals("Android " + Build.VERSION.RELEASE, call("testByMethodChannel", null));
        assertEquals(Map.of("name", Build.BRAND + " " + Build.MODEL, "version", "Android " + Build.VERSION.RELEASE),
                call("getDeviceInfo", null));
        assertEquals("okAndroid", call("getApps2mg", null));
        assertEquals("YOUR_APP_KEY|YOUR_APP_SECRET", call("getApp2mg", null));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        assertEquals("android-id", call("getUuid", null));
        assertEquals("not implemented", host.call("myffi", "unknown", null).failure);
    }

    @Test
    public void brightnessIsTheWindowsOrElseTheSystemSetting() throws Exception {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        // With no window brightness set, the system setting on its 0–255 scale gives 51/255 = 0.2.
        assertEquals(0.2f, call("getBrightness", null));
        assertNull(call("setBrightness", Map.of("brightness", 0.3)));
        // Once the window has a brightness, it wins over the system setting.
        assertEquals(0.3f, call("getBrightness", null));
        // Here brightness is an Integer, unlike the Doubles above, and the call yields an error
        // reply instead of an answer.
        assertTrue(host.call("myffi", "setBrightness", Map.of("brightness", 1)).failure.startsWith("error"));
    }

    @Test
    public void brightnessCallsActOnTheActivityAttachedAfterAConfigurationChange() throws Exception {
        // Index 1 is DeviceControlPlugin, by the order of the host's plugins list.
        ActivityAware plugin = (ActivityAware) host.plugins.get(1);
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(() -> recreated);
        call("setBrightness", Map.of("brightness", 0.6));
        // setBrightness must reach the activity handed over on reattachment, not the one first
        // attached.
        assertEquals(0.6f, recreated.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void screenIsKeptOnAsSet() throws Exception {
        call("setBrightnessKeptOn", Map.of("on", true));
        assertEquals(true, call("isBrightnessKeptOn", null));
        call("setBrightnessKeptOn", Map.of("on", false));
        assertEquals(false, call("isBrightnessKeptOn", null));
    }

    @Test
    public void volumeIsSetInStepsOfTheMusicStreamAndClamped() throws Exception {
        int max = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        call("setVolume", Map.of("volume", 0.5));
        // The expected level is a whole step of the music stream: with a maximum of 15, 0.5 gives
        // step 7 by integer division, read back as 7/15.
        assertEquals((max / 2) / (float) max, call("getVolume", null));
        // Requests above 1 or below 0 are clamped to the ends.
        call("setVolume", Map.of("volume", 1.5));
        assertEquals(1f, call("getVolume", null));
        call("setVolume", Map.of("volume", -0.2));
        assertEquals(0f, call("getVolume", null));
    }

    @Test
    public void musicVolumeChangesReachDartWhileListened() throws Exception {
        call("setVolume", Map.of("volume", 1.0));
        // Only the music broadcast sent while listening reaches Dart: this one comes before
        // addListenVolume, the ring one is another stream and the last comes after
        // removeListenVolume.
        volumeBroadcast(AudioManager.STREAM_MUSIC);
        call("addListenVolume", null);
        volumeBroadcast(AudioManager.STREAM_RING);
        volumeBroadcast(AudioManager.STREAM_MUSIC);
        call("removeListenVolume", null);
        volumeBroadcast(AudioManager.STREAM_MUSIC);
        // The reported 1.0 is the level set first, not the broadcast's extra value 4.
        assertEquals(List.of("myffi ListenVolume 1.0"), host.dartCalls);
    }

    @Test
    public void testKeysCountAsRooted() throws Exception {
        // Build.TAGS is a static final field, so it is set by reflection.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys");
        assertEquals(false, call("checkJailbrokenRoot", null));
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        assertEquals(true, call("checkJailbrokenRoot", null));
    }

    @Test
    public void aProxyNeedsAHostAndAPort() throws Exception {
        try {
            System.setProperty("http.proxyHost", "proxy");
            assertEquals(false, call("checkProxy", null));
            System.setProperty("http.proxyPort", "8080");
            assertEquals(true, call("checkProxy", null));
        } finally {
            // Cleared in finally so the proxy properties cannot leak into other tests, even when
            // an assertion fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertEquals(false, call("checkProxy", null));
    }

    @Test
    public void fastApkChannelIsTheApksZipComment() throws Exception {
        File apk = new File(context.getApplicationInfo().sourceDir);
        // Robolectric's APK carries no ZIP comment, so there is no channel.
        assertEquals("", call("getFastApkChannel", null));

        // The end record is the last 22 bytes of a ZIP without a comment; its last two give the comment's length.
        byte[] plain = Files.readAllBytes(apk.toPath());
        byte[] channel = "channel-7".getBytes(StandardCharsets.UTF_8);
        byte[] marked = Arrays.copyOf(plain, plain.length + channel.length);
        // The comment length's low byte, zero before, becomes 9 while the high byte stays zero,
        // and the channel bytes appended right after form the comment.
        marked[plain.length - 2] = (byte) channel.length;
        System.arraycopy(channel, 0, marked, plain.length, channel.length);
        File copy = File.createTempFile("channel", ".apk");
        copy.deleteOnExit();
        Files.write(copy.toPath(), marked);
        // getFastApkChannel reads the file that sourceDir names, so the copy is used.
        context.getApplicationInfo().sourceDir = copy.getPath();
        assertEquals("channel-7", call("getFastApkChannel", null));

        context.getApplicationInfo().sourceDir = copy.getPath() + ".missing";
        // A path that does not exist gives an empty channel rather than a failure.
        assertEquals("", call("getFastApkChannel", null));
    }

    @Test
    public void debuggerGuardLetsANonDebuggableBuildGoOn() throws Exception {
        // On a non-debuggable build ptraceDebugger answers null and the plug-in keeps answering
        // afterwards.
        assertNull(call("ptraceDebugger", null));
        assertEquals("1.0.0", call("getAppVersion", null));
    }
}
