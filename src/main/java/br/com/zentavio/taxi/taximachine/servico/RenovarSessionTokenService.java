/*
 * Calls "taxista/renovarSessionToken" and has CoreService parse the reply into SessionTokenObj,
 * using the default dialog settings.
 */
package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.SessionTokenObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class RenovarSessionTokenService extends CoreService {

    public RenovarSessionTokenService(Context ctx, ICallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getPath() {
        return "taxista/renovarSessionToken";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        // This is the Gson target for the reply body; the callback reads the renewed token data
        // from it.
        return SessionTokenObj.class;
    }
}
