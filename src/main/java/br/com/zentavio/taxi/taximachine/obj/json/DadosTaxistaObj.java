/*
 * Deserialized answer of the driver-data call. The nested DadosTaxistaJson carries the account
 * status, credit warning and balances, licence expiry, feature flags, an optional automatic
 * notification and the pending registration fields. Gson fills every field by name, and callers
 * only read them through getters.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of taxista/dados: the logged driver's data as the server holds it.
 */
public class DadosTaxistaObj extends DefaultObj {
    private DadosTaxistaJson response;

    public DadosTaxistaJson getResponse() {
        return response;
    }

    /**
     * status holds a StatusTaxistaEnum code, avisoCredito a TaxiSetupObj.AVISO_CREDITO_* value,
     * dadosPendentes the registration fields still to fill.
     */
    public static class DadosTaxistaJson implements Serializable {
        private String nome;
        private String status;
        private String avisoCredito;
        /**
         * Both balances are boxed Floats, so a missing key stays null; unboxing one without a
         * check throws NullPointerException.
         */
        private Float saldoCreditos;
        private Float saldoGanhos;
        private String statusVencimentoCNH;
        /**
         * Expiry date as server text; it is not parsed here.
         */
        private String dataVencimentoCNH;
        /**
         * These three flags are primitives, so a key missing from the answer reads as false.
         */
        private boolean permitirVencimentoCnhTaxista;
        private boolean permitirNotificacoesAutomaticas;
        private boolean exibirBoasVindas;
        /**
         * Null when the server has no message for the driver to read.
         */
        private NotificacaoAutomatica notificacaoAutomatica;
        /**
         * Null, not an empty list, when the key is absent.
         */
        private List<String> dadosPendentes;

        public String getNome() {
            return nome;
        }

        public String getStatus() {
            return status;
        }

        public String getAvisoCredito() {
            return avisoCredito;
        }

        public Float getSaldoCreditos() {
            return saldoCreditos;
        }

        public Float getSaldoGanhos() {
            return saldoGanhos;
        }

        public String getStatusVencimentoCNH() {
            return statusVencimentoCNH;
        }

        public String getDataVencimentoCNH() {
            return dataVencimentoCNH;
        }

        public boolean isPermitirVencimentoCnhTaxista() {
            return permitirVencimentoCnhTaxista;
        }

        public boolean isPermitirNotificacoesAutomaticas() {
            return permitirNotificacoesAutomaticas;
        }

        public boolean isExibirBoasVindas() {
            return exibirBoasVindas;
        }

        public NotificacaoAutomatica getNotificacaoAutomatica() {
            return notificacaoAutomatica;
        }

        public List<String> getDadosPendentes() {
            return dadosPendentes;
        }
    }

    /**
     * Message the server wants the driver to read on opening the app.
     */
    public static class NotificacaoAutomatica implements Serializable {
        /**
         * The id is kept as text, unlike NotificacaoObj's int id.
         */
        private String id;
        private String titulo;
        private String mensagem;

        public String getId() {
            return id;
        }

        public String getTitulo() {
            return titulo;
        }

        public String getMensagem() {
            return mensagem;
        }
    }
}
