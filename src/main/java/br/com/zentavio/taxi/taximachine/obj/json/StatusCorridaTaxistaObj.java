/*
 * Asks the server for the status of the driver's current ride and of the one waiting behind it,
 * each named by its id. The answer holds a status entry per request, with who cancelled it and
 * why.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class StatusCorridaTaxistaObj extends DefaultObj {
    private String user_id;
    private String taxista_id;
    private String solicitacao_id;
    private String solicitacao_espera_id;
    private StatusCorridaTaxistaJson response;

    /**
     * The token goes into user_id, the same field layout ObterCorridaAtivaTaxistaObj uses; the
     * request fields are set only here.
     */
    public StatusCorridaTaxistaObj(String token, String taxistaId, String solicitacaoId, String solicitacaoEsperaId) {
        this.user_id = token;
        this.taxista_id = taxistaId;
        this.solicitacao_id = solicitacaoId;
        this.solicitacao_espera_id = solicitacaoEsperaId;
    }

    public StatusCorridaTaxistaJson getResponse() {
        return response;
    }

    public static class StatusCorridaTaxistaJson implements Serializable {
        /**
         * Null when the answer leaves it out. The entries carry no request id of their own.
         */
        private StatusCorridaJson[] solicitacoes;

        public StatusCorridaJson[] getSolicitacoes() {
            return solicitacoes;
        }
    }

    /**
     * All three values are raw text from the server; none of them is mapped to an enum here.
     */
    public static class StatusCorridaJson implements Serializable {
        private String statusSolicitacao_status;
        private String reponsavelCancelamento;
        private String motivoCancelamento;

        public String getStatusSolicitacao_status() {
            return statusSolicitacao_status;
        }

        public String getReponsavelCancelamento() {
            return reponsavelCancelamento;
        }

        public String getMotivoCancelamento() {
            return motivoCancelamento;
        }
    }
}
