/*
 * Posts the acceptance request to "solicitacao/aceitar". CoreService parses the reply into
 * AceitarCorridaObj, with the default settings: no progress dialog, and errors shown.
 */
package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.AceitarCorridaObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class AceitarCorridaService extends CoreService {

    public AceitarCorridaService(Context ctx, ICallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getPath() {
        // This path is appended straight after the stored server address, so it has no leading
        // slash.
        return "solicitacao/aceitar";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        return AceitarCorridaObj.class;
    }
}
