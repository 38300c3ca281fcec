/*
 * Requests "taxista/extrato" and has the reply parsed into ObterExtratoObj. It uses CoreService's
 * default progress and error settings.
 */
package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.ObterExtratoObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class ObterExtratoService extends CoreService {

    public ObterExtratoService(Context ctx, ICallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getPath() {
        // This is appended to the base address with no leading slash.
        return "taxista/extrato";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        return ObterExtratoObj.class;
    }
}
