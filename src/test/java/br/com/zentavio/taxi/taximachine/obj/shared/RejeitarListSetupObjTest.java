/*
 * Checks that rejected ids filter the offer picked from an available-rides response, and that the
 * rejection lists survive a restart. The response is built by wrapping the fixture's available
 * rides in a success envelope and parsing it with Gson; after each call to
 * buscarCorridaMaisRecente, the viewed ride stored in the CorridasDisponiveisTaxiObj singleton
 * follows the pick, null included.
 */
package br.com.zentavio.taxi.taximachine.obj.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.zentavio.taxi.taximachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.zentavio.taxi.taximachine.testing.AppTest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RejeitarListSetupObjTest extends AppTest {

    @Test
    public void recusadasNaoSaoOferecidasEFicamGravadas() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        JsonObject r = new JsonObject();
        r.add("disponiveis", dados().get("corridasDisponiveis"));
        JsonObject resposta = new JsonObject();
        resposta.addProperty("success", true);
        resposta.add("response", r);
        CorridasDisponiveisObj obj = new Gson().fromJson(resposta, CorridasDisponiveisObj.class);

        // the newest event wins; a rejected event or ride is skipped
        assertEquals("1002", obj.buscarCorridaMaisRecente(c).getId());
        // Rejecting the event 5002 drops the newest offer, so the next one, 1001, is picked.
        RejeitarListSetupObj.getInstance().addEventoSolicitacaoID(c, "5002");
        assertEquals("1001", obj.buscarCorridaMaisRecente(c).getId());
        assertEquals("1001", CorridasDisponiveisTaxiObj.getInstance().getCorridaDisponivelVisualizada());
        RejeitarListSetupObj.getInstance().addSolicitacaoID(c, "1001");
        // Once ride 1001 is rejected as well, no offer remains.
        assertNull(obj.buscarCorridaMaisRecente(c));
        assertNull(CorridasDisponiveisTaxiObj.getInstance().getCorridaDisponivelVisualizada());

        // kept across a restart, the newest 200 ids of each list
        for (int i = 0; i < 200; i++) {
            RejeitarListSetupObj.getInstance().addSolicitacaoID(c, "x" + i);
        }
        // Simulates a restart, so carregar has to read the lists back from storage.
        limparSingletons();
        RejeitarListSetupObj l = RejeitarListSetupObj.carregar(c);
        assertFalse(l.isSolicitacaoIDRejected("1001"));
        assertTrue(l.isSolicitacaoIDRejected("x0") && l.isSolicitacaoIDRejected("x199"));
        // The event list is separate from the ride list, so 5002 is unaffected by the 200 ride
        // ids.
        assertTrue(l.isEventoSolicitacaoIDRejected("5002"));
    }
}
