/*
 * Exercises a service's request cycle through ObterConfiguracaoTaxistaService against the test
 * backend. servico clears the two shared references, then builds a service whose callback stores
 * the error message and the response in them. enviar returns false while a request is in flight.
 * On a server error the callback gets the message and a DefaultObj whose isSuccess is false, and a
 * service built on an Activity also shows the message in an alert dialog.
 */
package br.com.zentavio.taxi.taximachine.servico.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;
import br.com.zentavio.taxi.taximachine.obj.json.ConfiguracaoTaxistaObj;
import br.com.zentavio.taxi.taximachine.servico.ObterConfiguracaoTaxistaService;
import br.com.zentavio.taxi.taximachine.testing.AppTest;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest extends AppTest {
    private final AtomicReference<String> erro = new AtomicReference<>();
    private final AtomicReference<Serializable> resposta = new AtomicReference<>();

    private ObterConfiguracaoTaxistaService servico(Context c) {
        // Cleared on every build so a wait cannot be satisfied by a previous request's values.
        erro.set(null);
        resposta.set(null);
        return new ObterConfiguracaoTaxistaService(c, (m, r) -> {
            erro.set(m);
            resposta.set(r);
        });
    }

    @Test
    public void respostaEErroDoServidorChegamAoCallback() throws Exception {
        iniciar(dados());
        ObterConfiguracaoTaxistaService s = servico(ctx);
        assertTrue(s.enviar(null));
        assertFalse(s.enviar(null)); // refused while the first one runs
        assertTrue(esperar(() -> resposta.get() != null));
        assertFalse(s.isRunning());
        assertNull(erro.get());
        assertEquals("Táxi Central", ((ConfiguracaoTaxistaObj) resposta.get()).getResponse().getNomeBandeira());
        // Once the first request has finished, the same service accepts a new one.
        assertTrue(s.enviar(null));
        assertTrue(esperar(() -> !s.isRunning()));

        synchronized (backend) {
            // The backend flag makes the configuration endpoint answer with this error; the lock
            // guards state the server thread reads.
            backend.getEstado().addProperty("erroConfiguracao", "Bandeira suspensa.");
        }
        // Built on an Activity so the alert dialog can be checked afterwards.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        servico(a).enviar(null);
        assertTrue(esperar(() -> erro.get() != null));
        assertEquals("Bandeira suspensa.", erro.get());
        assertFalse(((DefaultObj) resposta.get()).isSuccess());
        assertEquals("Bandeira suspensa.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
