/*
 * Fetches the notification history from "taxista/notificacoes". CoreService parses the reply into
 * HistoricoNotificacoesObj and shows errors by default.
 */
package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.HistoricoNotificacoesObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class ObterNotificacoesService extends CoreService {

    public ObterNotificacoesService(Context ctx, ICallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getPath() {
        // This path is joined directly after the stored server address.
        return "taxista/notificacoes";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        return HistoricoNotificacoesObj.class;
    }
}
