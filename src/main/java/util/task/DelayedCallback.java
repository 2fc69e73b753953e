package util.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import okhttp3.internal.concurrent.Task;

/**
 * Runs the wrapped action on every runOnce() call, and runOnce() always returns -1L afterwards.
 */
final public class DelayedCallback extends Task {

    final Function0<Unit> action;
    final String name;
    final boolean cancelable;


    public DelayedCallback(Function0<Unit> action, String name, boolean cancelable, String taskName, boolean taskCancelable) {
        super(taskName, taskCancelable);

        this.action = action;
        this.name = name;
        this.cancelable = cancelable;
    }


    @Override
    final public long runOnce() {

        action.invoke();

        return -1L;
    }

}
