/*
 * Holds the state of the registration flow in two flags kept in storage. alterandoCadastro is
 * cached in a process-wide object loaded once by carregar, and both its setter and apagar write it
 * through to storage. The flag for the bank-data sheet lives only in storage, and its static
 * methods read and write it directly on every call. apagar always clears the first flag and clears
 * the second only when asked.
 */
package br.com.zentavio.taxi.taximachine.obj.telas;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * State of the registration screens, kept in "SHARED_PREFS" under keys prefixed with
 * "CadTaxiObj_". alterandoCadastro: the steps edit the registration of the logged driver.
 */
public class CadTaxiObj {
    private static final String CHAVE_ALTERANDO_CADASTRO = "CadTaxiObj_alterandoCadastro";
    private static final String CHAVE_JA_EXIBIU_MODAL_DADOS_BANCARIOS = "CadTaxiObj_jaExibiuModalDadosBancarios";
    private static CadTaxiObj instance;

    /**
     * Mirrors the stored value, because every change goes through setAlterandoCadastro or apagar,
     * and both write storage at the same time.
     */
    private boolean alterandoCadastro;

    private CadTaxiObj() {
    }

    public static synchronized CadTaxiObj carregar(Context ctx) {
        if (instance == null) {
            instance = new CadTaxiObj();
            instance.alterandoCadastro = prefs(ctx).getBoolean(CHAVE_ALTERANDO_CADASTRO, false);
        }
        return instance;
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * Clears the registration state; apagarTudo also forgets that the optional bank-data sheet was
     * shown.
     */
    public void apagar(Context ctx, boolean apagarTudo) {
        alterandoCadastro = false;
        // The removed key reads back as false at the next load, which matches the value just set
        // in memory.
        SharedPreferences.Editor edit = prefs(ctx).edit().remove(CHAVE_ALTERANDO_CADASTRO);
        if (apagarTudo) {
            // Without apagarTudo the bank-data flag survives, and isJaExibiuModalDadosBancarios
            // keeps returning true.
            edit.remove(CHAVE_JA_EXIBIU_MODAL_DADOS_BANCARIOS);
        }
        edit.apply();
    }

    public boolean isAlterandoCadastro() {
        return alterandoCadastro;
    }

    public void setAlterandoCadastro(Context ctx, boolean alterandoCadastro) {
        this.alterandoCadastro = alterandoCadastro;
        prefs(ctx).edit().putBoolean(CHAVE_ALTERANDO_CADASTRO, alterandoCadastro).apply();
    }

    /**
     * Read from storage on each call with no cache, and false when the flag was never set.
     */
    public static boolean isJaExibiuModalDadosBancarios(Context ctx) {
        return prefs(ctx).getBoolean(CHAVE_JA_EXIBIU_MODAL_DADOS_BANCARIOS, false);
    }

    public static void setJaExibiuModalDadosBancarios(Context ctx, boolean jaExibiu) {
        prefs(ctx).edit().putBoolean(CHAVE_JA_EXIBIU_MODAL_DADOS_BANCARIOS, jaExibiu).apply();
    }
}
