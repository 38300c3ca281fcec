package br.com.zentavio.taxi.taximachine.servico.core;

import android.content.Context;

/**
 * Websocket state for the diagnostic. The app has no websocket client in this codebase, so nothing
 * ever connects and the state is always disconnected.
 */
public final class WSManager {
    private static WSManager instance;

    private WSManager() {
    }

    public static synchronized WSManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new WSManager();
        }
        return instance;
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }
}
