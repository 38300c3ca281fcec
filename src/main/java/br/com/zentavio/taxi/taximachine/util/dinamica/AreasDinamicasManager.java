package br.com.zentavio.taxi.taximachine.util.dinamica;

import android.content.Context;

/**
 * High-demand (dynamic) areas. No code of the app loads any area, so none is known and the driver
 * is never inside one.
 */
public class AreasDinamicasManager {
    private static AreasDinamicasManager instance;

    public synchronized static AreasDinamicasManager getInstance(Context context) {
        if (instance == null) {
            instance = new AreasDinamicasManager();
        }
        return instance;
    }

    public boolean isCondutorDentroArea() {
        return false;
    }

    public void limparDados() {
    }
}
