/*
 * Drives AceiteHandler's accept countdown on Robolectric's paused main looper one second at a
 * time, checking its label, progress bar and end or cancel callbacks. Drag mode is checked first,
 * with the seconds on a label, then tap mode, with them on the accept button.
 */
package br.com.zentavio.taxi.taximachine.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.zentavio.taxi.taximachine.testing.AppTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AceiteHandlerTest extends AppTest {

    /**
     * Advances the looper clock by one second and runs every task that falls due within it.
     */
    private static void segundo() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void contagemRegressiva() {
        Context c = RuntimeEnvironment.getApplication();
        AceiteHandler h = new AceiteHandler();
        TextView txt = new TextView(c);
        ProgressBar barra = new ProgressBar(c, null, 0, android.R.style.Widget_ProgressBar_Horizontal);
        Button btn = new Button(c);
        h.setContext(c);
        h.setTxtCountdown(txt);
        h.setProgressBarTemporizador(barra);
        h.setBtnAceitar(btn);
        h.setSeekAceitar(new SeekBar(c));
        // One-element arrays let the lambdas count how often the end and cancel callbacks ran.
        int[] fim = {0};
        int[] cancelado = {0};

        // drag: the label shows each second down to 0, which ends the offer; the bar counts ms
        h.setSegundosRestantes(2);
        h.inicializarViewsAceiteCountdown(true);
        assertEquals("2s", txt.getText().toString());
        assertEquals(10000, barra.getMax());
        h.reiniciarTempoAceite();
        h.contarTempoAceite(true, () -> fim[0]++, () -> cancelado[0]++);
        List<String> vistos = new ArrayList<>();
        // The label lags one tick: after the first second it still reads "2s", after the second
        // "1s", and the third second reaches "0s" and calls the end callback once.
        for (int i = 0; i < 2; i++) {
            segundo();
            vistos.add(txt.getText().toString());
        }
        assertEquals(List.of("2s", "1s"), vistos);
        assertTrue(barra.getProgress() >= 950 && h.isContandoSegundosRestantes() && fim[0] == 0);
        segundo();
        assertEquals("0s", txt.getText().toString());
        assertEquals(1, fim[0]);
        assertFalse(h.isContandoSegundosRestantes());
        segundo();
        assertEquals(0, barra.getProgress());

        // tap: the seconds are on the accept button; stopping the count cancels at the next tick
        h.setSegundosRestantes(5);
        h.inicializarViewsAceiteCountdown(false);
        assertEquals("Aceitar (5)", btn.getText().toString());
        h.reiniciarTempoAceite();
        h.contarTempoAceite(false, () -> fim[0]++, () -> cancelado[0]++);
        segundo();
        segundo();
        // As in drag mode, the first second leaves the number and the second takes one off, so 5
        // becomes 4.
        assertEquals("Aceitar (4)", btn.getText().toString());
        h.setContandoSegundosRestantes(false);
        segundo();
        // With counting off, the next tick neither lowers the number nor ends the offer; it calls
        // the cancel callback once.
        assertEquals("Aceitar (4)", btn.getText().toString());
        assertEquals(1, cancelado[0]);
        // not counting: nothing is scheduled
        h.contarTempoAceite(false, () -> fim[0]++, () -> cancelado[0]++);
        segundo();
        assertEquals(1, fim[0]);
        assertEquals(1, cancelado[0]);
    }
}
