/*
 * Posts to "taxista/verificarPush" and has CoreService parse the reply as the generic DefaultObj,
 * with the default settings.
 */
package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class VerificarPushService extends CoreService {

    public VerificarPushService(Context ctx, ICallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getPath() {
        // This path is appended to CoreService.getUrlServidor with no separator added.
        return "taxista/verificarPush";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        return DefaultObj.class;
    }
}
