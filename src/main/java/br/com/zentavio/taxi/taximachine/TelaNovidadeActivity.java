/*
 * Shows one "what's new" screen and records that it was seen. obterNovidades builds the list of
 * items still to show, each keyed by app version in the SHARED_PREFS preferences. The activity
 * receives one item through the INTENT_NOVIDADE extra and fills the title and description from its
 * string resource ids. It then writes true under the item's key, so obterNovidades leaves that
 * item out from then on.
 */
package br.com.zentavio.taxi.taximachine;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.zentavio.taxi.taximachine.util.ManagerUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Shows one "what's new" item (extra INTENT_NOVIDADE) and marks it as seen.
 */
public class TelaNovidadeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_simples);

        // The caller must put a FindNovidade under INTENT_NOVIDADE, because its fields are read
        // below with no null check.
        FindNovidade novidade = (FindNovidade) getIntent().getSerializableExtra("INTENT_NOVIDADE");
        ((TextView) findViewById(R.id.txtTitulo)).setText(novidade.titulo);
        ((TextView) findViewById(R.id.txtDescricao)).setText(novidade.descricao);

        // apply() saves in the background. The key is the same one obterNovidades checks, so this
        // version's item is not offered again.
        getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit().putBoolean(novidade.chave, true).apply();
    }

    /**
     * A "what's new" item: one per app version, shown until its screen has opened once.
     */
    public static class FindNovidade implements Serializable {
        private final String chave;
        private final int titulo;
        private final int descricao;

        public FindNovidade(String chave, int titulo, int descricao) {
            this.chave = chave;
            this.titulo = titulo;
            this.descricao = descricao;
        }

        public static ArrayList<FindNovidade> obterNovidades(Context ctx) {
            ArrayList<FindNovidade> novidades = new ArrayList<>();
            // For example, app version 5.2 gives the key TelaNovidadeActivity_5.2, so each new
            // version starts unseen.
            String chave = "TelaNovidadeActivity_" + ManagerUtil.getAppVersion(ctx);
            if (!ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).getBoolean(chave, false)) {
                novidades.add(new FindNovidade(chave, R.string.novidades_titulo, R.string.novidades_descricao));
            }
            return novidades;
        }
    }
}
