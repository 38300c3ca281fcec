/*
 * Body and answer of the ride-accept call. The field names, underscores included, are the JSON
 * keys, so renaming one changes what the server receives. The class has only setters: callers fill
 * it, then it is serialized.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;

/**
 * Request and answer of accepting a ride; user_id carries the push token.
 */
public class AceitarCorridaObj extends DefaultObj {
    private String id;
    private String user_id;
    private String taxista_id;
    private String versao;
    /**
     * A primitive int, so it is serialized as 0 when never set.
     */
    private int estadoAceite;

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public void setEstadoAceite(int estadoAceite) {
        this.estadoAceite = estadoAceite;
    }
}
