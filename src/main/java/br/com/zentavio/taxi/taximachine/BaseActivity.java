package br.com.zentavio.taxi.taximachine;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the simple screens (splash, error notice, modals). It sets no layout of its own, so each
 * screen chooses its content and window features in onCreate.
 */
public class BaseActivity extends AppCompatActivity {
}
