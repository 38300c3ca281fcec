/*
 * Checks the automatic-notification modal against the test backend. The driver data gets a pending
 * notification with id 2, which the modal shows by title and message and reports as seen. After
 * that report, the copies on the server and on the device are cleared. One test opens the modal
 * through the Intent the main screen starts and recreates it; the other makes the server refuse
 * the report and checks that it is sent again on resume. vista reads the backend under the same
 * lock the tests take when they edit its state.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.util.DadosCondutorUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ModalNotificacaoActivityTest extends MainBase {

    /** Example data whose driver has the automatic notification 2 ("Nova tarifa") pending. */
    private static JsonObject dadosComNotificacao() throws Exception {
        JsonObject d = dadosSemOfertas();
        JsonObject n = new JsonObject();
        n.addProperty("id", "2");
        n.addProperty("titulo", "Nova tarifa");
        n.addProperty("mensagem", "A tarifa de bandeira 2 mudou.");
        // Placed on the driver object, so the app receives it with the driver's data.
        taxista(d).add("notificacaoAutomatica", n);
        return d;
    }

    /** Seen on the server and, once it confirmed, no longer stored. */
    private boolean vista() {
        synchronized (backend) {
            // Index 1 holds notification 2 in the example list; all three conditions must hold, so
            // this turns true only after the server confirmed and the app dropped its stored copy.
            return backend.getEstado().getAsJsonArray("notificacoes").get(1).getAsJsonObject().get("visto").getAsBoolean()
                    && servidor("taxista", "notificacaoAutomatica") == null
                    && TaxiSetupObj.carregar(ctx).getNotificacaoAutomatica() == null;
        }
    }

    @Test
    public void abertaPelaTelaPrincipalMostraReportaEFecha() throws Exception {
        preparar(dadosComNotificacao());
        ActivityController<MainTaxistaActivity> main = abrir();
        // The notification must be stored before the main screen is resumed, which then starts the
        // modal.
        assertTrue(ate(() -> TaxiSetupObj.carregar(ctx).hasNotificacaoAutomatica()));
        retomar(main);
        Intent it = aberta(ModalNotificacaoActivity.class);
        assertNotNull(it);
        ActivityController<ModalNotificacaoActivity> mc = Robolectric.buildActivity(ModalNotificacaoActivity.class, it).setup();
        ModalNotificacaoActivity m = mc.get();
        assertEquals("Nova tarifa", texto(m, R.id.txtTituloNotificacao));
        assertEquals("A tarifa de bandeira 2 mudou.", texto(m, R.id.txtNotificacaoAutomatica));
        // An active driver gets the activated status line; the other test shows it hidden for
        // status I.
        assertEquals(ctx.getString(R.string.voce_foi_ativado), texto(m, R.id.txtSituacaoStatus));
        assertTrue(esperar(this::vista));
        // turned after the server confirmed: the texts stay
        m = mc.recreate().get();
        assertEquals("Nova tarifa", texto(m, R.id.txtTituloNotificacao));
        assertEquals("A tarifa de bandeira 2 mudou.", texto(m, R.id.txtNotificacaoAutomatica));
        m.findViewById(R.id.btnFechar).performClick();
        assertTrue(m.isFinishing());
    }

    /** A refused report is sent again on the next resume; an inactive driver gets no status line. */
    @Test
    public void reportaAteOServidorConfirmar() throws Exception {
        JsonObject d = dadosComNotificacao();
        JsonArray notificacoes = d.getAsJsonArray("notificacoes");
        // The server's list is emptied and the original kept aside, so the first seen report finds
        // no notification.
        d.add("notificacoes", new JsonArray());
        taxista(d).addProperty("status", "I");
        preparar(d);
        DadosCondutorUtil.carregarDados(ctx, true, false, () -> { });
        assertTrue(esperar(() -> TaxiSetupObj.carregar(ctx).hasNotificacaoAutomatica()));
        ActivityController<ModalNotificacaoActivity> c = Robolectric.buildActivity(ModalNotificacaoActivity.class).setup();
        assertEquals(View.GONE, c.get().findViewById(R.id.txtSituacaoStatus).getVisibility());
        // The refusal message comes back, and the stored notification is kept for the next try.
        assertTrue(esperar(() -> mensagem().equals("Notificação não encontrada.")));
        assertNotNull(TaxiSetupObj.carregar(ctx).getNotificacaoAutomatica());

        synchronized (backend) {
            // With the list restored, the report sent on resume succeeds.
            backend.getEstado().add("notificacoes", notificacoes);
        }
        retomar(c);
        assertTrue(esperar(this::vista));
        c.get().findViewById(R.id.imgClose).performClick();
        assertTrue(c.get().isFinishing());
    }
}
