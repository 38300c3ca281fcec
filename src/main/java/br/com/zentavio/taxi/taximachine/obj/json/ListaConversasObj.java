/*
 * Request and answer of the driver's conversations. It is sent with taxista_id, and response is
 * the array of Conversa, null when the server sends none.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;

public class ListaConversasObj extends DefaultObj {
    private String taxista_id;
    private Conversa[] response;

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public Conversa[] getResponse() {
        return response;
    }
}
