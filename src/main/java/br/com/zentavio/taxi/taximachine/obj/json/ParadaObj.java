/*
 * A stop on a ride, with its street address and neighbourhood as text; either one is null when the
 * answer leaves it out.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import java.io.Serializable;

public class ParadaObj implements Serializable {
    private String endereco_parada;
    private String bairro_parada;

    public String getEndereco_parada() {
        return endereco_parada;
    }

    public String getBairro_parada() {
        return bairro_parada;
    }
}
