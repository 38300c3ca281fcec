/*
 * Keeps one process-wide fused-location client that caches the latest position it learns and hands
 * it out as a serializable snapshot. startRetrieval builds a high-accuracy request at a 5 s
 * interval and stores the matching settings request for callers that check device settings. Only
 * when fine or coarse permission is granted does it subscribe the callback on the main looper and
 * read the last fix once. The callback and every last-location read write the same cached field
 * and skip null results, so an older position is never wiped. getCurrentGPSData re-reads the last
 * fix and wraps the cache in DadosGps.
 */
package br.com.zentavio.taxi.taximachine.util.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Task;

import java.io.Serializable;

public class LocationGooglePlayRetriever {
    /**
     * Update interval in milliseconds, given to the request builder.
     */
    private static final long INTERVALO_MS = 5000;
    private static LocationGooglePlayRetriever instance;

    private final Context context;
    private final FusedLocationProviderClient client;
    /**
     * Null until startRetrieval first runs, then rebuilt on each call.
     */
    private LocationSettingsRequest locationSettingsRequest;
    /**
     * Written by both the update callback and lerUltimaLocalizacao; stays null until some fix
     * arrives.
     */
    private Location ultimaLocalizacao;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            // A result with no location leaves the previous position in place.
            if (result.getLastLocation() != null) {
                ultimaLocalizacao = result.getLastLocation();
            }
        }
    };

    private LocationGooglePlayRetriever(Context context) {
        // Holds the application context, so the singleton does not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.client = LocationServices.getFusedLocationProviderClient(this.context);
    }

    /**
     * Only the first caller's context is used; contexts passed later are ignored.
     */
    public synchronized static LocationGooglePlayRetriever getInstance(Context context) {
        if (instance == null) {
            instance = new LocationGooglePlayRetriever(context);
        }
        return instance;
    }

    /** Builds the settings request and, with location permission, starts the updates. */
    public void startRetrieval() {
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, INTERVALO_MS).build();
        locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(request).build();
        // Without permission the settings request is still built, but no updates are requested, so
        // snapshots stay empty.
        if (temPermissao()) {
            client.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
            // Seeds the cache at once instead of waiting up to one interval for the first
            // callback.
            lerUltimaLocalizacao();
        }
    }

    public LocationSettingsRequest getLocationSettingsRequest() {
        return locationSettingsRequest;
    }

    /**
     * Reads only the GPS provider through LocationManager, apart from permission and from the
     * fused client.
     */
    public boolean isGPSEnabled(Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Latest known position; never null (fields empty when there is none). */
    public DadosGps getCurrentGPSData() {
        if (temPermissao()) {
            // When the task is still pending, the snapshot below holds the older cache and the
            // refreshed fix shows up on a later call.
            lerUltimaLocalizacao();
        }
        return new DadosGps(ultimaLocalizacao);
    }

    /** Takes the fused client's last location at once when the task is already done, else when it completes. */
    @SuppressWarnings("MissingPermission")
    private void lerUltimaLocalizacao() {
        Task<Location> task = client.getLastLocation();
        // A finished task is read in place; adding a listener is needed only while it runs.
        if (task.isComplete()) {
            if (task.isSuccessful() && task.getResult() != null) {
                ultimaLocalizacao = task.getResult();
            }
        } else {
            task.addOnSuccessListener(location -> {
                if (location != null) {
                    ultimaLocalizacao = location;
                }
            });
        }
    }

    private boolean temPermissao() {
        // Either permission is enough to request updates and read the last fix.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Snapshot of one Location: every field is null when built from null; dataHora is the fix time
     * from Location.getTime, in epoch milliseconds.
     */
    public static class DadosGps implements Serializable {
        private Double latitude;
        private Double longitude;
        private Float acuracia;
        private Long dataHora;

        public DadosGps(Location location) {
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // Left null rather than 0 when the fix reports no accuracy.
                acuracia = location.hasAccuracy() ? location.getAccuracy() : null;
                dataHora = location.getTime();
            }
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        /** Meters; null when unknown. */
        public Float getAcuracia() {
            return acuracia;
        }
    }
}
