/*
 * Posts to "taxista/vencimentoCnh" and has CoreService parse the reply into VencimentoCNHObj.
 */
package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.VencimentoCNHObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class RegistrarVencimentoCNHService extends CoreService {

    public RegistrarVencimentoCNHService(Context ctx, ICallback callback) {
        super(ctx, callback);
        // With no error dialog, msgErro reaches only the callback, and the callback has to report
        // it itself.
        setShowErrorMessage(false);
    }

    @Override
    protected String getPath() {
        return "taxista/vencimentoCnh";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        return VencimentoCNHObj.class;
    }
}
