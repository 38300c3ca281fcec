package br.com.zentavio.taxi.taximachine.servico.core;

import android.content.Context;

/**
 * The TLS workaround is only needed before Android 6. The app's minimum SDK is 24, whose platform
 * TLS is already fine, so there is nothing to fix and never a restart to ask for.
 */
public final class BugFixerSSLPriorAndroid6 {

    private BugFixerSSLPriorAndroid6() {
    }

    public static boolean doFix(Context ctx) {
        return true;
    }

    public static boolean getNeedRestart() {
        return false;
    }
}
