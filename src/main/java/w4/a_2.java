package w4;

/**
 * A task: each f() is one run of it.
 */
public abstract class a_2 {

    final String name;
    final boolean cancelable;

    public a_2(String name, boolean cancelable) {
        this.name = name;
        this.cancelable = cancelable;
    }

    /**
     * Runs the task once and returns the delay until its next run, -1 for none.
     */
    public abstract long f();
}
