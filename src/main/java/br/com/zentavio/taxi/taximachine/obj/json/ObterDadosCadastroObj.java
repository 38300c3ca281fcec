/*
 * Holds the fleet's registration settings sent by the server, together with a process-wide cache
 * of the last saved ones. carregar builds the cache from storage once. salvar writes a received
 * answer to storage and swaps it in as the cache, so later carregar calls return it without
 * reading storage again.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Registration settings of the fleet; the last received ones are kept on the device.
 */
public class ObterDadosCadastroObj extends DefaultObj {
    /**
     * Only deserialization of the server answer fills it, since there is no setter.
     */
    private ObterDadosCadastroJson response;

    public ObterDadosCadastroJson getResponse() {
        return response;
    }

    /**
     * Stored in "SHARED_PREFS" under keys prefixed with "ObterDadosCadastroJson_".
     */
    public static class ObterDadosCadastroJson implements Serializable {
        /**
         * Shared cache: null until the first carregar or salvar, then reused for the rest of the
         * process.
         */
        private static ObterDadosCadastroJson instance;

        private boolean permitir_login_aguardando_ativacao;

        public static synchronized ObterDadosCadastroJson carregar(Context ctx) {
            if (instance == null) {
                instance = new ObterDadosCadastroJson();
                // A device that never saved these settings reads false.
                instance.permitir_login_aguardando_ativacao = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
                        .getBoolean("ObterDadosCadastroJson_permitir_login_aguardando_ativacao", false);
            }
            return instance;
        }

        /**
         * Saves these settings and makes them the ones carregar returns.
         */
        public void salvar(Context ctx) {
            ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                    .putBoolean("ObterDadosCadastroJson_permitir_login_aguardando_ativacao", permitir_login_aguardando_ativacao)
                    .apply();
            // Takes the same class lock that carregar holds, so this swap cannot interleave with
            // carregar's first load.
            synchronized (ObterDadosCadastroJson.class) {
                instance = this;
            }
        }

        public boolean isPermitirLoginAguardandoAtivacao() {
            return permitir_login_aguardando_ativacao;
        }
    }
}
