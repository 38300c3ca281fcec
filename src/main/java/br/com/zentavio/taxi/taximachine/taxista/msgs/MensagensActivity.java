/*
 * Reads a Conversa serialized under the extra key "br.com.zentavio.taximachine" and shows its name
 * as the title of the shared simple layout.
 */
package br.com.zentavio.taxi.taximachine.taxista.msgs;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.json.Conversa;

/**
 * Chat screen of one conversation (extra "br.com.zentavio.taximachine").
 */
public class MensagensActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_simples);
        // The extra is required; without it, getNome is called on null.
        Conversa conversa = (Conversa) getIntent().getSerializableExtra("br.com.zentavio.taximachine");
        ((TextView) findViewById(R.id.txtTitulo)).setText(conversa.getNome());
    }
}
