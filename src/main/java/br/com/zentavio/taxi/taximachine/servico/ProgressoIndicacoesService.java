/*
 * Requests "taxista/indicacoes" and has CoreService parse the reply into IndicacoesObj.
 * CoreService's error dialog is switched off here.
 */
package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.IndicacoesObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class ProgressoIndicacoesService extends CoreService {

    public ProgressoIndicacoesService(Context ctx, ICallback callback) {
        super(ctx, callback);
        // the screen shows the server's message itself
        setShowErrorMessage(false);
    }

    @Override
    protected String getPath() {
        return "taxista/indicacoes";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        // With the dialog off, a failure reaches the screen only as msgErro, next to a possibly
        // null answer.
        return IndicacoesObj.class;
    }
}
