package br.com.zentavio.taxi.taximachine.testing;

import android.content.Context;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for an installed, Google-signed, up-to-date Play services APK.
 * Use: @Config(shadows = ShadowGooglePlayServicesUtilLight.class,
 *              instrumentedPackages = "com.google.android.gms.common")
 * GoogleApiAvailability(Light).isGooglePlayServicesAvailable(ctx[, min]) ends up here.
 */
@Implements(className = "com.google.android.gms.common.GooglePlayServicesUtilLight", isInAndroidSdk = false)
public class ShadowGooglePlayServicesUtilLight {
  public static int status = 0; // ConnectionResult.SUCCESS

  @Implementation
  protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
    return status;
  }
}
