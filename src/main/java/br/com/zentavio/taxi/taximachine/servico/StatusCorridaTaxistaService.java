/*
 * Queries "solicitacao/status" through CoreService and parses the reply into
 * StatusCorridaTaxistaObj. Errors show in the default dialog.
 */
package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.StatusCorridaTaxistaObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class StatusCorridaTaxistaService extends CoreService {

    public StatusCorridaTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getPath() {
        // This path is joined directly to the base address, with no leading slash.
        return "solicitacao/status";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        return StatusCorridaTaxistaObj.class;
    }
}
