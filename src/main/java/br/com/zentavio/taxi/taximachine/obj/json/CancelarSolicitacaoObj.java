/*
 * Body of a driver's cancellation, sent with the request id and the driver id.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

/**
 * Driver's cancellation of a ride request.
 */
public class CancelarSolicitacaoObj {
    /**
     * Snake-case names are the JSON keys the constructor's camel-case arguments end up under.
     */
    private String solicitacao_id;
    private String taxista_id;

    public CancelarSolicitacaoObj(String solicitacaoId, String taxistaId) {
        this.solicitacao_id = solicitacaoId;
        this.taxista_id = taxistaId;
    }
}
