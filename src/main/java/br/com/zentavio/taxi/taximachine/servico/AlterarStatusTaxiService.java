/*
 * Sends a status change to "taxista/alterarStatus" through CoreService. The reply is parsed as
 * AlterarStatusTaxiObj, and CoreService's default error dialog stays on.
 */
package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.AlterarStatusTaxiObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class AlterarStatusTaxiService extends CoreService {

    public AlterarStatusTaxiService(Context ctx, ICallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getPath() {
        // This is joined directly to the server address from CoreService.getUrlServidor.
        return "taxista/alterarStatus";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        return AlterarStatusTaxiObj.class;
    }
}
