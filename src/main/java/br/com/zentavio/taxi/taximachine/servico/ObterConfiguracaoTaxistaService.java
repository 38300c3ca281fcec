/*
 * Fetches the driver's configuration from "taxista/configuracao". CoreService parses it into
 * ConfiguracaoTaxistaObj and passes it to the callback on the main thread.
 */
package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.ConfiguracaoTaxistaObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class ObterConfiguracaoTaxistaService extends CoreService {

    public ObterConfiguracaoTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getPath() {
        return "taxista/configuracao";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        // This is the Gson target for the reply body; its fields decide what the callback can
        // read.
        return ConfiguracaoTaxistaObj.class;
    }
}
