package br.com.zentavio.taxi.taximachine.obj.json;

import java.io.Serializable;

public class ConfiguracaoObj {

    /**
     * Area of the map with its own rules for the driver (e.g. a blocked area).
     */
    public static class AreaTaxista implements Serializable {
        private String nome;

        public String getNome() {
            return nome;
        }
    }
}
