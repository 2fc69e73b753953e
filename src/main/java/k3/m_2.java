/*
 * Declares an interface in package k3 that has no members.
 */
package k3;

public interface m_2 {
}
