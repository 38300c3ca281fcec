package br.com.zentavio.taxi.taximachine.util;

// Local stand-in for the analytics service (no analytics dependency): events go to logcat.

import android.content.Context;
import android.util.Log;

public class AnalyticsUtil {
    private static final String TAG = "AnalyticsUtil";

    public static void logRideAcceptEvent(Context ctx, double valorGanho) {
        logEvento("ride_accept", valorGanho);
    }

    public static void logRideDeclineEvent(Context ctx, double valorGanho) {
        logEvento("ride_decline", valorGanho);
    }

    public static void logRideIgnoredEvent(Context ctx, double valorGanho) {
        logEvento("ride_ignored", valorGanho);
    }

    private static void logEvento(String evento, double valorGanho) {
        Log.i(TAG, evento + " valor_ganho=" + valorGanho);
    }
}
