/*
 * Declares an empty deprecated class implementing four interfaces without adding members.
 */
package app.init;

import k3.m_2;
import k3.n_2;
import k3.p_2;
import k3.q_2;

@Deprecated
public class LegacyBridge implements p_2, m_2, n_2, q_2 {

}
