/*
 * Two Robolectric shadows that make both remote settings fetches come back empty without touching
 * the network: the Crashlytics settings call returns null, and the Sessions fetcher returns at
 * once.
 */
package br.com.zentavio.taxi.taximachine.testing;

import java.util.Map;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import org.json.JSONObject;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the Crashlytics settings server (firebase-settings.crashlytics.com): no answer, so
 *  Crashlytics and Firebase Sessions keep their cached/default settings. */
public final class ShadowFirebaseSettingsServer {
  private ShadowFirebaseSettingsServer() {}

  @Implements(className = "com.google.firebase.crashlytics.internal.settings.DefaultSettingsSpiCall",
      isInAndroidSdk = false)
  public static class Crashlytics {
    @Implementation
    protected JSONObject invoke(
        @ClassName("com.google.firebase.crashlytics.internal.settings.SettingsRequest") Object req, boolean dataCollection) {
      // Null stands for no settings JSON at all.
      return null;
    }
  }

  @Implements(className = "com.google.firebase.sessions.settings.RemoteSettingsFetcher", isInAndroidSdk = false)
  public static class Sessions {
    @Implementation
    protected Object doConfigFetch(Map<String, String> headers, Function2<?, ?, ?> onSuccess,
        Function2<?, ?, ?> onFailure, Continuation<? super Unit> cont) {
      // Returning Unit.INSTANCE completes the suspending call right away without invoking
      // onSuccess or onFailure, so no fetched values reach the caller.
      return Unit.INSTANCE;
    }
  }
}
