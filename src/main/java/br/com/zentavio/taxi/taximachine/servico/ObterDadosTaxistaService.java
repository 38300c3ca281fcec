/*
 * Fetches the driver's data from "taxista/dados". CoreService parses the reply into
 * DadosTaxistaObj and shows a dialog on failure.
 */
package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.DadosTaxistaObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class ObterDadosTaxistaService extends CoreService {

    public ObterDadosTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getPath() {
        // This path is concatenated directly after CoreService.getUrlServidor.
        return "taxista/dados";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        return DadosTaxistaObj.class;
    }
}
