package br.com.zentavio.taxi.taximachine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import br.com.zentavio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;

/**
 * Base of the screens built on fragments. The driver state is loaded in onCreate, before the
 * subclass sets its content, and inicializarView() runs right after each setContentView.
 */
public class BaseFragmentActivity extends AppCompatActivity {
    protected TaxiSetupObj taxiObj;
    protected ConfiguracaoTaxistaSetupObj configTaxistaObj;
    protected Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        taxiObj = TaxiSetupObj.carregar(this);
        configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        inicializarView();
    }

    protected void inicializarView() {
    }

    protected boolean isActivityRunning() {
        return !isFinishing() && !isDestroyed();
    }
}
