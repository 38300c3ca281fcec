/*
 * Holds the push token, a version number and a token-update flag, stored under "Configuracao_"
 * keys in SHARED_PREFS. carregar reads them into one process-wide instance on its first call and
 * returns that same object afterwards; callers change the fields and then call salvar. The
 * defaults when nothing is stored are an empty token, version 0 and a flag of true.
 */
package br.com.zentavio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

public class FcmConfigObj {

    /**
     * Defaults to true both on a new object and on load when no value is stored.
     */
    private boolean tokenAtualizado = true;
    private String token;
    private int version;

    /**
     * On SharedPreferences, putString with a null token removes the key, so the next fresh load
     * reads "" instead of null.
     */
    public void salvar(Context context){
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("Configuracao_token", token);
        editor.putInt("Configuracao_version", getVersion());
        editor.putBoolean("Configuracao_tokenAtualizado", tokenAtualizado);

        editor.apply();
    }

    private static FcmConfigObj instance;
    /**
     * Later calls ignore their context and don't re-read preferences, so every caller shares and
     * changes the same object.
     */
    public static synchronized FcmConfigObj carregar(Context context){

        if (instance == null){
            instance = new FcmConfigObj();

            SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);

            instance.setToken(prefs.getString("Configuracao_token", ""));
            instance.setVersion(prefs.getInt("Configuracao_version", 0));
            instance.setTokenAtualizado(prefs.getBoolean("Configuracao_tokenAtualizado", true));
        }
        return instance;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenAtualizado(boolean tokenAtualizado) {
        this.tokenAtualizado = tokenAtualizado;
    }

    public boolean getTokenAtualizado() {
        return tokenAtualizado;
    }
}
