/*
 * Answer of the driver's credit balance: the balance, a low-credit warning code, and two flags
 * that say whether the top-up and withdrawal options are shown.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class SaldoObj extends DefaultObj {
    private SaldoJson response;

    public SaldoJson getResponse() {
        return response;
    }

    /**
     * aviso_credito holds one of the TaxiSetupObj.AVISO_CREDITO_* values.
     */
    public static class SaldoJson implements Serializable {
        private float saldo_creditos;
        private String aviso_credito;
        /**
         * Null when the answer leaves it out, so callers check it before reading the two flags.
         */
        private MetodosRecargaSaqueObj metodos_recarga_saque;

        public float getSaldo_creditos() {
            return saldo_creditos;
        }

        public String getAviso_credito() {
            return aviso_credito;
        }

        public MetodosRecargaSaqueObj getMetodos_recarga_saque() {
            return metodos_recarga_saque;
        }
    }

    /**
     * Both flags read false when the answer omits them, because that is the boolean default.
     */
    public static class MetodosRecargaSaqueObj implements Serializable {
        private boolean exibir_recarga;
        private boolean exibir_saque;

        public boolean getExibirRecarga() {
            return exibir_recarga;
        }

        public boolean getExibirSaque() {
            return exibir_saque;
        }
    }
}
