/*
 * Robolectric builds the application from the manifest; the test checks that it is a
 * ClientApplication in package app.program and that creating it handed this same context to the
 * Flutter loader, where FlutterHost.start looks for it.
 */
package app.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientApplicationTest {

    @Test
    public void androidCreatesItFromTheManifestAndItStartsTheFlutterLoader() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof ClientApplication);
        assertEquals("app.program", application.getPackageName());
        assertSame(application, io.flutter.FlutterInjector.instance().flutterLoader().applicationContext());
    }
}
