/*
 * Refreshes locally stored driver data in two chained requests: ObterDadosTaxistaService first,
 * then ObterDadosCadastroService from inside its callback, with the caller's callback after the
 * second. A day stamp in shared preferences limits daily refreshes, and limparDiaUltimaConsulta
 * clears it so the next daily check queries again.
 */
package br.com.zentavio.taxi.taximachine.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusTaxistaEnum;
import br.com.zentavio.taxi.taximachine.obj.json.DadosTaxistaObj;
import br.com.zentavio.taxi.taximachine.obj.json.ObterDadosCadastroObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.servico.ObterDadosCadastroService;
import br.com.zentavio.taxi.taximachine.servico.ObterDadosTaxistaService;
import br.com.zentavio.taxi.taximachine.servico.core.IBasicCallback;

/** Driver data (TaxiSetupObj) and registration settings (ObterDadosCadastroJson) from the server. */
public class DadosCondutorUtil {
    /**
     * Holds the "yyyy-MM-dd" day of the last successful driver-data query, compared with
     * Util.getDataDiaHoje.
     */
    private static final String PREF_DIA_ULTIMA_CONSULTA = "DadosCondutorUtil_diaUltimaConsulta";

    /**
     * Calls the API when acionarApi is set, or when consultaDiaria is set and no query was made
     * today; otherwise the stored data stays. The callback runs afterwards on the main thread,
     * also when the query fails.
     */
    public static void carregarDados(Context ctx, boolean acionarApi, boolean consultaDiaria, IBasicCallback callback) {
        SharedPreferences prefs = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        String hoje = Util.getDataDiaHoje();
        // Skips only when acionarApi is false and either consultaDiaria is false or the stored day
        // equals today. A missing stamp reads as null and never equals today, so a first daily
        // check queries.
        if (!acionarApi && !(consultaDiaria && !hoje.equals(prefs.getString(PREF_DIA_ULTIMA_CONSULTA, null)))) {
            // On this path the callback runs synchronously, before carregarDados returns.
            callback.callback();
            return;
        }

        ObterDadosTaxistaService dadosService = new ObterDadosTaxistaService(ctx, (msgErro, resposta) -> {
            if (msgErro == null && resposta != null && ((DadosTaxistaObj) resposta).getResponse() != null) {
                salvarDados(ctx, ((DadosTaxistaObj) resposta).getResponse());
                // The day is stamped only after driver data is saved, so a failed query is retried
                // on the next daily check. The registration result does not affect the stamp.
                prefs.edit().putString(PREF_DIA_ULTIMA_CONSULTA, hoje).apply();
            }
            // Started inside the first callback so the two requests run one after the other. It
            // runs even when the driver-data query failed.
            ObterDadosCadastroService cadastroService = new ObterDadosCadastroService(ctx, (erroCadastro, respostaCadastro) -> {
                if (erroCadastro == null && respostaCadastro != null && ((ObterDadosCadastroObj) respostaCadastro).getResponse() != null) {
                    ((ObterDadosCadastroObj) respostaCadastro).getResponse().salvar(ctx);
                }
                // Runs whether or not either query succeeded.
                callback.callback();
            });
            cadastroService.setShowErrorMessage(false);
            cadastroService.enviar(null);
        });
        dadosService.setShowErrorMessage(false);
        dadosService.enviar(null);
    }

    private static void salvarDados(Context ctx, DadosTaxistaObj.DadosTaxistaJson dados) {
        // Loads the stored setup and overwrites only these fields, so fields not set here keep
        // their stored values.
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(ctx);
        taxiObj.setNome(dados.getNome());
        taxiObj.setStatusTaxista(StatusTaxistaEnum.getEnumData(dados.getStatus()));
        taxiObj.setAviso_credito(dados.getAvisoCredito());
        taxiObj.setSaldoCreditos(dados.getSaldoCreditos());
        taxiObj.setSaldoGanhos(dados.getSaldoGanhos());
        taxiObj.setStatusVencimentoCNH(dados.getStatusVencimentoCNH());
        taxiObj.setDataVencimentoCNH(dados.getDataVencimentoCNH());
        taxiObj.setPermitirVencimentoCNHTaxista(dados.isPermitirVencimentoCnhTaxista());
        taxiObj.setPermitirNotificacoesAutomaticas(dados.isPermitirNotificacoesAutomaticas());
        taxiObj.setExibirBoasVindas(dados.isExibirBoasVindas());
        taxiObj.setNotificacaoAutomatica(dados.getNotificacaoAutomatica());
        taxiObj.setDadosPendentes(dados.getDadosPendentes(), ctx);
        taxiObj.salvar(ctx);
    }

    public static void limparDiaUltimaConsulta(Context ctx) {
        // With the stamp removed, the next carregarDados call with consultaDiaria queries the API.
        ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit().remove(PREF_DIA_ULTIMA_CONSULTA).apply();
    }
}
