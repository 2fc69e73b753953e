/*
 * Routes the outcome of a service connection back to its ServiceClient: a failed connection is
 * retried when the client allows and can retry, otherwise it goes to the client's status listener
 * and then its failure handler; a ready check reports SUCCESS and returns true.
 */
package app.bridge;

import android.os.Bundle;

import common.ConnectionStatus;

public final class ConnectionCallbacks extends ServiceCallback
{

    final ServiceClient owner;

    public ConnectionCallbacks(ServiceClient client, int code, Bundle bundle)
    {
        super(client, code, null);
        owner = client;
    }

    @Override
    protected final void onConnectFailed(ConnectionStatus result)
    {
        if ((owner.retryEnabled()) && (ServiceClient.canRetry(owner)))
        {
            ServiceClient.retry(owner, 16);
            return;
        }
        owner.statusListener.onStatus(result);
        owner.onConnectionFailed(result);
    }

    @Override
    protected final boolean onCheckReady()
    {
        owner.statusListener.onStatus(ConnectionStatus.SUCCESS);
        return true;
    }
}
