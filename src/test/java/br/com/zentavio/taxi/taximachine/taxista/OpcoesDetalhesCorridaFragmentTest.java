/*
 * Tests the ride-options fragment shown over DetalhesCorridaActivity. Its entries open the
 * technical sheet, open or refuse the central chat, and cancel a ride, acting on the stored
 * current or waiting ride whose id the fragment was given. Rides are written to shared preferences
 * under the keys the app reads, the activity is built, and the fragment is placed into flOpcoes,
 * either by the options button or directly by opcoes. regraDeCancelamento calls neither iniciar
 * nor logar; it checks only what the fragment shows for each stored ride, status and
 * permitirCancelamentoTaxista value.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.json.Conversa;
import br.com.zentavio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.zentavio.taxi.taximachine.taxista.msgs.MensagensActivity;
import br.com.zentavio.taxi.taximachine.testing.AppTest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OpcoesDetalhesCorridaFragmentTest extends AppTest {

    /**
     * Builds a minimal ride JSON with id, the status under statusSolicitacao and the cancel
     * setting under bandeira_chamada, all as strings; corrida("1","E","3") is a started ride
     * cancellable only until start.
     */
    private static String corrida(String id, String status, String permitirCancelamento) {
        return "{\"id\":\"" + id + "\",\"statusSolicitacao\":{\"status\":\"" + status + "\"},"
                + "\"bandeira_chamada\":{\"permitirCancelamentoTaxista\":\"" + permitirCancelamento + "\"}}";
    }

    /** The stored rides as the app keeps them, and the ride screen with the options of id open. */
    private View opcoes(String solicitacao, String espera, String id) {
        // commit writes synchronously, so the values are stored before the activity reads them; a
        // null espera removes the waiting ride, as putString with null does.
        ctx.getSharedPreferences("SHARED_PREFS", 0).edit().putString("SolicitacaoSetupObj_solicitacao", solicitacao)
                .putString("SolicitacaoSetupObj_solicitacaoEspera", espera).commit();
        limparSingletons();
        DetalhesCorridaActivity a = Robolectric.buildActivity(DetalhesCorridaActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction()
                .add(R.id.flOpcoes, OpcoesDetalhesCorridaFragment.newInstance(id)).commitNow();
        return a.getSupportFragmentManager().findFragmentById(R.id.flOpcoes).getView();
    }

    private static int dialogos(String mensagem) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Counts only alerts still showing whose message equals mensagem exactly.
            if (d instanceof AlertDialog && d.isShowing() && mensagem.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void fichaChatECancelamentoDaCorridaEmAndamento() throws Exception {
        JsonObject d = dados();
        // Status A with setting 3 keeps cancel offered, since the ride has not started.
        d.add("corridaAtiva", JsonParser.parseString(corrida("1001", "A", "3")));
        iniciar(d);
        logar(d);
        ctx.getSharedPreferences("SHARED_PREFS", 0).edit()
                .putString("SolicitacaoSetupObj_solicitacao", d.get("corridaAtiva").toString()).commit();
        ActivityController<DetalhesCorridaActivity> c = Robolectric.buildActivity(DetalhesCorridaActivity.class).setup();
        DetalhesCorridaActivity a = c.get();
        a.findViewById(R.id.btnOpcoes).performClick();
        // Idling the main looper lets the fragment transaction begun by the button finish.
        shadowOf(Looper.getMainLooper()).idle();
        View v = a.getSupportFragmentManager().findFragmentById(R.id.flOpcoes).getView();

        v.findViewById(R.id.clFichaTecnica).performClick();
        Intent ficha = shadowOf(a).getNextStartedActivity();
        assertEquals(FichaTecnicaActivity.class.getName(), ficha.getComponent().getClassName());
        // The sheet is asked for the current ride's id.
        assertEquals("1001", ficha.getStringExtra(FichaTecnicaActivity.INTENT_SOLICITACAO_ID));

        v.findViewById(R.id.clChatCentral).performClick();
        Intent[] chat = new Intent[1];
        // The chat opens after an asynchronous lookup, so the started Intent is polled; the
        // one-slot array lets the lambda hand it out.
        assertTrue(esperar(() -> (chat[0] = shadowOf(a).getNextStartedActivity()) != null));
        assertEquals("Central", ((Conversa) chat[0].getSerializableExtra("br.com.zentavio.taximachine")).getNome());
        MensagensActivity m = Robolectric.buildActivity(MensagensActivity.class, chat[0]).setup().get();
        assertEquals("Central", ((TextView) m.findViewById(R.id.txtTitulo)).getText().toString());

        synchronized (backend) {
            // With the conversation at index 1 removed on the server, the next lookup finds no
            // central conversation.
            backend.getEstado().getAsJsonArray("conversas").remove(1);
        }
        c.pause().resume();
        v.findViewById(R.id.clChatCentral).performClick();
        String semConversa = ctx.getString(R.string.conversaPrivativaNaoDisponivel);
        // The refusal shows in exactly one dialog, and the chat entry stays enabled for another
        // try.
        assertTrue(esperar(() -> dialogos(semConversa) == 1));
        assertTrue(v.findViewById(R.id.clChatCentral).isEnabled());

        View cancelar = v.findViewById(R.id.clCancelarSolicitacao);
        assertEquals(View.VISIBLE, cancelar.getVisibility());
        cancelar.performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The screen finishes; the server then holds status C for the ride, and the device records
        // that the driver cancelled it.
        assertTrue(esperar(a::isFinishing));
        synchronized (backend) {
            assertEquals("C", backend.getEstado().getAsJsonObject("corridaAtiva")
                    .getAsJsonObject("statusSolicitacao").get("status").getAsString());
        }
        assertTrue(SolicitacaoSetupObj.carregar(ctx).getCanceladaPeloTaxista());
    }

    @Test
    public void regraDeCancelamento() {
        // Only the application context is needed here.
        ctx = RuntimeEnvironment.getApplication();
        // current ride: "never" hides; "until start" hides once started; another value allows
        assertEquals(View.GONE, opcoes(corrida("1", "A", "2"), null, "1").findViewById(R.id.clCancelarSolicitacao).getVisibility());
        // E with setting 3: hidden, the ride having started.
        assertEquals(View.GONE, opcoes(corrida("1", "E", "3"), null, "1").findViewById(R.id.clCancelarSolicitacao).getVisibility());
        // E with setting 1: still offered.
        assertEquals(View.VISIBLE, opcoes(corrida("1", "E", "1"), null, "1").findViewById(R.id.clCancelarSolicitacao).getVisibility());
        // waiting ride: only "never" hides
        assertEquals(View.GONE, opcoes(corrida("1", "E", "1"), corrida("2", "A", "2"), "2").findViewById(R.id.clCancelarSolicitacao).getVisibility());
        // A waiting ride with setting 3 stays cancellable, and the current ride's setting 2 does
        // not matter.
        View v = opcoes(corrida("1", "E", "2"), corrida("2", "A", "3"), "2");
        assertEquals(View.VISIBLE, v.findViewById(R.id.clCancelarSolicitacao).getVisibility());
        assertEquals(ctx.getString(R.string.cancelar_corrida_espera),
                ((TextView) v.findViewById(R.id.txtCancelarSolicitacao)).getText().toString());
        // the technical sheet is the waiting ride's
        v.findViewById(R.id.clFichaTecnica).performClick();
        // The fragment's view context is the activity that started the sheet.
        assertEquals("2", shadowOf((Activity) v.getContext()).getNextStartedActivity().getStringExtra(FichaTecnicaActivity.INTENT_SOLICITACAO_ID));
    }
}
