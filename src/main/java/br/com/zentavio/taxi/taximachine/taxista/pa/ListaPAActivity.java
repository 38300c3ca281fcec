package br.com.zentavio.taxi.taximachine.taxista.pa;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.zentavio.taxi.taximachine.R;

/**
 * Opens the shared simple layout and uses the nomeAreaPA string extra from the intent as its
 * title.
 */
public class ListaPAActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_simples);
        ((TextView) findViewById(R.id.txtTitulo)).setText(getIntent().getStringExtra("nomeAreaPA"));
    }
}
