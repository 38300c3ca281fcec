/*
 * Wraps the driver-settings answer; Gson parses the server's payload straight into response as a
 * ConfiguracaoTaxistaSetupObj.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;
import br.com.zentavio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;

/**
 * Answer of taxista/configuracao; pass getResponse() to ConfiguracaoTaxistaSetupObj.atualizar.
 */
public class ConfiguracaoTaxistaObj extends DefaultObj {
    /**
     * Null when the answer carried no response key.
     */
    private ConfiguracaoTaxistaSetupObj response;

    public ConfiguracaoTaxistaSetupObj getResponse() {
        return response;
    }
}
