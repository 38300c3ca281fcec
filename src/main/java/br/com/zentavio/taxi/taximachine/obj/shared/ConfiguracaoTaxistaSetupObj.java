/*
 * Keeps one shared copy of the driver configuration for the whole process. carregar builds it
 * once, from the stored JSON or from the field defaults. atualizar copies a newly received
 * configuration into that same object field by field and then saves it, so code already holding
 * the reference sees the new values without reloading. salvar and limparExigencias write the
 * current state back to storage, and the getters only read.
 */
package br.com.zentavio.taxi.taximachine.obj.shared;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Driver configuration sent by the server (answer of taxista/configuracao, parsed by Gson straight
 * into this class). The whole object is kept as Gson JSON under "ConfiguracaoTaxistaSetupObj_json"
 * in "SHARED_PREFS".
 */
public class ConfiguracaoTaxistaSetupObj implements Serializable {
    private static final String CHAVE_JSON = "ConfiguracaoTaxistaSetupObj_json";
    /**
     * Shared cache, set once by carregar and afterwards only overwritten in place by atualizar;
     * the reference itself is never replaced.
     */
    private static ConfiguracaoTaxistaSetupObj instance;

    private String nomeBandeira;
    private String nomeCidadeBandeira;
    /**
     * The field initialisers act as defaults because Gson builds the object through the
     * no-argument constructor. Keys missing from the JSON therefore keep "R$" and 10.
     */
    private String siglaMoeda = "R$";
    private String dataHoje;
    private Integer tempo_espera = 10;
    /**
     * Boxed, so it stays null when the server omits it, while the primitive flags fall back to
     * false.
     */
    private Float saldo_minimo_corrida_presencial;
    private boolean faz_somente_entregas;
    private boolean permite_alterar_cadastro_pelo_app;
    private boolean exibirNomeTaxistaFila;
    private boolean reskinTelaAceite;
    private boolean impedirRenovacaoAposAtualizacao;
    private boolean usarDesconectarTaxistasAutomaticamente;
    private int quantidadeAceitesDesconectarAutomaticamente;
    private String tipoBotaoAceite;
    private boolean solicitarDadosBancarios;
    private boolean exigirDadosBancarios;
    private boolean exigirCidadeEmplacamento;
    private boolean exigirVeiculoProprio;
    private boolean exigirNumeroCRLV;
    private boolean exigirDocumentosPagamentoAutomatico;

    public static synchronized ConfiguracaoTaxistaSetupObj carregar(Context ctx) {
        if (instance == null) {
            // Null when nothing was ever saved; the fresh object then carries only the field
            // defaults.
            String json = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).getString(CHAVE_JSON, null);
            instance = json == null ? new ConfiguracaoTaxistaSetupObj() : new Gson().fromJson(json, ConfiguracaoTaxistaSetupObj.class);
        }
        return instance;
    }

    /**
     * Copies the configuration received from the server into the cached instance (which screens
     * may already hold) and saves it.
     */
    public static synchronized void atualizar(Context ctx, ConfiguracaoTaxistaSetupObj novaConfiguracao) {
        // Loads first so the target is the cached instance. If nothing was cached yet, the
        // instance is built from storage and then overwritten.
        ConfiguracaoTaxistaSetupObj config = carregar(ctx);
        try {
            // Every non-static declared field is copied, so a new field joins the copy with no
            // change here. Static fields such as CHAVE_JSON and instance belong to the class
            // rather than to one configuration, and are left alone.
            for (Field campo : ConfiguracaoTaxistaSetupObj.class.getDeclaredFields()) {
                if (!Modifier.isStatic(campo.getModifiers())) {
                    // Needed because the fields are private.
                    campo.setAccessible(true);
                    // The new value replaces the old one even when it is a default. For example, a
                    // server answer that omits siglaMoeda puts "R$" back.
                    campo.set(config, campo.get(novaConfiguracao));
                }
            }
        } catch (IllegalAccessException e) {
            // Turns the checked exception into an unchecked one, so callers need no try block.
            throw new IllegalStateException(e);
        }
        // Saved after the copy, so storage matches the in-memory state.
        config.salvar(ctx);
    }

    public synchronized void salvar(Context ctx) {
        // Serialises every instance field of this object, and Gson leaves the static ones out.
        // apply writes to storage in the background.
        ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit().putString(CHAVE_JSON, new Gson().toJson(this)).apply();
    }

    /**
     * Turns off the five exigir requirements and saves at once; solicitarDadosBancarios is left as
     * it is. The next atualizar can turn the requirements on again from the server.
     */
    public void limparExigencias(Context ctx) {
        exigirDadosBancarios = false;
        exigirCidadeEmplacamento = false;
        exigirVeiculoProprio = false;
        exigirNumeroCRLV = false;
        exigirDocumentosPagamentoAutomatico = false;
        salvar(ctx);
    }

    public String getNomeBandeira() {
        return nomeBandeira;
    }

    public String getNomeCidadeBandeira() {
        return nomeCidadeBandeira;
    }

    public String getSiglaMoeda() {
        return siglaMoeda;
    }

    public String getDataHoje() {
        return dataHoje;
    }

    public Integer getTempo_espera() {
        return tempo_espera;
    }

    public Float getSaldo_minimo_corrida_presencial() {
        return saldo_minimo_corrida_presencial;
    }

    public boolean isFaz_somente_entregas() {
        return faz_somente_entregas;
    }

    public boolean isPermite_alterar_cadastro_pelo_app() {
        return permite_alterar_cadastro_pelo_app;
    }

    public boolean isExibirNomeTaxistaFila() {
        return exibirNomeTaxistaFila;
    }

    public boolean isReskinTelaAceite() {
        return reskinTelaAceite;
    }

    public boolean isImpedirRenovacaoAposAtualizacao() {
        return impedirRenovacaoAposAtualizacao;
    }

    public boolean isUsarDesconectarTaxistasAutomaticamente() {
        return usarDesconectarTaxistasAutomaticamente;
    }

    public int getQuantidadeAceitesDesconectarAutomaticamente() {
        return quantidadeAceitesDesconectarAutomaticamente;
    }

    public String getTipoBotaoAceite() {
        return tipoBotaoAceite;
    }

    public boolean isSolicitarDadosBancarios() {
        return solicitarDadosBancarios;
    }

    public boolean isExigirDadosBancarios() {
        return exigirDadosBancarios;
    }

    public boolean isExigirCidadeEmplacamento() {
        return exigirCidadeEmplacamento;
    }

    public boolean isExigirVeiculoProprio() {
        return exigirVeiculoProprio;
    }

    public boolean isExigirNumeroCRLV() {
        return exigirNumeroCRLV;
    }

    public boolean isExigirDocumentosPagamentoAutomatico() {
        return exigirDocumentosPagamentoAutomatico;
    }
}
