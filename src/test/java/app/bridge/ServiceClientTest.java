/*
 * Drives ServiceClient against Robolectric's shadow application. One test makes the bind succeed
 * and expects a single SUCCESS report; the other makes it fail and checks the retry count and the
 * reports. Each client records failures in failed through an overridden onConnectionFailed, while
 * reported collects what the StatusListener receives.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import common.ConnectionStatus;

@RunWith(RobolectricTestRunner.class)
public class ServiceClientTest {

    private final List<ConnectionStatus> reported = new ArrayList<>();
    private final List<ConnectionStatus> failed = new ArrayList<>();

    private ServiceClient client(String action, boolean retry) {
        return new ServiceClient(RuntimeEnvironment.getApplication(), new Intent(action).setPackage("app.program"),
                retry, reported::add) {
            @Override
            void onConnectionFailed(ConnectionStatus status) {
                failed.add(status);
                super.onConnectionFailed(status);
            }
        };
    }

    @Test
    public void aBoundServiceReportsSuccess() {
        // Binding the named component then succeeds and hands back this Binder.
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(new ComponentName("app.program", "Service"), new Binder());
        client("app.program.BIND", true).connect();
        // The connection callback is queued on the main looper, so it has to run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ConnectionStatus.SUCCESS), reported);
        assertEquals(List.of(), failed);
    }

    @Test
    public void aRefusedBindIsRetriedUpToTheLimitThenReported() {
        // bindService now returns false for this action.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("app.program.BIND");
        ServiceClient client = client("app.program.BIND", true);
        client.connect();
        // All retries happen within the one connect call, so the count is already final here.
        assertEquals(ServiceClient.MAX_RETRIES, client.retries);
        List<ConnectionStatus> refused = List.of(new ConnectionStatus(ServiceClient.BIND_REFUSED));
        assertEquals(refused, reported);
        assertEquals(refused, failed);

        ServiceClient once = client("app.program.BIND", false);
        once.connect();
        assertEquals(0, once.retries);
        // reported is shared by both clients, so its second entry is this client's single refusal.
        assertEquals(2, reported.size());
    }
}
