/*
 * Keeps a single voice-message on/off flag in SHARED_PREFS. carregar creates the only instance on
 * first use and reads the flag, defaulting to false. Callers change it with setAtivo and write it
 * with salvar.
 */
package br.com.zentavio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

public class MessageVoiceSetupObj {

    private Boolean ativo;

    private MessageVoiceSetupObj() {}

    public void salvar(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // putBoolean takes a primitive, so ativo must not be null when salvar runs, because it is
        // unboxed here.
        editor.putBoolean("MessageVoiceSetupObj_ativo", ativo);

        editor.apply();
    }

    private static MessageVoiceSetupObj mInstance;
    public static synchronized MessageVoiceSetupObj carregar(Context context) {
        if (mInstance == null) {
            mInstance = new MessageVoiceSetupObj();

            SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            mInstance.ativo = prefs.getBoolean("MessageVoiceSetupObj_ativo", false);
        }
        return mInstance;
    }

    public Boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
}
