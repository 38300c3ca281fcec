/*
 * Checks how ErrorGCMActivity reacts to the String it receives under Intent.EXTRA_INTENT. With
 * text it shows that text in an alert dialog and finishes only after the positive button is
 * pressed. With no extra or an empty string it finishes at once and shows no dialog.
 */
package br.com.zentavio.taxi.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import br.com.zentavio.taxi.taximachine.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ErrorGCMActivityTest extends AppTest {

    @Test
    public void mostraOTextoEFechaAoConfirmar() {
        Activity a = abrir("Erro ao se registrar para notificações push.");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Erro ao se registrar para notificações push.", shadowOf(dialog).getMessage().toString());
        assertFalse(a.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so whatever the click queued has run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void semTextoFechaNaHora() {
        assertTrue(abrir(null).isFinishing());
        assertTrue(abrir("").isFinishing());
        // Neither call above created any dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static Activity abrir(String texto) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorGCMActivity.class);
        // Null leaves the extra out entirely, unlike "", which sends an empty string.
        if (texto != null) {
            intent.putExtra(Intent.EXTRA_INTENT, texto);
        }
        return Robolectric.buildActivity(ErrorGCMActivity.class, intent).setup().get();
    }
}
