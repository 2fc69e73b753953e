package app.bridge;

import android.os.Bundle;

import common.ConnectionStatus;

/**
 * The outcome of one attempt to connect a ServiceClient, handed to the subclass by deliver().
 */
public abstract class ServiceCallback {

    private final ConnectionStatus status;

    protected ServiceCallback(ServiceClient client, int code, Bundle extras) {
        this.status = new ConnectionStatus(code);
    }

    protected abstract void onConnectFailed(ConnectionStatus result);

    protected abstract boolean onCheckReady();

    /**
     * For SUCCESS asks onCheckReady(), otherwise calls onConnectFailed.
     */
    public final void deliver() {
        if (ConnectionStatus.SUCCESS.equals(status)) {
            onCheckReady();
        } else {
            onConnectFailed(status);
        }
    }
}
