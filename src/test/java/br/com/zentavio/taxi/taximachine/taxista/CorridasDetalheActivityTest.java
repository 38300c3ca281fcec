/*
 * Robolectric tests for the ride detail screen. Each test builds the screen from an intent that
 * carries a list type ID and one serialized ride taken from the example data. It then checks what
 * the screen shows and what accepting or refusing leaves in the stub backend and the local stores.
 * iniciar must run before abrir and corrida, since it fills d, starts the backend, logs in and
 * waits for the driver configuration. The first test also drives the main screen around the detail
 * screen, to check what the main screen shows after the detail screen closes.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.zentavio.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.zentavio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.zentavio.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.zentavio.taxi.taximachine.obj.json.CorridasProgramadasObj;
import br.com.zentavio.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.zentavio.taxi.taximachine.testing.AppTest;
import br.com.zentavio.taxi.taximachine.util.ConfiguracaoTaxistaUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** One ride of the lists, opened as CorridasFragment opens it. */
@RunWith(RobolectricTestRunner.class)
public class CorridasDetalheActivityTest extends AppTest {
    /**
     * Example data set by iniciar and read by corrida; it stays null until iniciar has run.
     */
    private JsonObject d;

    /**
     * Reads the i-th entry of the available-rides array into whatever class is asked for. The
     * tests reuse these entries as scheduled and pending rides, and Gson leaves unmatched fields
     * at their defaults.
     */
    private <T extends Serializable> T corrida(int i, Class<T> tipo) {
        return new Gson().fromJson(d.getAsJsonArray("corridasDisponiveis").get(i), tipo);
    }

    /**
     * setup runs create, start and resume, so a screen that rejects its intent is already
     * finishing when this returns. A null ride is still put under EXTRA_INTENT.
     */
    private CorridasDetalheActivity abrir(TipoCorridaEnum tipo, Serializable corrida) {
        Intent it = new Intent(ctx, CorridasDetalheActivity.class)
                .putExtra("br.com.zentavio.taximachine.tipo.corridas", tipo.getID())
                .putExtra(Intent.EXTRA_INTENT, corrida);
        return Robolectric.buildActivity(CorridasDetalheActivity.class, it).setup().get();
    }

    /**
     * The flag is set only when the callback reports no error, so a failed or unanswered
     * configuration fetch makes the assertion fail. The one-element array lets the lambda write to
     * it.
     */
    private void iniciar() throws Exception {
        d = dados();
        iniciar(d);
        logar(d);
        boolean[] config = {false};
        // Robolectric.buildActivity(MainTaxistaActivity.class, new Intent(ctx,
        // MainTaxistaActivity.class).putExtra("br.com.zentavio.taximachine.MainTaxistaActivity",
        // true)).setup() is how the first test opens the main screen that the detail screen
        // covers.
        ConfiguracaoTaxistaUtil.forceUpdate(ctx, false, (e, r) -> config[0] = e == null);
        assertTrue(esperar(() -> config[0]));
    }

    @Test
    public void disponivelAceita() throws Exception {
        iniciar();
        // opened from the main screen, which this screen covers; its polling keeps an offer
        ActivityController<MainTaxistaActivity> main = Robolectric.buildActivity(MainTaxistaActivity.class,
                new Intent(ctx, MainTaxistaActivity.class).putExtra("br.com.zentavio.taximachine.MainTaxistaActivity", true)).setup();
        // Waits until every dialog from the main screen's startup has closed, so the pause below
        // does not cut off its startup work.
        assertTrue(esperar(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
        // Pausing and stopping the main screen stands for the detail screen covering it.
        main.pause().stop();
        CorridasDetalheActivity a = abrir(TipoCorridaEnum.DISPONIVEIS, corrida(0, CorridasDisponiveisObj.CorridaDisponivelJson.class));
        // The offer must be held by the service before acceptance, so the later checks show
        // whether the accepted ride replaced it.
        assertTrue(esperar(() -> CorridasDisponiveisService.getCorridaDisponivelPopupTaxista() != null));
        TextView valor = a.findViewById(R.id.txtObservacaoTop);
        // The fare of entry 0 is shown in reais, with a comma as the decimal separator.
        assertTrue(valor.isShown() && valor.getText().toString().equals("R$ 18,90"));
        assertEquals(List.of("Rua Barão de Jaguara, 900 - Centro", "Av. Norte-Sul, 1500 - Cambuí"),
                MainTaxistaOfertasTest.textos(a.findViewById(R.id.rvRota), R.id.txtEndereco));
        List<String> tags = MainTaxistaOfertasTest.textos(a.findViewById(R.id.layTagsFlexBox), R.id.txtTag);
        // containsAll plus a size of 3 checks the exact tag set in any order. The tag list is the
        // failure message.
        assertTrue(tags.toString(), tags.containsAll(List.of("4.8", "Via app", "Bagagem")) && tags.size() == 3);
        assertTrue(a.findViewById(R.id.btnRecusar).isShown());

        a.findViewById(R.id.btnAceitar).performClick();
        // corridaAtiva reads the backend's state, so this confirms the server recorded the
        // acceptance of entry 0, ride 1001.
        assertTrue(esperar(() -> "1001".equals(MainTaxistaOfertasTest.corridaAtiva(backend))));
        assertTrue(esperar(a::isFinishing));
        // back on the main screen: the accepted ride is followed, not the offer kept before it
        main.restart().resume();
        assertTrue(TaxiSetupObj.carregar(ctx).isOcupado());
        assertTrue(((CompoundButton) main.get().findViewById(R.id.tbStatusTaxi)).isChecked());
        assertEquals(1, MainTaxistaOfertasTest.aberturasDetalhes(main.get()));
    }

    @Test
    public void recusaSemBotoesEFechamentos() throws Exception {
        iniciar();
        CorridasDetalheActivity a = abrir(TipoCorridaEnum.DISPONIVEIS, corrida(1, CorridasDisponiveisObj.CorridaDisponivelJson.class));
        a.findViewById(R.id.btnRecusar).performClick();
        // Refusing needs no server reply, so the screen is already finishing without a wait.
        assertTrue(a.isFinishing());
        // The refusal is kept locally by request ID, 1002 being entry 1.
        assertTrue(RejeitarListSetupObj.carregar(ctx).isSolicitacaoIDRejected("1002"));

        // taken by another driver meanwhile: the server's refusal shows and the screen closes
        synchronized (backend) {
            // The server drops entry 1 under the backend lock, which every read of its state here
            // also takes. The local copy d still has the entry, so corrida(1) can still build the
            // intent.
            backend.getEstado().getAsJsonArray("corridasDisponiveis").remove(1);
        }
        CorridasDetalheActivity tomada = abrir(TipoCorridaEnum.DISPONIVEIS, corrida(1, CorridasDisponiveisObj.CorridaDisponivelJson.class));
        tomada.findViewById(R.id.btnAceitar).performClick();
        assertTrue(esperar(tomada::isFinishing));
        // The server's refusal reaches the driver as the latest alert dialog.
        assertEquals("Esta corrida não está mais disponível.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // a scheduled ride shows, without buttons
        CorridasProgramadasObj.CorridaProgramadaJson programada = corrida(0, CorridasProgramadasObj.CorridaProgramadaJson.class);
        // Entry 0 read as the scheduled type stands for a scheduled ride.
        a = abrir(TipoCorridaEnum.PROGRAMADAS, programada);
        assertFalse(a.isFinishing());
        // clBottom holds the accept and refuse buttons.
        assertEquals(View.GONE, a.findViewById(R.id.clBottom).getVisibility());

        // a busy taxi gets no buttons either
        TaxiSetupObj t = TaxiSetupObj.carregar(ctx);
        t.setStatus(StatusTaxiEnum.OCUPADO);
        // The busy status is saved before the screen is built, because the screen reads it while
        // opening.
        t.salvar(ctx);
        a = abrir(TipoCorridaEnum.DISPONIVEIS, corrida(0, CorridasDisponiveisObj.CorridaDisponivelJson.class));
        assertEquals(View.GONE, a.findViewById(R.id.clBottom).getVisibility());

        // no ride, or a ride of another type than the extra says, closes the screen
        assertTrue(abrir(TipoCorridaEnum.DISPONIVEIS, null).isFinishing());
        // A pending-type ride while the type extra says available.
        assertTrue(abrir(TipoCorridaEnum.DISPONIVEIS, corrida(0, CorridasPendentesObj.CorridaPendenteJson.class)).isFinishing());
        // None of the later screens accepted anything: the acceptance of the removed ride failed,
        // so the server holds no active ride.
        assertEquals(null, MainTaxistaOfertasTest.corridaAtiva(backend));
    }
}
