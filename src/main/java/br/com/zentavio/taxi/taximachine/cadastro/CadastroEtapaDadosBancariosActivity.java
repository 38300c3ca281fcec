/*
 * Registration step for bank details; it only provides its title string.
 */
package br.com.zentavio.taxi.taximachine.cadastro;

import br.com.zentavio.taxi.taximachine.R;

public class CadastroEtapaDadosBancariosActivity extends CadastroBaseActivity {
    @Override
    protected int getTitulo() {
        return R.string.titulo_dados_bancarios;
    }
}
