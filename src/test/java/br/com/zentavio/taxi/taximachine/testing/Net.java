/*
 * Gives tests a copy of, and a way to empty, the list of refused network attempts that
 * NoNetworkSecurityManager keeps in the system properties.
 */
package br.com.zentavio.taxi.taximachine.testing;

import java.util.ArrayList;
import java.util.List;

/** Test-side view of what NoNetworkSecurityManager refused. */
public final class Net {
  private Net() {}

  @SuppressWarnings("unchecked")
  public static List<String> blocked() {
    Object o = System.getProperties().get(NoNetworkSecurityManager.KEY);
    if (o == null) throw new AssertionError("NoNetworkSecurityManager is not installed (surefire argLine)");
    // Copies while holding the list's own lock, so a concurrent add cannot break the copy.
    synchronized (o) { return new ArrayList<>((List<String>) o); }
  }

  @SuppressWarnings("unchecked")
  public static void clear() {
    Object o = System.getProperties().get(NoNetworkSecurityManager.KEY);
    if (o != null) ((List<String>) o).clear();
  }
}
