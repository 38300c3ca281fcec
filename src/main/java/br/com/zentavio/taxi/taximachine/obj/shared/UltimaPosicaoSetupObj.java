/*
 * Caches the last support point, queue position and punishment text for the process. carregar
 * reads them from storage once, with "" for any value never saved. The setters change memory only
 * and salvar writes all three together, so callers set the values and then call salvar to keep
 * them across restarts.
 */
package br.com.zentavio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Support point ("ponto de apoio") the driver was last placed in, the queue position there and the
 * server's punishment text, as given by the last position update.
 */
public class UltimaPosicaoSetupObj {
    private static UltimaPosicaoSetupObj instance;

    private String pontoApoio;
    private String posicaoFilaPA;
    private String textoPunicao;

    private UltimaPosicaoSetupObj() {
    }

    public static synchronized UltimaPosicaoSetupObj carregar(Context ctx) {
        if (instance == null) {
            instance = new UltimaPosicaoSetupObj();
            SharedPreferences prefs = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            // "" rather than null, so readers get "" on a fresh device until a setter stores null.
            instance.pontoApoio = prefs.getString("UltimaPosicaoSetupObj_pontoApoio", "");
            instance.posicaoFilaPA = prefs.getString("UltimaPosicaoSetupObj_posicaoFilaPA", "");
            instance.textoPunicao = prefs.getString("UltimaPosicaoSetupObj_textoPunicao", "");
        }
        return instance;
    }

    public synchronized void salvar(Context ctx) {
        // Writes all three even when only one changed. A null value passed to putString removes
        // the key, so after a restart it reads back as "".
        ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .putString("UltimaPosicaoSetupObj_pontoApoio", pontoApoio)
                .putString("UltimaPosicaoSetupObj_posicaoFilaPA", posicaoFilaPA)
                .putString("UltimaPosicaoSetupObj_textoPunicao", textoPunicao)
                .apply();
    }

    public String getPontoApoio() {
        return pontoApoio;
    }

    public void setPontoApoio(String pontoApoio) {
        this.pontoApoio = pontoApoio;
    }

    public String getPosicaoFilaPA() {
        return posicaoFilaPA;
    }

    public void setPosicaoFilaPA(String posicaoFilaPA) {
        this.posicaoFilaPA = posicaoFilaPA;
    }

    public String getTextoPunicao() {
        return textoPunicao;
    }

    public void setTextoPunicao(String textoPunicao) {
        this.textoPunicao = textoPunicao;
    }
}
