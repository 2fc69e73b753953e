package util.task;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DelayedCallbackTest {

    @Test
    public void runsItsActionOnEachRunAndAsksForNoNextRun() {
        int[] runs = {0};
        DelayedCallback task = new DelayedCallback(() -> runs[0]++, "task", true, "level", false);
        assertEquals(-1L, task.f());
        assertEquals(-1L, task.f());
        assertEquals(2, runs[0]);
    }
}
