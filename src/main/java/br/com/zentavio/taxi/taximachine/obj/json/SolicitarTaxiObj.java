package br.com.zentavio.taxi.taximachine.obj.json;

import java.io.Serializable;

/**
 * A ride request as the driver's app keeps it (current ride or the one waiting behind it).
 */
public class SolicitarTaxiObj implements Serializable {
    private String id;
    private StatusSolicitacaoObj statusSolicitacao = new StatusSolicitacaoObj();
    private BandeiraChamada bandeira_chamada;
    private boolean pode_usar_creditos;

    public String getId() {
        return id;
    }

    public StatusSolicitacaoObj getStatusSolicitacao() {
        return statusSolicitacao;
    }

    public BandeiraChamada getBandeira_chamada() {
        return bandeira_chamada;
    }

    public boolean isPode_usar_creditos() {
        return pode_usar_creditos;
    }

    public static class StatusSolicitacaoObj implements Serializable {
        private String status;

        public String getStatus() {
            return status;
        }
    }

    /**
     * Rules of the fleet category ("bandeira") the request was made for. permitirCancelamentoTaxista
     * holds a PermitirCancelamentoEnum index.
     */
    public static class BandeiraChamada implements Serializable {
        private boolean exibirFichaTecnica = true;
        private String permitirCancelamentoTaxista;

        public boolean getExibirFichaTecnica() {
            return exibirFichaTecnica;
        }

        public String getPermitirCancelamentoTaxista() {
            return permitirCancelamentoTaxista;
        }
    }
}
