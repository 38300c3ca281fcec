package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Request and answer of the driver's active ride. The answer carries the latest ride of the driver
 * (also when finished or cancelled), the one waiting behind it and the number of active rides.
 */
public class ObterCorridaAtivaTaxistaObj extends DefaultObj {
    private String user_id;
    private String taxista_id;
    private CorridaAtivaJson response;

    public ObterCorridaAtivaTaxistaObj(String token, String taxistaId) {
        this.user_id = token;
        this.taxista_id = taxistaId;
    }

    public CorridaAtivaJson getResponse() {
        return response;
    }

    public static class CorridaAtivaJson implements Serializable {
        private int qtdSolicitacoes;
        private SolicitarTaxiObj solicitacao;
        private SolicitarTaxiObj solicitacaoEspera;

        public int getQtdSolicitacoes() {
            return qtdSolicitacoes;
        }

        public SolicitarTaxiObj getSolicitacao() {
            return solicitacao;
        }

        public SolicitarTaxiObj getSolicitacaoEspera() {
            return solicitacaoEspera;
        }
    }
}
