/*
 * Nests FotoAnexo, the type of one uploaded file within a registration lookup answer. It keeps the
 * server's id and URL as text.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;
import br.com.zentavio.taxi.taximachine.util.Util;

import java.io.Serializable;

public class BuscarCadastroTaxistaObj extends DefaultObj {

    public static class BuscarCadastroTaxistaJson implements Serializable {

        /**
         * An uploaded file; id is the server's numeric id.
         */
        public static class FotoAnexo implements Serializable {
            private String id;
            private String url;

            /**
             * The values are stored as given, without checks; isValid is what tells usable entries
             * apart.
             */
            public FotoAnexo(String id, String url) {
                this.id = id;
                this.url = url;
            }

            public String getId() {
                return id;
            }

            public String getUrl() {
                return url;
            }

            /**
             * A photo counts as usable only when both id and url pass Util.ehVazio's non-empty
             * check; missing either one makes it invalid.
             */
            public boolean isValid() {
                return !Util.ehVazio(id) && !Util.ehVazio(url);
            }
        }
    }
}
