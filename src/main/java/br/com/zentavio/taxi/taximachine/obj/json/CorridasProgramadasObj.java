/*
 * Answer listing scheduled rides. Each one carries its date, time and lead time as strings that
 * callers parse themselves.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.CorridaJson;
import br.com.zentavio.taxi.taximachine.obj.DefaultObj;

public class CorridasProgramadasObj extends DefaultObj {
    private CorridaProgramadaJson[] response;

    public CorridaProgramadaJson[] getResponse() {
        return response;
    }

    /**
     * data as "yyyy-MM-dd", hora as "HH:mm[:ss]", antecedencia in minutes as a numeric string.
     */
    public static class CorridaProgramadaJson extends CorridaJson {
        private String data;
        /**
         * The seconds part is optional, so a parser must accept both the five- and eight-character
         * forms.
         */
        private String hora;
        /**
         * Text, not a number: "30" means the ride is flagged half an hour ahead; a non-numeric
         * value fails only when a caller parses it.
         */
        private String antecedencia;

        public String getData() {
            return data;
        }

        public String getHora() {
            return hora;
        }

        public String getAntecedencia() {
            return antecedencia;
        }
    }
}
