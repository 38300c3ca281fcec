/*
 * Replaces the LocationServices factory methods with dynamic proxies so location code runs without
 * Play services. The fused client serves getLastLocation from the shadowed LocationManager, and
 * the settings client serves checkLocationSettings from settingsAnswer or a success. Every other
 * interface method is refused by the shared proxy helper: through a failed Task when it returns a
 * Task, otherwise by throwing.
 */
package br.com.zentavio.taxi.taximachine.testing;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Play services' location service (the GMS process the real clients bind to).
 * FusedLocationProviderClient and SettingsClient are interfaces in play-services-location 21:
 * the real LocationServices factory methods are replaced with java.lang.reflect.Proxy clients.
 * - getLastLocation() answers with the newest LocationManager.getLastKnownLocation(...) of the
 *   fused/gps/network providers, i.e. whatever the test put in with ShadowLocationManager.
 * - checkLocationSettings(...) answers with {@link #settingsAnswer} (success by default).
 * Use: @Config(shadows = ShadowLocationServices.class,
 *              instrumentedPackages = "com.google.android.gms.location")
 */
@Implements(className = "com.google.android.gms.location.LocationServices", isInAndroidSdk = false)
public class ShadowLocationServices {
  /** What checkLocationSettings returns; reset per test (shadows' statics are reset only if @Resetter). */
  public static Task<LocationSettingsResponse> settingsAnswer;

  /**
   * A successful task with status code 0 and all six location states set to true.
   */
  public static Task<LocationSettingsResponse> settingsOk() {
    return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(
        new Status(0), new LocationSettingsStates(true, true, true, true, true, true))));
  }

  /**
   * Robolectric calls this between tests, so an answer set by one test does not leak into the
   * next.
   */
  @org.robolectric.annotation.Resetter
  public static void reset() {
    settingsAnswer = null;
  }

  @Implementation
  protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
    return fused(activity);
  }

  @Implementation
  protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
    return fused(context);
  }

  @Implementation
  protected static SettingsClient getSettingsClient(Activity activity) {
    return settings();
  }

  @Implementation
  protected static SettingsClient getSettingsClient(Context context) {
    return settings();
  }

  private static FusedLocationProviderClient fused(Context context) {
    // The LocationManager is fetched once, when the client is made, from the application context;
    // every later getLastLocation call queries that same manager.
    LocationManager lm = context.getApplicationContext().getSystemService(LocationManager.class);
    return proxy(FusedLocationProviderClient.class, (m, args) -> {
      if (m.getName().equals("getLastLocation")) {
        Location best = null;
        // Keeps the newest fix by getTime; on equal times the earlier provider in this order wins.
        // Example: gps at 2000 and network at 5000 give the network fix.
        for (String p : new String[] {LocationManager.FUSED_PROVIDER, LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER}) {
          @SuppressWarnings("MissingPermission")
          Location l = lm.getLastKnownLocation(p);
          if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        // With no fix from any provider the task still succeeds, with a null result.
        return Tasks.forResult(best);
      }
      return null;
    });
  }

  private static SettingsClient settings() {
    return proxy(SettingsClient.class, (m, args) -> {
      if (m.getName().equals("checkLocationSettings")) {
        // Read on each call, so a test may set settingsAnswer after the app already holds the
        // client.
        return settingsAnswer != null ? settingsAnswer : settingsOk();
      }
      return null;
    });
  }

  /**
   * Returning null means the method is not supported, and the proxy then refuses it.
   */
  interface Answer {
    Object answer(Method m, Object[] args) throws Exception;
  }

  private static <T> T proxy(Class<T> type, Answer answer) {
    Object p = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, args) -> {
      // Object methods are answered here first, so proxies can be printed, hashed and compared
      // without reaching the answer, which would refuse them.
      switch (m.getName()) {
        case "toString": return "Fake" + type.getSimpleName();
        case "hashCode": return System.identityHashCode(self);
        case "equals": return self == args[0];
        default:
      }
      Object r = answer.answer(m, args);
      if (r != null) return r;
      // Methods returning a Task fail through that Task, so callers waiting on listeners see a
      // failure rather than an exception thrown at the call.
      if (Task.class.isAssignableFrom(m.getReturnType())) {
        return Tasks.forException(new UnsupportedOperationException("fake " + type.getSimpleName() + "." + m.getName()));
      }
      throw new UnsupportedOperationException("fake " + type.getSimpleName() + "." + m.getName());
    });
    return type.cast(p);
  }
}
