/*
 * Declares an empty interface in package k3, with no methods.
 */
package k3;

public interface p_2 {
}
