/*
 * Declares an interface in package k3 with no members at all.
 */
package k3;

public interface n_2 {
}
