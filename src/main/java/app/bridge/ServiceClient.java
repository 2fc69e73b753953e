/*
 * connect asks the Context to bind the Intent with this object as the connection. A refused bind
 * and a completed connection each become a ConnectionCallbacks carrying a status code, which is
 * delivered at once. The retries counter, with the static canRetry and retry helpers, holds the
 * retry state, and bound records whether an unbind is due.
 */
package app.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import common.ConnectionStatus;

/**
 * Binds a service and reports the outcome to its StatusListener, retrying a refused bind when asked to.
 */
public class ServiceClient implements ServiceConnection {

    /** The code of a bind that the system refused. */
    public static final int BIND_REFUSED = 1;

    /**
     * canRetry is true while retries is 0, 1 or 2, so it allows three retries.
     */
    static final int MAX_RETRIES = 3;

    public interface StatusListener {
        void onStatus(ConnectionStatus status);
    }

    final StatusListener statusListener;
    private final Context context;
    private final Intent service;
    private final boolean retry;
    int retries;
    private boolean bound;

    public ServiceClient(Context context, Intent service, boolean retry, StatusListener statusListener) {
        this.context = context;
        this.service = service;
        this.retry = retry;
        this.statusListener = statusListener;
    }

    public void connect() {
        bound = context.bindService(service, this, Context.BIND_AUTO_CREATE);
        if (!bound) {
            new ConnectionCallbacks(this, BIND_REFUSED, null).deliver();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        new ConnectionCallbacks(this, 0, null).deliver();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    boolean retryEnabled() {
        return retry;
    }

    static boolean canRetry(ServiceClient client) {
        return client.retries < MAX_RETRIES;
    }

    static void retry(ServiceClient client, int reason) {
        client.retries++;
        client.connect();
    }

    void onConnectionFailed(ConnectionStatus status) {
        if (bound) {
            // Guarded by bound because unbinding a connection that was never bound throws
            // IllegalArgumentException; clearing the flag makes a second failure skip the unbind.
            context.unbindService(this);
            bound = false;
        }
    }
}
