/*
 * Requests "solicitacao/pendentes" and has CoreService parse the reply into CorridasPendentesObj.
 * Progress stays off and error dialogs stay on, as in the base class.
 */
package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class CorridasPendentesService extends CoreService {

    public CorridasPendentesService(Context ctx, ICallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getPath() {
        // This path is appended without a leading slash to the configured server address.
        return "solicitacao/pendentes";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        return CorridasPendentesObj.class;
    }
}
