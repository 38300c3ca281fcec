/*
 * Shows the message carried in the intent's EXTRA_INTENT extra as an abort message, or finishes
 * immediately when Util.ehVazio reports that message empty.
 */
package br.com.zentavio.taxi.taximachine;

import android.content.Intent;
import android.os.Bundle;

import br.com.zentavio.taxi.taximachine.util.Util;

public class ErrorGCMActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String mensagem = getIntent().getStringExtra(Intent.EXTRA_INTENT);

        if (Util.ehVazio(mensagem)) {
            finish();
        } else {
            Util.showAbortMessage(this, mensagem);
        }
    }
}
