/*
 * Requests "taxista/dadosCadastro" and has CoreService parse the reply into ObterDadosCadastroObj.
 * Errors are shown in the default dialog.
 */
package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.ObterDadosCadastroObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class ObterDadosCadastroService extends CoreService {

    public ObterDadosCadastroService(Context ctx, ICallback callback) {
        super(ctx, callback);
    }

    @Override
    protected String getPath() {
        // This path is appended straight after the stored server address, so it has no leading
        // slash.
        return "taxista/dadosCadastro";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        return ObterDadosCadastroObj.class;
    }
}
