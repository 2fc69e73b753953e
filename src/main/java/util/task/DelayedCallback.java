package util.task;

import d4.a_2;

/**
 * Runs the wrapped action on every f() call, and f() always returns -1L afterwards.
 */
final public class DelayedCallback extends w4.a_2 {

    final a_2 action;
    final String name;
    final boolean enabled;


    public DelayedCallback(a_2 action, String name, boolean enabled, String level, boolean system) {
        super(level, system);

        this.action = action;
        this.name = name;
        this.enabled = enabled;
    }


    @Override
    final public long f() {

        action.invoke();

        return -1L;
    }

}
