package br.com.zentavio.taxi.taximachine.testing;

import com.google.firebase.FirebaseApp;
import java.lang.reflect.Method;

/** Firebase keeps static singletons across Robolectric tests (same sandbox); drop them after each. */
public final class FirebaseReset {
  private FirebaseReset() {}

  public static void reset() {
    FirebaseApp.clearInstancesForTest();
    clearStore();
  }

  /** FirebaseMessaging's static token Store: background work of an earlier test can re-create it
   *  with that test's (old) Context, so clear it again right before reading the cache. */
  public static void clearStore() {
    try {
      Method m = Class.forName("com.google.firebase.messaging.FirebaseMessaging")
          .getDeclaredMethod("clearStoreForTest");
      m.setAccessible(true);
      m.invoke(null);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
