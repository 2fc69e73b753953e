/*
 * Wraps a Kotlin lambda that counts its runs in a one-element array, since a lambda cannot assign
 * a local, and checks that each runOnce runs it once and returns -1.
 */
package util.task;

import static org.junit.Assert.assertEquals;

import kotlin.Unit;
import org.junit.Test;

public class DelayedCallbackTest {

    @Test
    public void runsItsActionOnEachRunAndAsksForNoNextRun() {
        int[] runs = {0};
        DelayedCallback task = new DelayedCallback(() -> {
            runs[0]++;
            return Unit.INSTANCE;
        }, "task", true, "task", false);
        assertEquals(-1L, task.runOnce());
        assertEquals(-1L, task.runOnce());
        assertEquals(2, runs[0]);
    }
}
