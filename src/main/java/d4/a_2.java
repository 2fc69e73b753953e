package d4;

/**
 * An action that a task runs.
 */
public interface a_2 {

    void invoke();
}
