/*
 * Holds two lists of quick messages, one for the passenger and one for the central. They are
 * stored as Gson JSON arrays under two keys in SHARED_PREFS. carregar builds one process-wide
 * instance on its first call and returns that same object afterwards. Callers replace the arrays
 * through the setters and then call salvar to write both lists back.
 */
package br.com.zentavio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.Serializable;

public class MensagensInstantaneasSetupObj implements Serializable {

    private String[] mensagensPassageiro;
    private String[] mensagensCentral;


    /**
     * Both keys are always written. Gson writes a null array as the text "null", and reading that
     * back gives null, so a null list round-trips as null.
     */
    public synchronized void salvar(Context context){
        SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();

        editor.putString("MensagensInstantaneasSetupObj_mensagensPassageiro_json", gson.toJson(mensagensPassageiro, String[].class));
        editor.putString("MensagensInstantaneasSetupObj_mensagensCentral_json", gson.toJson(mensagensCentral, String[].class));

        editor.apply();

    }

    private static MensagensInstantaneasSetupObj mInstance;
    /**
     * A missing key leaves its array null. After the first call the context is ignored and the
     * cached object is returned.
     */
    public static synchronized MensagensInstantaneasSetupObj carregar(Context context){
        if (mInstance == null){

            Gson gson = new Gson();
            mInstance = new MensagensInstantaneasSetupObj();

            SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);

            String mensagensPassageiroJson = prefs.getString("MensagensInstantaneasSetupObj_mensagensPassageiro_json", null);
            if (mensagensPassageiroJson != null){
                mInstance.mensagensPassageiro = gson.fromJson(mensagensPassageiroJson,  String[].class);
            }

            String mensagensCentralJson = prefs.getString("MensagensInstantaneasSetupObj_mensagensCentral_json", null);
            if (mensagensCentralJson != null){
                mInstance.mensagensCentral = gson.fromJson(mensagensCentralJson,  String[].class);
            }
        }

        return mInstance;
    }

    public void setMensagensPassageiro(String[] mensagensPassageiro) {
        this.mensagensPassageiro = mensagensPassageiro;
    }

    public String[] getMensagensPassageiro() {
       return mensagensPassageiro;
    }

    public void setMensagensCentral(String[] mensagensCentral) {
        this.mensagensCentral = mensagensCentral;
    }

    public String[] getMensagensCentral() {
        return mensagensCentral;
    }

}
