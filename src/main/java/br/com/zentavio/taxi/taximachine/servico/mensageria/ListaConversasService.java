/*
 * Fetches the conversation list from "mensageria/conversas" and has CoreService parse the reply
 * into ListaConversasObj. CoreService's error dialog is switched off.
 */
package br.com.zentavio.taxi.taximachine.servico.mensageria;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.ListaConversasObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

public class ListaConversasService extends CoreService {

    public ListaConversasService(Context ctx, ICallback callback) {
        super(ctx, callback);
        // the screen shows the server's message itself
        setShowErrorMessage(false);
    }

    @Override
    protected String getPath() {
        return "mensageria/conversas";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        // This is the Gson target; when parsing fails or the request errors, the callback may
        // receive null here.
        return ListaConversasObj.class;
    }
}
