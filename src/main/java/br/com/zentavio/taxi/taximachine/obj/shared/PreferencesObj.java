/*
 * Caches the driver's own accept-button choice for the process, loaded once from storage and
 * written back by salvar. The getter resolves that choice against the fleet configuration.
 */
package br.com.zentavio.taxi.taximachine.obj.shared;

import android.content.Context;

/**
 * Choices the driver makes on the device. tipoBotaoAceite: "1" = drag to accept, other values =
 * tap buttons; null follows the fleet configuration.
 */
public class PreferencesObj {
    private static PreferencesObj instance;

    /**
     * Null means the driver has made no choice of their own.
     */
    private String tipoBotaoAceite;

    private PreferencesObj() {
    }

    public static synchronized PreferencesObj getInstance(Context ctx) {
        if (instance == null) {
            instance = new PreferencesObj();
            instance.tipoBotaoAceite = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).getString("PreferencesObj_tipoBotaoAceite", null);
        }
        return instance;
    }

    public synchronized void salvar(Context ctx) {
        // Writes only when called, because setTipoBotaoAceite changes memory alone. A null choice
        // reads back as null, which is also the default when loading.
        ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit().putString("PreferencesObj_tipoBotaoAceite", tipoBotaoAceite).apply();
    }

    public String getTipoBotaoAceite(ConfiguracaoTaxistaSetupObj configuracao) {
        // Example: with no stored choice and a configuration giving "1", the result is "1". Once
        // the driver stores "2", "2" wins whatever the configuration says.
        return tipoBotaoAceite != null ? tipoBotaoAceite : configuracao.getTipoBotaoAceite();
    }

    public void setTipoBotaoAceite(String tipoBotaoAceite) {
        this.tipoBotaoAceite = tipoBotaoAceite;
    }
}
