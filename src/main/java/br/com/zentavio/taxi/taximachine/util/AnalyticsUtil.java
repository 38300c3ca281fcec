/*
 * Each public method passes a fixed event name to logEvento. logEvento builds a Bundle with
 * valor_ganho as its only parameter and logs it through the FirebaseAnalytics instance for the
 * given context.
 */
package br.com.zentavio.taxi.taximachine.util;

// Ride offer events (accept / decline / ignored) sent to Firebase Analytics with the driver's earning.

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtil {

    public static void logRideAcceptEvent(Context ctx, double valorGanho) {
        logEvento(ctx, "ride_accept", valorGanho);
    }

    public static void logRideDeclineEvent(Context ctx, double valorGanho) {
        logEvento(ctx, "ride_decline", valorGanho);
    }

    public static void logRideIgnoredEvent(Context ctx, double valorGanho) {
        logEvento(ctx, "ride_ignored", valorGanho);
    }

    private static void logEvento(Context ctx, String evento, double valorGanho) {
        Bundle params = new Bundle();
        // The earning is sent as a double parameter under valor_ganho.
        params.putDouble("valor_ganho", valorGanho);
        FirebaseAnalytics.getInstance(ctx).logEvent(evento, params);
    }
}
