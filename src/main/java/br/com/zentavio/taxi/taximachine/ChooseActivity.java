package br.com.zentavio.taxi.taximachine;

import android.content.Intent;
import android.os.Bundle;

/**
 * Restart target (scheduled by SplashActivity.restartApp): hands the start on to the splash.
 */
public class ChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent splash = new Intent(this, SplashActivity.class);
        splash.putExtras(getIntent());
        startActivity(splash);
        finish();
    }
}
