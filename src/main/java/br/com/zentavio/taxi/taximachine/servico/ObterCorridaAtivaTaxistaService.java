package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.ObterCorridaAtivaTaxistaObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

/**
 * Asks the server for the driver's active ride. Failures are not shown as dialogs: the caller
 * retries and tells the driver itself.
 */
public class ObterCorridaAtivaTaxistaService extends CoreService {

    public ObterCorridaAtivaTaxistaService(Context ctx, boolean mostrarProgresso, ICallback callback) {
        super(ctx, callback);
        setShowProgress(mostrarProgresso);
        setShowErrorMessage(false);
    }

    @Override
    protected String getPath() {
        return "taxista/corridaAtiva";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        return ObterCorridaAtivaTaxistaObj.class;
    }
}
