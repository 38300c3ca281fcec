package br.com.zentavio.taxi.taximachine.testing;

import java.net.SocketPermission;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Installed for the whole test JVM with -Djava.security.manager=br.com.zentavio.taxi.taximachine.testing.NoNetworkSecurityManager
 * (surefire argLine). Every DNS lookup ("resolve") and every socket connect goes through
 * checkPermission(SocketPermission): anything not loopback is refused with a SecurityException
 * BEFORE the lookup/connection happens, and recorded in a list kept in System.getProperties()
 * under "test.network.blocked" (a bootstrap-loaded List, so the class copies that Robolectric's
 * sandbox class loader makes all see the same list).
 */
public final class NoNetworkSecurityManager extends SecurityManager {
  public static final String KEY = "test.network.blocked";
  private final List<String> blocked = Collections.synchronizedList(new ArrayList<>());

  public NoNetworkSecurityManager() {
    System.getProperties().put(KEY, blocked);
  }

  @Override
  public void checkPermission(Permission perm) {
    if (perm instanceof SocketPermission) check((SocketPermission) perm);
  }

  @Override
  public void checkPermission(Permission perm, Object context) {
    checkPermission(perm);
  }

  private void check(SocketPermission p) {
    String actions = p.getActions();
    if (!(actions.contains("connect") || actions.contains("resolve"))) return; // listen/accept: local servers
    String host = p.getName();
    int colon = host.lastIndexOf(':');
    if (colon > 0 && !host.endsWith("]") && host.indexOf(':') == colon) host = host.substring(0, colon);
    if (host.startsWith("[")) host = host.substring(1, host.indexOf(']'));
    if (isLoopback(host)) return;
    String what = actions + " " + p.getName();
    blocked.add(what);
    System.err.println("[NoNetwork] BLOCKED " + what);
    throw new SecurityException("network blocked by test: " + what);
  }

  private static boolean isLoopback(String h) {
    return h.equals("localhost") || h.startsWith("127.") || h.equals("::1")
        || h.equals("0:0:0:0:0:0:0:1") || h.isEmpty();
  }
}
