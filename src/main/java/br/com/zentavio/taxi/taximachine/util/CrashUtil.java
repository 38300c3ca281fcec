/*
 * Each method fetches the FirebaseCrashlytics instance on every call and passes its arguments
 * through unchanged, except log.
 */
package br.com.zentavio.taxi.taximachine.util;

// Crash reporting through Firebase Crashlytics: breadcrumbs, non-fatal errors and custom keys.

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashUtil {

    public static void log(String mensagem) {
        // String.valueOf turns a null message into the text "null", so log always passes a
        // non-null string.
        FirebaseCrashlytics.getInstance().log(String.valueOf(mensagem));
    }

    public static void logException(Throwable erro) {
        FirebaseCrashlytics.getInstance().recordException(erro);
    }

    public static void setUserId(String id) {
        FirebaseCrashlytics.getInstance().setUserId(id);
    }

    public static void setString(String chave, String valor) {
        // Each of the three setters uses the matching typed setCustomKey overload, so the key
        // keeps its string, boolean or int type in reports.
        FirebaseCrashlytics.getInstance().setCustomKey(chave, valor);
    }

    public static void setBool(String chave, boolean valor) {
        FirebaseCrashlytics.getInstance().setCustomKey(chave, valor);
    }

    public static void setInt(String chave, int valor) {
        FirebaseCrashlytics.getInstance().setCustomKey(chave, valor);
    }
}
