/*
 * Registration step for document photos, the one abrirTelaDeEdicao opens by default.
 */
package br.com.zentavio.taxi.taximachine.cadastro;

import br.com.zentavio.taxi.taximachine.R;

public class CadastroEtapaFotoDocumentosActivity extends CadastroBaseActivity {
    @Override
    protected int getTitulo() {
        return R.string.fotos_documentos;
    }
}
