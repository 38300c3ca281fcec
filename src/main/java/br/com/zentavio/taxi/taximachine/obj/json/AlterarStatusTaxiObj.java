package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;

/**
 * Request and answer of changing the taxi status; status holds a StatusTaxiEnum code.
 */
public class AlterarStatusTaxiObj extends DefaultObj {
    private String taxista_id;
    private String status;

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
