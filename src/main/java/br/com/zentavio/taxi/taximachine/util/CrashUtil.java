package br.com.zentavio.taxi.taximachine.util;

// Local stand-in for the crash reporter (Crashlytics is not a dependency): everything goes to logcat.

import android.util.Log;

public class CrashUtil {
    private static final String TAG = "CrashUtil";

    public static void log(String mensagem) {
        Log.i(TAG, String.valueOf(mensagem));
    }

    public static void logException(Throwable erro) {
        Log.w(TAG, "Erro não fatal", erro);
    }

    public static void setUserId(String id) {
        Log.i(TAG, "userId=" + id);
    }

    public static void setString(String chave, String valor) {
        Log.i(TAG, chave + "=" + valor);
    }

    public static void setBool(String chave, boolean valor) {
        Log.i(TAG, chave + "=" + valor);
    }

    public static void setInt(String chave, int valor) {
        Log.i(TAG, chave + "=" + valor);
    }
}
