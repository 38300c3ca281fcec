/*
 * Checks ManagerUtil's device, network, permission, keyboard, Firebase, GPS and cache-file helpers
 * against values planted through Robolectric shadows. Each test gets a fresh FirebaseApp and a
 * started plain Activity. Asynchronous answers are awaited with esperar, which idles the main
 * looper, while the shared ok and falha counters record which callback ran.
 */
package br.com.zentavio.taxi.taximachine.util;

import static android.Manifest.permission.*;
import static android.net.ConnectivityManager.*;
import static br.com.zentavio.taxi.taximachine.util.ManagerUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.*;
import android.net.wifi.WifiManager;
import android.os.*;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.servico.core.ISuccessCallback;
import br.com.zentavio.taxi.taximachine.testing.*;

import com.google.android.gms.common.api.*;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ManagerUtilTest extends AppTest {
    /**
     * A started plain Activity, for helpers that request permissions, open dialogs or change the
     * window.
     */
    private Activity a;
    /**
     * Callback counts; gps() zeroes ok after each call but leaves falha for the test to read and
     * reset.
     */
    private final AtomicInteger ok = new AtomicInteger(), falha = new AtomicInteger();

    @Before
    public void antes() {
        ctx = RuntimeEnvironment.getApplication();
        // Firebase singletons survive between tests in one sandbox, so they are dropped before the
        // default app is set up again.
        FirebaseReset.reset(); // this test's Application gets its own FirebaseApp
        FirebaseApp.initializeApp(ctx);
        a = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** What the device reports reaches the app. */
    @Test
    public void respondeComOsDadosDoAparelho() {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-A515F");
        ShadowBuild.setVersionRelease("15");
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Vivo");
        assertEquals("A1.0", getAppVersion(ctx));
        // The manufacturer is capitalised and put before the model; when the model already begins
        // with the manufacturer name, only the model is shown, its first letter capitalised.
        assertEquals("Samsung SM-A515F", getDeviceName());
        ShadowBuild.setModel("samsung Galaxy A51");
        assertEquals("Samsung Galaxy A51", getDeviceName());
        assertEquals("15", getSOVersion());
        assertEquals("Vivo", getOperadora(ctx));

        shadowOf(ctx.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 73);
        assertEquals(73, getBatteryPercentage(ctx));
        Intent bateria = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // The same Intent is rebroadcast with EXTRA_PLUGGED overwritten: 0 reads as unplugged and
        // a USB source as plugged.
        ctx.sendStickyBroadcast(bateria.putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        assertFalse(isPowerPlugged(ctx));
        ctx.sendStickyBroadcast(bateria.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        assertTrue(isPowerPlugged(ctx));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Three GiB plus one byte short of another MiB, so the expected 3072 shows the MiB count
        // is rounded down.
        mi.availMem = 3221225472L + 1048575;
        shadowOf(ctx.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
        assertEquals(3072, getFreeRamMemorySize(ctx));

        shadowOf(a.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        assertTrue(isTelaBloqueada(a));
        unlockPhone(a.getWindow());
        int f = 0x680000; // FLAG_DISMISS_KEYGUARD | FLAG_SHOW_WHEN_LOCKED | FLAG_TURN_SCREEN_ON
        // Masking keeps only the three flags, so any other window flags do not affect the check.
        assertEquals(f, a.getWindow().getAttributes().flags & f);
    }

    /**
     * A negative tipoRede installs no active network, any other value a connected network of that
     * type; each call checks online status and the three fields of getNetworkData.
     */
    private void rede(int tipoRede, String tipo, String codigo, String intensidade) {
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(tipoRede < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, tipoRede, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(tipoRede >= 0, isDeviceOnline(ctx));
        assertArrayEquals(new String[] {tipo, codigo, intensidade}, new String[] {getNetworkData(ctx).getTipoConexao(),
                getNetworkData(ctx).getCodigoConexao(), getNetworkData(ctx).getIntensidade()});
    }

    @Test
    public void dadosDeRede() {
        rede(-1, null, null, null);
        shadowOf(ctx.getSystemService(WifiManager.class)).setConnectionInfo(ShadowWifiInfo.newInstance());
        rede(TYPE_WIFI, "Wifi", null, "4"); // signal in 5 levels, 0 to 4
        ShadowTelephonyManager tm = shadowOf(ctx.getSystemService(TelephonyManager.class));
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        rede(TYPE_MOBILE, "Móvel", null, null); // no READ_PHONE_STATE: only the kind
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
        rede(TYPE_MOBILE, "Móvel", "LTE", "4G");
        tm.setNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        // An unknown network type still yields a code, "0", but no generation.
        rede(TYPE_MOBILE, "Móvel", "0", null);
    }

    @Test
    public void permissoesETeclado() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(checkAppPermissions(ctx)); // API 29+: no basic permission to check
        assertFalse(hasLocationPermissions(ctx, false));
        // Notification permission is not yet granted, so a request goes out carrying the caller's
        // request code.
        verificarPermissaoNotificacao(a, 20);
        assertEquals(20, shadowOf(a).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {POST_NOTIFICATIONS}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        app.grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, POST_NOTIFICATIONS);
        assertTrue(hasLocationPermissions(ctx, false));
        // The one-argument form stays false until background location is granted, while the call
        // with false already passes on fine and coarse location.
        assertFalse(hasLocationPermissions(ctx)); // background location still missing
        Activity b = Robolectric.buildActivity(Activity.class).setup().get();
        verificarPermissaoNotificacao(b, 20);
        // Once the permission is granted no request is made, so the fresh Activity has none
        // recorded.
        assertNull(shadowOf(b).getLastRequestedPermission());
        app.grantPermissions(ACCESS_BACKGROUND_LOCATION);
        assertTrue(hasLocationPermissions(ctx));

        EditText e = new EditText(a);
        a.setContentView(e);
        shadowOf(a).setCurrentFocus(e); // Robolectric's Activity reports focus only this way
        ShadowInputMethodManager imm = shadowOf(a.getSystemService(InputMethodManager.class));
        showSoftKeyboard(a);
        assertTrue(imm.isSoftInputVisible());
        hideSoftKeyboard(ctx); // not an Activity: nothing happens
        assertTrue(imm.isSoftInputVisible());
        hideSoftKeyboard(a);
        assertFalse(imm.isSoftInputVisible());
        hideSoftKeyboard(e);
        // Hiding the keyboard from an EditText also sets its input type to TYPE_NULL.
        assertEquals(InputType.TYPE_NULL, e.getInputType());
    }

    @Test
    public void idDeInstalacaoETokenDePush() {
        // forTask returns "ok:<id>" on success; dropping the first three characters leaves the
        // installation ID.
        String fid = Wait.forTask(FirebaseInstallations.getInstance().getId(), 10000).substring(3);
        ISuccessCallback cb = new ISuccessCallback() {
            public void onSuccess() { ok.incrementAndGet(); }
            public void onFailure() { }
        };
        carregarUniqueInstallationId(ctx, cb);
        assertTrue(esperar(() -> ok.get() == 1));
        TaxiSetupObj t = TaxiSetupObj.carregar(ctx);
        assertEquals(fid.substring(2), t.getUniqueInstallationId()); // its last 20 characters
        assertEquals(getDeviceName(), t.getModeloCelular());
        assertEquals(t.getUniqueInstallationId(), getIMEI(ctx));
        // Never saved, yet kept after the call, so carregarUniqueInstallationId works on the same
        // cached TaxiSetupObj that t is.
        t.setUniqueInstallationId("guardado"); // a stored id is kept
        carregarUniqueInstallationId(ctx, cb);
        assertTrue(esperar(() -> ok.get() == 2));
        assertEquals("guardado", t.getUniqueInstallationId());

        // the stored credentials on another device: logout, and this installation's id replaces them
        t.setModeloCelular("Outro Aparelho");
        t.setLogado(true);
        t.salvar(ctx);
        // A stored model that differs from this device makes getIMEI return null and logs t out at
        // once.
        assertNull(getIMEI(ctx));
        assertFalse(t.getLogado());
        // The fresh installation ID is written back asynchronously, hence the wait.
        assertTrue(esperar(() -> fid.substring(2).equals(t.getUniqueInstallationId())));
        // Dropping the cached object forces a reload from preferences, showing the device's model
        // was saved.
        limparSingletons();
        assertEquals(getDeviceName(), TaxiSetupObj.carregar(ctx).getModeloCelular());

        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        refreshPushToken(ctx); // the token is dropped and auto-init switched back on
        assertTrue(esperar(() -> FirebaseMessaging.getInstance().isAutoInitEnabled()));
    }

    private void gps(int codigo) {
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // Code 0 keeps the default success answer; any other code makes the settings check fail
        // with a resolvable exception whose pending intent can open the settings dialog.
        ShadowLocationServices.settingsAnswer = codigo == 0 ? null : Tasks.forException(new ResolvableApiException(new Status(codigo, "", pi)));
        turnGPSOn(a, (m, r) -> ok.incrementAndGet(), (m, r) -> falha.incrementAndGet());
        assertTrue(esperar(() -> ok.get() + falha.get() == 1));
        ok.set(0);
    }

    @Test
    public void configuracaoDoGps() {
        LocationManager lm = ctx.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("10", getActiveLocationProvidersString(ctx));
        gps(0);
        assertEquals(0, falha.getAndSet(0));
        gps(6); // RESOLUTION_REQUIRED: the settings dialog opens and the failure callback runs too
        assertEquals(GPS_RESOLUTION_REQUEST_CODE, shadowOf(a).getLastIntentSenderRequest().requestCode);
        assertEquals(1, falha.getAndSet(0));
        // The resolvable case shows no toast, unlike the unavailable case below.
        assertNull(ShadowToast.getLatestToast());
        gps(8502); // SETTINGS_CHANGE_UNAVAILABLE
        assertEquals(1, falha.get());
        assertEquals("Não foi possível configurar a localização, configure manualmente.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bitmapsNoCache() {
        BitmapDrawable d = new BitmapDrawable(ctx.getResources(), Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        String p = writeBitmapDrawableToFile("foto", DIRETORIO_CACHE_CADASTRO, d, ctx);
        File pasta = new File(ctx.getCacheDir(), "cadastro_uploads");
        // DIRETORIO_CACHE_CADASTRO maps to the cadastro_uploads folder under the cache dir, and
        // ".png" is added to the given name.
        assertEquals(new File(pasta, "foto.png").getPath(), p);
        assertEquals(30, readBitmapDrawableFromFile(p, ctx).getBitmap().getWidth());
        // An empty path and a missing file both give null rather than an exception.
        assertNull(readBitmapDrawableFromFile("", ctx));
        assertNull(readBitmapDrawableFromFile(p + ".x", ctx));
        deleteFolderContentFromCache(DIRETORIO_CACHE_CADASTRO, ctx);
        // Deleting empties the folder but keeps it, so list() returns an empty array, not null.
        assertEquals(0, pasta.list().length);
    }
}
