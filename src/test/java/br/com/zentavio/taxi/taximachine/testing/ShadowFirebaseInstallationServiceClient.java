/*
 * Robolectric shadow that answers the Firebase Installations client's three server calls locally,
 * so the real library runs its local ID logic without network. Creation echoes the given
 * installation ID with fixed refresh and auth tokens, token refresh returns the same fixed auth
 * token, and deletion does nothing; each call bumps calls.
 */
package br.com.zentavio.taxi.taximachine.testing;

import com.google.firebase.installations.remote.InstallationResponse;
import com.google.firebase.installations.remote.TokenResult;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the Firebase Installations server (firebaseinstallations.googleapis.com): the real
 * FirebaseInstallations generates and persists the FID locally, then "registers" it here.
 * Use: @Config(shadows = ShadowFirebaseInstallationServiceClient.class,
 *              instrumentedPackages = "com.google.firebase.installations.remote")
 */
@Implements(className = "com.google.firebase.installations.remote.FirebaseInstallationServiceClient",
    isInAndroidSdk = false)
public class ShadowFirebaseInstallationServiceClient {
  /**
   * Static and never reset here, so it keeps counting across tests in one sandbox; compare it
   * against its value at the start of a test, or reset it there.
   */
  public static final AtomicInteger calls = new AtomicInteger();

  private static TokenResult token() {
    return TokenResult.builder()
        .setToken("test-fis-auth-token")
        .setTokenExpirationTimestamp(3600L) // seconds of validity
        .setResponseCode(TokenResult.ResponseCode.OK)
        .build();
  }

  @Implementation
  protected InstallationResponse createFirebaseInstallation(
      String apiKey, String fid, String projectID, String appId, String iidToken) {
    calls.incrementAndGet();
    // The resource name is built from the given project and ID: project p and ID f give
    // "projects/p/installations/f".
    return InstallationResponse.builder()
        .setUri("projects/" + projectID + "/installations/" + fid)
        .setFid(fid)
        .setRefreshToken("test-refresh-token")
        .setAuthToken(token())
        .setResponseCode(InstallationResponse.ResponseCode.OK)
        .build();
  }

  @Implementation
  protected TokenResult generateAuthToken(String apiKey, String fid, String projectID, String refreshToken) {
    calls.incrementAndGet();
    return token();
  }

  @Implementation
  protected void deleteFirebaseInstallation(String apiKey, String fid, String projectID, String refreshToken) {
    calls.incrementAndGet();
  }
}
