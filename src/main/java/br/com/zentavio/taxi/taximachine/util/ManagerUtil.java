/*
 * Static helpers the rest of the app calls for device state (network, memory, storage, battery,
 * lock screen, location providers), soft keyboard and window flags, runtime permission checks,
 * file caching of bitmaps and several multi-step flows. Nearly every method is stateless and works
 * only on the Context or view it is given. The device identity flow links getIMEI, getDeviceName
 * and carregarUniqueInstallationId: the stored phone model is compared with the current one, and a
 * mismatch logs the driver out and starts an asynchronous fetch of a new installation id.
 * turnGPSOn and onLocationFailure pair up: a location settings check either succeeds or may open
 * the system resolution dialog, whose answer returns to the Activity under
 * GPS_RESOLUTION_REQUEST_CODE.
 */
package br.com.zentavio.taxi.taximachine.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.entities.NetworkDataObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.servico.core.IBasicCallback;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;
import br.com.zentavio.taxi.taximachine.servico.core.ISuccessCallback;
import br.com.zentavio.taxi.taximachine.util.dinamica.AreasDinamicasManager;
import br.com.zentavio.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class ManagerUtil {

    /**
     * Request codes for activity results; the values are distinct, so a result handler can tell
     * them apart. Only this one and the two permission codes below are final; the rest are plain
     * static ints.
     */
    public static final int REVIEW_MODAL_ACTIVITY_REQUEST_CODE = 1510;
    /**
     * Passed to startResolutionForResult in onLocationFailure is GPS_RESOLUTION_REQUEST_CODE; the
     * others here are only declared in this class.
     */
    public static int ACTIVITY_RESULT_TELA_PERMISSAO_LOCALIZACAO = 1509;
    public static int GPS_RESOLUTION_REQUEST_CODE = 1508;
    public static int ACTIVITY_RESULT_APPLICATION_DETAILS = 2508;
    public static int ACTIVITY_RESULT_TELA_PERMISSAO_LOCALIZACAO_LIVRE = 1511;
    public static int ACTIVITY_RESULT_TELA_LOGIN = 1512;

    /**
     * Request codes meant for ActivityCompat.requestPermissions, so the permission result can be
     * matched to the request that caused it.
     */
    public static final int PERMISSION_REQUEST_CODE = 15;
    public static final int PERMISSION_REQUEST_CODE_SOFT= 20;
    private static Context context;

    /**
     * Foreground location pair, checked on every API level by hasLocationPermissions.
     */
    public static final String[] REQUIRED_LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * From API 29 background location is a separate runtime permission; this set pairs it with
     * fine location and leaves out coarse.
     */
    public static final String[] REQUIRED_BKG_PERMISSIONS = {
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Chooses the set by API level: on API 28 it returns fine plus coarse; on API 30 it returns
     * background plus fine.
     */
    public static String[] getLocationPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? REQUIRED_BKG_PERMISSIONS : REQUIRED_LOCATION_PERMISSIONS;
    }

    public static String[] getLocationPermissionsWithoutBackground() {
        return REQUIRED_LOCATION_PERMISSIONS;
    }

    public static final String[] REQUIRED_CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    public static final String[] REQUIRED_BASIC_PERMISSIONS = {
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.VIBRATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED
    };

    /**
     * Returns null, not an empty array, on API 29 and up, so callers must test for null before
     * looping, as checkAppPermissions does.
     */
    public static String[] getRequiredBasicPermissions() {
        //A partir do Android 10 (api 29) não há permissões básicas a verificar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return null;
        }

        return REQUIRED_BASIC_PERMISSIONS;
    }

    private static Intent batteryStatus = null;

    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static String getDeviceId(Context context){
        return InstallationUUID.id(context);
    }

    /**
     * Reports offline when there is no active network; otherwise defers to
     * NetworkInfo.isConnected, so a network that is still connecting also counts as offline.
     */
    public static boolean isDeviceOnline(Context context) {

        NetworkInfo networkInfo = getConnectivityManager(context).getActiveNetworkInfo();

        if (networkInfo == null) {

            return false;
        }

        return networkInfo.isConnected();
    }

    /**
     * Does not talk to the input method service; setting TYPE_NULL makes the view accept no typed
     * input, so no keyboard is requested, and the type stays that way until the caller sets
     * another.
     */
    public static void hideSoftKeyboard(final TextView edittext) {
        edittext.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Only an Activity has a focused view to take the window token from. If nothing has focus,
     * getCurrentFocus returns null, and the NullPointerException is swallowed by the catch, so the
     * call does nothing.
     */
    public static void hideSoftKeyboard(final Context context) {
        if(!(context instanceof Activity)) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
        } catch (Exception err){}
    }

    /**
     * Same guard as hideSoftKeyboard(Context); with no focused view the call becomes a swallowed
     * exception and a no-op.
     */
    public static void showSoftKeyboard(final Context context){
        if(!(context instanceof Activity)) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(((Activity) context).getCurrentFocus(), 0);
        } catch (Exception err){}
    }

    /**
     * Unlike the single-argument version, any Context works here because the target view is given
     * directly.
     */
    public static void showSoftKeyboard(final Context context, final View v){
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, 0);
        } catch (Exception err){}
    }

    /**
     * Sets the window's soft input mode instead of hiding the keyboard immediately; the mode
     * governs the keyboard state when the window gains focus.
     */
    public static void hideSoftKeyboard(final Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void showSoftKeyboard(final Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * All four flags move together so that a disabled field can't be reached by touch, by focus
     * navigation or by click, and an enabled one gets all three back.
     */
    public static void setEditTextEnabled(final TextView editText, final boolean enabled) {
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
        editText.setClickable(enabled);
        editText.setEnabled(enabled);
    }

    /**
     * requestWindowFeature must run before the Activity sets its content view, or the framework
     * throws, so this belongs early in onCreate.
     */
    public static void hideStatusBar(Activity context) {
        context.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Turns the status bar white with dark icons. Translucent status is cleared and system bar
     * backgrounds enabled first, since without them setStatusBarColor has no effect.
     */
    public static void setStatusBarBranca(Activity activity) {
        final View view = activity.getWindow().getDecorView();
        final int statusBarBackgroundColor = ContextCompat.getColor(activity, R.color.solid_white);

        final Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Resets any earlier system UI flags; on API 23 and up the next call then replaces them
        // with only the light status bar flag, so icons draw dark on the white bar.
        view.setSystemUiVisibility(0);
        window.setStatusBarColor(statusBarBackgroundColor);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Prefixes the version name with "A": versionName "3.2.1" gives "A3.2.1". If the package
     * lookup fails the result is "" without the prefix.
     */
    public static String getAppVersion(final Context context) {
        String appVersionName = "";
        try {
            appVersionName = ("A" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (final PackageManager.NameNotFoundException ignored) {}
        return appVersionName;
    }

    /**
     * Looks up this app's own package, so failure is treated as impossible and surfaces as a
     * RuntimeException instead of a sentinel value.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Lets this window show over the lock screen, dismiss the keyguard and switch the screen on;
     * any failure is ignored.
     */
    public static void unlockPhone(final Window window) {
        try {
            //Desbloquear e ligar a tela
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } catch (Throwable err) {}
    }

    /**
     * Example: manufacturer "samsung", model "SM-G950F" gives "Samsung SM-G950F"; manufacturer
     * "Google", model "Google Pixel" gives "Google Pixel". startsWith is case-sensitive. getIMEI
     * compares this string with the stored model, so any change to the format makes every existing
     * install look like a different device.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Integer division by 1048576 (bytes in a megabyte) truncates: 1,610,612,736 available bytes
     * become 1536. Unlike the total below, failures are not caught here.
     */
    public static long getFreeRamMemorySize(Context context) { //Em Megabytes
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem / 1048576L;
    }

    /**
     * Same megabyte conversion as above, but any failure returns -1 instead of throwing.
     */
    public static long getTotalRamMemorySize(Context context) { //Em Megabytes
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem / 1048576L;
        } catch (Throwable err) {
            return -1;
        }
    }

    public static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Block size and count are stored in long variables, so the product is computed in long: 4096
     * bytes times 1,000,000 blocks gives 4,096,000,000, past the int range, with no overflow.
     */
    public static long getAvailableInternalMemorySize() { //Em Bytes
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static long getTotalInternalMemorySize() { //Em Bytes
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Returns -1 both when external storage is not mounted and on any error, so callers can't tell
     * the two apart.
     */
    public static long getAvailableExternalMemorySize() {//Em Bytes
        try {
            if (externalMemoryAvailable()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                return availableBlocks * blockSize;
            } else return -1L;
        } catch (Throwable e){
            return -1L;
        }
    }

    /**
     * Same -1 rule as getAvailableExternalMemorySize; the int -1 in the else branch widens to the
     * same long value.
     */
    public static long getTotalExternalMemorySize() { //Em Bytes
        try {
            if (externalMemoryAvailable()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                return totalBlocks * blockSize;
            } else return -1;
        } catch (Throwable e){
            return -1L;
        }
    }

    /**
     * Two-character flag string, GPS first and network second: GPS on with network off gives "10",
     * both off gives "00".
     */
    public static String getActiveLocationProvidersString(Context context) {
        LocationManager locm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return ""
                + (locm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "1" : "0")
                + (locm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? "1" : "0");
    }

    /**
     * Only the first character changes; null or empty input gives "", and a string that already
     * starts upper-case is returned unchanged.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Returns the id the app sends for this device. On API 29 and up it is the stored installation
     * id; below that it is the telephony device id when READ_PHONE_STATE is granted. Missing
     * permission logs out and returns null. A stored model different from the current device name
     * clears the identity, logs out and returns null.
     */
    public static String getIMEI(final Context context) {

        TaxiSetupObj taxiSetup = TaxiSetupObj.carregar(context);

        // An empty stored model counts as a match, so a first run is not taken as a device change.
        if(Util.ehVazio(taxiSetup.getModeloCelular()) || taxiSetup.getModeloCelular().equals(ManagerUtil.getDeviceName())){

            // Se for Android Q -> Pegar InstallationId e
            // não fazer verificação de logout também

            // Se o SDK Android não permitir ou se
            // device não permitir devolve inst id

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return taxiSetup.getUniqueInstallationId();
            }else {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    //Validar permissões necessárias para utilizar a classe
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // Without READ_PHONE_STATE the driver is logged out and null returned;
                        // callers must handle null.
                        taxiSetup.doLogout(context);
                        return null;
                    } else {
                        return telephonyManager.getDeviceId();
                    }
                } catch (Throwable err){
                    // Any failure reading telephony data falls back to the stored installation id.
                    return taxiSetup.getUniqueInstallationId();
                }
            }

        } else {
            // Same token on a different model: the stored id and model are reset, and
            // carregarUniqueInstallationId only writes a new id when it finds the stored one
            // empty.
            taxiSetup.doLogout(context);
            taxiSetup.setUniqueInstallationId(null);
            taxiSetup.setModeloCelular(null);
            final Exception ex = new Exception("Motorista deslogado por ter mesmo token com dispositivo diferente");
            CrashUtil.logException(ex);

            // Started with no callback and not awaited; getIMEI returns null before the new id is
            // fetched.
            carregarUniqueInstallationId(context, null);
        }

        return null;
    }

    /**
     * Fetches the Firebase installation id asynchronously; the listener runs when the task
     * finishes. error starts true and is cleared only when the task succeeds with a non-empty id,
     * so a failed task or an empty id both log and call onFailure. An id already stored is kept,
     * and onSuccess is still called.
     */
    public static void carregarUniqueInstallationId(final Context context, final ISuccessCallback callback) {

        FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {

            boolean error = true;

            if(task.isSuccessful()) {

                final String id = task.getResult();
                if(!Util.ehVazio(id)){
                    error = false;
                    TaxiSetupObj obj = TaxiSetupObj.carregar(context);
                    if(Util.ehVazio(obj.getUniqueInstallationId())){

                        try {
                            // Keeps the last 20 characters. An id shorter than 20 throws, and the
                            // catch below uses a random UUID: of its 36 characters,
                            // "123e4567-e89b-12d3-a456-426614174000" would keep
                            // "d3-a456-426614174000".
                            String uuid = id.substring(id.length() - 20);
                            obj.setUniqueInstallationId(uuid);
                            obj.setModeloCelular(ManagerUtil.getDeviceName());
                        } catch (Exception err) {
                            CrashUtil.logException(err);
                            String uuid = UUID.randomUUID().toString();
                            uuid = uuid.substring(uuid.length() - 20);
                            obj.setUniqueInstallationId(uuid);
                            obj.setModeloCelular(ManagerUtil.getDeviceName());
                        }

                        // Saved only when a new id was just assigned, together with the current
                        // device name that getIMEI later compares against.
                        obj.salvar(context);
                    }
                    if (callback != null)
                        callback.onSuccess();
                }
            }

            if(error) {
                final Exception ex = new Exception("Erro ao se registrar para notificações push.");
                CrashUtil.logException(ex);
                if (callback != null)
                    callback.onFailure();
            }
        });
    }

    /**
     * Null only if reading the release string throws.
     */
    public static String getSOVersion(){
        String version = null;
        try {
            version = Build.VERSION.RELEASE;
        } catch (Exception e){}
        return version;
    }

    /**
     * Operator name reported by the telephony service; null when the device has no such service.
     */
    public static String getOperadora(final Context context) {

        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getNetworkOperatorName();
        }
        return null;
    }

    public static void cancelAllNotification(final Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Cancels only the notifications posted with ids 2 and 6 under no tag; all others stay
     * visible.
     */
    public static void cancelMessageNotification(final Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
        notificationManager.cancel(6);
    }

    /**
     * Any value other than "0" in the secure setting counts as mock location enabled.
     */
    public static boolean isMockLocationOn(Context context) {
        return !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
    }

    /**
     * Builds a network summary. The online flag is computed first and goes into every result. A
     * null context or no active network yields an object with only that flag. Wi-Fi adds a signal
     * level from 0 to 4, computed from the RSSI in five buckets. Mobile adds the radio subtype and
     * its generation label. Other network types and caught exceptions yield only the flag.
     */
    public static NetworkDataObj getNetworkData(final Context context){

        final boolean deviceOnline = context != null && ManagerUtil.isDeviceOnline(context);

        if(context == null)
            return new NetworkDataObj(deviceOnline);

        NetworkInfo networkInfo = null;
        try {
            networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Exception err){
            CrashUtil.logException(err);
        }

        if(networkInfo == null)
            return new NetworkDataObj(deviceOnline);

        else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
            try {
                final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                final int signalLevel = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5);
                // Signal level is passed as text; the third argument is null for Wi-Fi, where
                // there is no radio subtype.
                return new NetworkDataObj(deviceOnline, "Wifi", null, Integer.toString(signalLevel));
            } catch (Exception err) {
                CrashUtil.logException(err);
                return new NetworkDataObj(deviceOnline);
            }
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
            try {
                final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if(telephonyManager == null) {
                    // Without a telephony service or the READ_PHONE_STATE permission, the subtype
                    // and generation stay null.
                    return new NetworkDataObj(deviceOnline, "Móvel", null, null);
                }

                //Validar permissões necessárias para utilizar a classe
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return new NetworkDataObj(deviceOnline, "Móvel", null, null);
                } else {
                    // Each known subtype maps to a name and a generation label. Any code not
                    // listed, including NETWORK_TYPE_UNKNOWN (0), goes to the default branch,
                    // which reports the raw number as the name ("0") and a null generation.
                    Integer networkTypeCode = telephonyManager.getNetworkType();
                    switch(networkTypeCode.intValue()){
                        case TelephonyManager.NETWORK_TYPE_1xRTT: return new NetworkDataObj(deviceOnline, "Móvel", "1xRTT", "2G");
                        case TelephonyManager.NETWORK_TYPE_CDMA: return new NetworkDataObj(deviceOnline, "Móvel", "CDMA", "2G");
                        case TelephonyManager.NETWORK_TYPE_EDGE: return new NetworkDataObj(deviceOnline, "Móvel", "EDGE", "2G");
                        case TelephonyManager.NETWORK_TYPE_EVDO_0: return new NetworkDataObj(deviceOnline, "Móvel", "EVDO 0", "3G");
                        case TelephonyManager.NETWORK_TYPE_EVDO_A: return new NetworkDataObj(deviceOnline, "Móvel", "EVDO A", "3G");
                        case TelephonyManager.NETWORK_TYPE_GPRS: return new NetworkDataObj(deviceOnline, "Móvel", "GPRS", "2G");
                        case TelephonyManager.NETWORK_TYPE_HSDPA: return new NetworkDataObj(deviceOnline, "Móvel", "HSDPA", "3G");
                        case TelephonyManager.NETWORK_TYPE_HSPA: return new NetworkDataObj(deviceOnline, "Móvel", "HSPA", "3G");
                        case TelephonyManager.NETWORK_TYPE_HSUPA: return new NetworkDataObj(deviceOnline, "Móvel", "HSUPA", "3G");
                        case TelephonyManager.NETWORK_TYPE_UMTS: return new NetworkDataObj(deviceOnline, "Móvel", "UMTS", "3G");
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            return new NetworkDataObj(deviceOnline, "Móvel", "EHRPD", "3G");
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            return new NetworkDataObj(deviceOnline, "Móvel", "EVDO B", "3G");
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return new NetworkDataObj(deviceOnline, "Móvel", "HSPAP", "3G");
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return new NetworkDataObj(deviceOnline, "Móvel", "IDEN", "2G");
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return new NetworkDataObj(deviceOnline, "Móvel", "LTE", "4G");
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            return new NetworkDataObj(deviceOnline, "Móvel", "GSM", "2G");
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            return new NetworkDataObj(deviceOnline, "Móvel", "IWLAN", "4G");
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            return new NetworkDataObj(deviceOnline, "Móvel", "TD SCDMA", "3G");
                        case TelephonyManager.NETWORK_TYPE_NR:
                            return new NetworkDataObj(deviceOnline, "Móvel", "NR", "5G");
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        default:
                            return new NetworkDataObj(deviceOnline, "Móvel", networkTypeCode.toString(), null);
                    }
                }
            } catch (Exception err) {
                // After a logged exception, control falls through to the final return, which
                // yields only the online flag.
                CrashUtil.logException(err);
            }
        }

        return new NetworkDataObj(deviceOnline);
    }

    /**
     * Deletes all WebView storage and cookies. On API 22 and up, removal runs without a completion
     * callback and flush writes the cookie store to disk; older versions use CookieSyncManager,
     * with sync started before the removals and a final sync after stopSync.
     */
    public static void limparDadosNavegador(final Context context) {
        WebStorage.getInstance().deleteAllData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * An instance method, unlike the rest of the class, so callers need a ManagerUtil object. It
     * returns true when at least one other installed app requests ACCESS_MOCK_LOCATION; this app
     * is excluded. Apps that request no permissions, or whose package disappears during the scan,
     * are skipped.
     */
    public boolean isAnyAppCanCreateMockLocation(final Context context) {
        boolean mockAppInstalled = false;

        final PackageManager pm = context.getPackageManager();
        final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        int eligibleApps = 0;
        for (final ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                final String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions == null) {
                    continue;
                }
                for (int i = 0; i < requestedPermissions.length; i++) {
                    if (requestedPermissions[i].equals("android.permission.ACCESS_MOCK_LOCATION")
                            && !applicationInfo.packageName.equals(context.getPackageName())) {
                        eligibleApps++;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        if (eligibleApps >= 1) {
            mockAppInstalled = true;
        }

        return mockAppInstalled;
    }

    /**
     * Checks only the first entry of the camera set, which is its only entry.
     */
    public static boolean hasCameraPermissions(final Context context) {
        return ActivityCompat.checkSelfPermission(context, REQUIRED_CAMERA_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With withBackground on API 29 and up, both background-set permissions must be granted; the
     * foreground pair is always checked. On API 30, fine and coarse without background gives false
     * when withBackground is true and true when it is false.
     */
    public static boolean hasLocationPermissions(Context context, final boolean withBackground) {

        if(withBackground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (String permission : REQUIRED_BKG_PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        for (String permission: REQUIRED_LOCATION_PERMISSIONS) {
            if(ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Requires background location by default.
     */
    public static boolean hasLocationPermissions(Context context) {
        return hasLocationPermissions(context, true);
    }

    /**
     * A null list on API 29 and up skips the loop, so the result is true.
     */
    public static boolean checkAppPermissions(Context context) {
        String[] perms = getRequiredBasicPermissions();
        if(perms != null) {
            for (int i = 0; i < perms.length; i++) {
                if (ActivityCompat.checkSelfPermission(context, perms[i]) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Below API 23 overlays need no runtime grant, so the check passes.
     */
    public static boolean hasSystemOverlayPermission(final Context context){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Returns false at once when the overlay permission is missing; the dialog that follows is
     * asynchronous. OK opens the overlay settings screen for this package and the other button
     * calls userDenied. With an empty message no dialog is shown, but the result is still false.
     */
    public static boolean checkSystemOverlayPermission(final Context context, final String requestMessage, final ICallback userDenied) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {

            if(!Util.ehVazio(requestMessage))
                Util.showMessage(context, context.getString(R.string.aviso), 0, requestMessage, false, context.getString(R.string.ok), (sender, extra) -> {
                    context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName())));
                }, "Não tenho interesse", (sender, extra) -> {
                    if(userDenied != null) userDenied.callback(null, null);
                });

            return false;
        }

        return true;
    }

    /**
     * Runs on a background executor. After the current FCM token is deleted, auto-init is turned
     * off and back on so that automatic token generation is enabled again.
     */
    public static void refreshPushToken(Context context) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {
                    FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                    FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                });
            }
        });
    }

    /**
     * Starts location retrieval on the shared retriever, then checks the device location settings
     * against that retriever's request. onSuccess runs when the settings already satisfy it;
     * otherwise the failure goes to onLocationFailure.
     */
    public static void turnGPSOn(Context context, ICallback onSuccess, ICallback onFailure) {
        final LocationGooglePlayRetriever locationGooglePlayRetriever = LocationGooglePlayRetriever.getInstance(context);
        locationGooglePlayRetriever.startRetrieval();
        final LocationSettingsRequest locationSettingsRequest = locationGooglePlayRetriever.getLocationSettingsRequest();
        LocationServices.getSettingsClient(context).checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(locationSettingsResponse -> {
                    if (onSuccess != null)
                        onSuccess.callback(null, null);
                })
                .addOnFailureListener(ex -> onLocationFailure(context, ex, onFailure));
    }

    /**
     * ex must be an ApiException, and for RESOLUTION_REQUIRED the context must be an Activity,
     * because of the casts. RESOLUTION_REQUIRED shows the system dialog without a toast, and its
     * answer comes back under GPS_RESOLUTION_REQUEST_CODE. onFailure is called in every branch,
     * including before the user answers that dialog.
     */
    public static void onLocationFailure(Context context, Exception ex, ICallback onFailure) {

        String msgError = null;

        switch (((ApiException) ex).getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                msgError = null;
                try {
                    // Show the dialog by calling startResolutionForResult().
                    final ResolvableApiException rae = new ResolvableApiException(((ApiException) ex).getStatus());
                    rae.startResolutionForResult((Activity) context, ManagerUtil.GPS_RESOLUTION_REQUEST_CODE);
                } catch (IntentSender.SendIntentException sie) {
                    CrashUtil.logException(new Exception("PendingIntent unable to execute request."));
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                msgError = "N\u00e3o foi poss\u00edvel configurar a localiza\u00e7\u00e3o, configure manualmente.";
                CrashUtil.logException(ex);
                break;
            default:
                msgError = ex.getMessage();
                CrashUtil.logException(ex);
        }

        // A toast appears only when a message was set, so the resolution path shows none.
        if(!Util.ehVazio(msgError))
            Toast.makeText(context, msgError, Toast.LENGTH_LONG).show();

        if (onFailure != null)
            onFailure.callback(null, null);
    }

    /**
     * Only the first entry of the running process list is examined; if it is not this package, the
     * result is false even when this process is in the foreground.
     */
    public static boolean isApplicationInForeground(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        if (runningProcesses != null) {
            final String packageName = context.getPackageName();
            final ActivityManager.RunningAppProcessInfo topProcess = runningProcesses.get(0);
            if (topProcess.processName.equalsIgnoreCase(packageName)) {
                return topProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isTelaBloqueada(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    /**
     * Registering with a null receiver registers nothing and just returns the last
     * ACTION_BATTERY_CHANGED sticky intent. A missing extra reads as -1. AC, USB and wireless give
     * true; unplugged (0) or any other value falls through to false, and so does a caught error.
     */
    public static boolean isPowerPlugged(Context context){
        boolean result = false;
        try {
            int plugged = ContextCompat.registerReceiver(context, null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), ContextCompat.RECEIVER_EXPORTED).getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            if(plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB)
                return true;

            if(plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS)
                return true;

        } catch (Throwable err) {
            CrashUtil.logException(err);
        }
        return result;
    }

    public static boolean isPowerSaveMode(final Context context) {
        return PowerManagerUtil.isPowerSaveMode(context);
    }

    /**
     * Battery capacity as a percentage from 0 to 100, or -1 when the property can't be read.
     */
    public static int getBatteryPercentage(Context context) {
        try {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } catch (Throwable err) {
            CrashUtil.logException(err);
            return -1;
        }
    }

    public static final String DIRETORIO_CACHE_CADASTRO = "cadastro_uploads";


    /**
     * API 31 and up require each PendingIntent to declare its mutability; older versions get 0, so
     * callers can OR the result in without a version check, as in FLAG_UPDATE_CURRENT |
     * getSafeImmutableFlag().
     */
    public static int getSafeImmutableFlag(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    public static int getSafeMutableFlag(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
    }

    /**
     * Returns null for an empty path, a missing file, an I/O error, or content BitmapFactory can't
     * decode, since decodeStream returns null for that.
     */
    public static BitmapDrawable readBitmapDrawableFromFile(String path, Context context) {

        Bitmap b = null;

        if(Util.ehVazio(path))
            return null;

        try {
            final File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            FileInputStream fis = new FileInputStream(file);
            b = BitmapFactory.decodeStream(fis);
            fis.close();

        } catch (FileNotFoundException e) {
            CrashUtil.log("Arquivo não encontrado: " + e);
        } catch (IOException e) {
            CrashUtil.logException(e);
        }

        if (b != null) {
            return new BitmapDrawable(context.getResources(), b);
        }
        else
            return null;
    }

    /**
     * Writes into the cache directory, or a subfolder created on demand, and appends ".png" when
     * missing: "foto" becomes "foto.png". An existing file of that name is overwritten. PNG is
     * lossless, so the quality value 100 has no effect. Returns the path for
     * readBitmapDrawableFromFile, or null on I/O failure.
     */
    public static String writeBitmapDrawableToFile(String fileName, String folderName, BitmapDrawable drawable, Context context) {
        try {
            File folder = context.getCacheDir();
            if (!Util.ehVazio(folderName)) {
                folder = new File(context.getCacheDir(), folderName);

                if (!folder.exists()) {
                    folder.mkdirs();
                }
            }
            if(!fileName.endsWith(".png")) {
                fileName = fileName + ".png";
            }

            final File file = new File(folder, fileName);

            final String path = file.getPath();

            final FileOutputStream stream = new FileOutputStream(file);

            drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();

            return path;
        } catch (IOException e) {
            CrashUtil.logException(e);
        }
        return null;
    }

    /**
     * Returns false when nothing was deleted, including when the file does not exist.
     */
    public static boolean deleteFile(final String path, final Context context) {
        final File file = new File(path);
        return file.delete();
    }

    /**
     * Deletes only the entries directly in the folder; File.delete fails on non-empty
     * subdirectories, so they and their content remain.
     */
    public static void deleteFolderContentFromCache(final String folderName, final Context context) {
        if (Util.ehVazio(folderName)) {
            return;
        }
        File folder = new File(context.getCacheDir(), folderName);

        if (!folder.isDirectory())
            return;

        for (File file : folder.listFiles())
            file.delete();
    }

    /**
     * Asks for POST_NOTIFICATIONS only when it is missing; the answer arrives in the Activity's
     * permission result handler under requestCode.
     */
    public static void verificarPermissaoNotificacao(final Activity activity, final int requestCode) {
        if(!checkNotificationPermissionGranted(activity))
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
    }

    /**
     * Below API 33 notifications need no runtime grant, so they count as granted.
     */
    private static boolean checkNotificationPermissionGranted(final Context context){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks whether the driver is inside a dynamic high-demand area before a disconnect. The area
     * check runs on the calling thread while a progress dialog is shown and dismissed around it.
     * Inside the area, a dialog offers staying (cancelCallback) or proceeding, labelled by the
     * string resource id textoNegacao (prosseguirDesconexaoCallback). Outside, proceeding runs at
     * once. If the context is no longer running, neither callback is called.
     */
    public static void validarCondutorDentroAreaDinamica(final Context context, final int textoNegacao, final IBasicCallback cancelCallback, final IBasicCallback prosseguirDesconexaoCallback) {
        if(!Util.isRunning(context)) return;

        // Set on the same thread once the dialog is shown; it only records whether the direct
        // proceed call below must be skipped.
        final AtomicBoolean dialogShown = new AtomicBoolean(false);

        final ProgressDialog progressDialog = Util.createProgressDialog(context, null, context.getString(R.string.mensagemAguarde));
        progressDialog.show();

        final boolean isInside = AreasDinamicasManager.getInstance(context).isCondutorDentroArea();

        if(progressDialog.isShowing())
            progressDialog.dismiss();

        if(isInside){
            dialogShown.set(true);
            Dialog.message(context, context.getString(R.string.area_alta_demanda_titulo), context.getString(R.string.area_alta_demanda_descricao),
                    false, context.getString(R.string.ficar_aproveitar), (sender, extra) -> {
                        if(cancelCallback == null)
                            return;

                        cancelCallback.callback();
                    }, context.getString(textoNegacao), (sender, extra) -> {
                        if(prosseguirDesconexaoCallback == null)
                            return;

                        prosseguirDesconexaoCallback.callback();
                    }).create().show();
        }

        // Outside the area no dialog appears, so the proceed callback runs directly.
        if(!dialogShown.get() && prosseguirDesconexaoCallback != null)
            prosseguirDesconexaoCallback.callback();
    }
}
