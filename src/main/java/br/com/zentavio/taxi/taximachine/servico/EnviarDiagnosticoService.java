/*
 * Posts diagnostic data to "taxista/diagnostico". CoreService turns the reply into the generic
 * DefaultObj and shows any error message by default.
 */
package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class EnviarDiagnosticoService extends CoreService {

    public EnviarDiagnosticoService(Context ctx, ICallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getPath() {
        // This path is appended to CoreService.getUrlServidor with no separator added.
        return "taxista/diagnostico";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        return DefaultObj.class;
    }
}
