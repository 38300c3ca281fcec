/*
 * Fetches the driver configuration through ObterConfiguracaoTaxistaService and checks the reply.
 * On success it stores the response via ConfiguracaoTaxistaSetupObj.atualizar, then hands the
 * outcome to the optional caller callback.
 */
package br.com.zentavio.taxi.taximachine.util;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.json.ConfiguracaoTaxistaObj;
import br.com.zentavio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zentavio.taxi.taximachine.servico.ObterConfiguracaoTaxistaService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

public class ConfiguracaoTaxistaUtil {

    /**
     * Downloads the driver/fleet configuration and stores it in ConfiguracaoTaxistaSetupObj. The
     * callback gets msgErro != null on failure; no error dialog is shown.
     */
    public static void forceUpdate(Context ctx, boolean mostrarProgresso, ICallback callback) {
        ObterConfiguracaoTaxistaService service = new ObterConfiguracaoTaxistaService(ctx, (msgErro, resposta) -> {
            // A reply with no error but with no object or no response becomes the
            // erroAtualizarConfiguracoes message, so the caller sees a failure and nothing is
            // stored.
            if (msgErro == null && (resposta == null || ((ConfiguracaoTaxistaObj) resposta).getResponse() == null)) {
                msgErro = ctx.getString(R.string.erroAtualizarConfiguracoes);
            }
            if (msgErro == null) {
                ConfiguracaoTaxistaSetupObj.atualizar(ctx, ((ConfiguracaoTaxistaObj) resposta).getResponse());
            }
            if (callback != null) {
                callback.callback(msgErro, resposta);
            }
        });
        service.setShowProgress(mostrarProgresso);
        // Errors reach only the callback, and the progress dialog follows mostrarProgresso.
        service.setShowErrorMessage(false);
        service.enviar(null);
    }
}
