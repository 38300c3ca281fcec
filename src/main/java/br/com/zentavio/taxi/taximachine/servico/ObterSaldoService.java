/*
 * Requests the balance at "taxista/saldo". CoreService parses the reply into SaldoObj and shows
 * the default error dialog on failure.
 */
package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.SaldoObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class ObterSaldoService extends CoreService {

    public ObterSaldoService(Context ctx, ICallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getPath() {
        // This path is appended to the base address with no leading slash.
        return "taxista/saldo";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        return SaldoObj.class;
    }
}
