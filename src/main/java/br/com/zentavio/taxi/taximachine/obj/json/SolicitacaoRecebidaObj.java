package br.com.zentavio.taxi.taximachine.obj.json;

/**
 * Tells the server that an offer was shown to the driver.
 */
public class SolicitacaoRecebidaObj {
    private String solicitacaoID;
    private String taxistaID;

    public void setSolicitacaoID(String solicitacaoID) {
        this.solicitacaoID = solicitacaoID;
    }

    public void setTaxistaID(String taxistaID) {
        this.taxistaID = taxistaID;
    }
}
