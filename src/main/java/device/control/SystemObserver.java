/*
 * Registers itself for the system volume broadcast and, for each one about the music stream,
 * passes the new volume to the listener set last. The registered flag makes repeated calls to
 * register or unregister do nothing.
 */
package device.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Watches the system's volume broadcasts and tells the listener of each change of the music stream.
 */
public class SystemObserver extends BroadcastReceiver {

    /**
     * Matched by exact string against the received intents' action and extras.
     */
    static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    static final String EXTRA_VOLUME_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";

    public interface Listener {
        void onVolumeChanged(int newVolume);
    }

    private final Context context;
    private Listener listener;
    private boolean registered;

    public SystemObserver(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void register() {
        if (!registered) {
            // The flag keeps a second call from registering the same receiver twice.
            context.registerReceiver(this, new IntentFilter(VOLUME_CHANGED_ACTION));
            registered = true;
        }
    }

    /**
     * Does nothing when it is not registered.
     */
    public void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the field once, so the null check and the call use the same listener even if
        // setListener runs meanwhile.
        Listener current = listener;
        // A missing stream type becomes -1, which never equals STREAM_MUSIC, so such broadcasts
        // are dropped.
        if (current != null && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
            current.onVolumeChanged(intent.getIntExtra(EXTRA_VOLUME_STREAM_VALUE, 0));
        }
    }
}
