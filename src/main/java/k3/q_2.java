/*
 * Declares an interface in package k3 that declares no members.
 */
package k3;

public interface q_2 {
}
