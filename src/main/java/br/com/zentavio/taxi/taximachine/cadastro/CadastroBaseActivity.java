/*
 * Shared base of the registration step screens. Each step only supplies its title string id, which
 * onCreate shows on the simple-screen layout. The static helpers start a step screen from any
 * Context, with the documents step as the default.
 */
package br.com.zentavio.taxi.taximachine.cadastro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.zentavio.taxi.taximachine.R;

/**
 * Common base of the registration steps.
 */
public abstract class CadastroBaseActivity extends AppCompatActivity {

    protected abstract int getTitulo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the title view is looked up.
        setContentView(R.layout.activity_tela_simples);
        ((TextView) findViewById(R.id.txtTitulo)).setText(getTitulo());
    }

    /**
     * Opens the documents step (where the CNH is updated).
     */
    public static void abrirTelaDeEdicao(Context ctx) {
        abrirTelaDeEdicao(ctx, CadastroEtapaFotoDocumentosActivity.class);
    }

    public static void abrirTelaDeEdicao(Context ctx, Class<?> etapa) {
        ctx.startActivity(new Intent(ctx, etapa));
    }
}
