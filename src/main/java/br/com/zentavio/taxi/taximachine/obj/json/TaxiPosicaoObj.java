/*
 * Answer of a position update: the support point the server placed the driver in, the queue
 * position there and any punishment warning, all as text. These are the values
 * UltimaPosicaoSetupObj keeps.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

public class TaxiPosicaoObj extends DefaultObj {
    /**
     * Null until deserialization fills it, since there is no setter.
     */
    private TaxiPosicaoJson response;

    public TaxiPosicaoJson getResponse() {
        return response;
    }

    /**
     * pa = support point name, pf = queue position there, avt = punishment warning.
     */
    public static class TaxiPosicaoJson implements Serializable {
        private String pa;
        private String pf;
        private String avt;

        public String getPa() {
            return pa;
        }

        public String getPf() {
            return pf;
        }

        public String getAvt() {
            return avt;
        }
    }
}
