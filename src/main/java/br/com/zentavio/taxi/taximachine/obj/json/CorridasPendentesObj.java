/*
 * Answer listing the driver's pending rides; each is a CorridaJson plus the time it was requested,
 * as server text.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.CorridaJson;
import br.com.zentavio.taxi.taximachine.obj.DefaultObj;

public class CorridasPendentesObj extends DefaultObj {
    /**
     * The answer's response is a bare array here, null when the key is absent.
     */
    private CorridaPendenteJson[] response;

    public CorridaPendenteJson[] getResponse() {
        return response;
    }

    public static class CorridaPendenteJson extends CorridaJson {
        private String data_hora_solicitacao;

        public String getData_hora_solicitacao() {
            return data_hora_solicitacao;
        }
    }
}
