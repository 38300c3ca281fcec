/*
 * Tests for ride offers the main screen polls while the taxi is free: the classic panel with tap
 * buttons, the drag control with refusal and logout after an ignored offer, and the reskinned
 * AceiteFragment. abrir opens the screen busy, as the splash does. It waits for the startup
 * dialogs, taps "Começar" to go free, then waits for the condition each test passes. The static
 * helpers textos, corridaAtiva and aberturasDetalhes are also used by CorridasDetalheActivityTest.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.zentavio.taxi.taximachine.obj.shared.PreferencesObj;
import br.com.zentavio.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.taxista.ui.aceite.AceiteFragment;
import br.com.zentavio.taxi.taximachine.testing.AppTest;
import br.com.zentavio.taxi.taximachine.util.ConfiguracaoTaxistaUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.BackendStub;

/** Offers polled from the server on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTaxistaOfertasTest extends AppTest {
    /**
     * The screen opened by abrir; the view helpers below read from it.
     */
    private MainTaxistaActivity a;

    /**
     * Sets one configuration field and gives offer 1 a per-km value with the flag that shows it,
     * which is where "R$ 3,35/km" comes from.
     */
    private JsonObject dados(String campo, JsonElement valor) throws Exception {
        JsonObject d = dados();
        d.getAsJsonObject("configuracao").add(campo, valor);
        JsonObject c = d.getAsJsonArray("corridasDisponiveis").get(1).getAsJsonObject();
        c.addProperty("valor_km", 3.35);
        c.addProperty("exibir_valor_km_aceite_app", true);
        return d;
    }

    /** Main screen opened as the splash opens it with the taxi busy; "Começar" sets it free and the polling starts. */
    private void abrir(JsonObject d, String preferenciaBotao, java.util.function.BooleanSupplier oferta) throws Exception {
        // The server starts busy too, matching the local OCUPADO.
        d.addProperty("statusTaxi", "O");
        iniciar(d);
        TaxiSetupObj t = logar(d);
        t.setStatus(StatusTaxiEnum.OCUPADO);
        t.salvar(ctx);
        boolean[] config = {false};
        // The flag is set only when the fetch reports no error, so a failed configuration fetch
        // fails the test.
        ConfiguracaoTaxistaUtil.forceUpdate(ctx, false, (e, r) -> config[0] = e == null);
        assertTrue(esperar(() -> config[0]));
        // null keeps the configuration's choice of button; a preference set here overrides it on
        // this device.
        if (preferenciaBotao != null) {
            PreferencesObj.getInstance(ctx).setTipoBotaoAceite(preferenciaBotao);
        }
        a = Robolectric.buildActivity(MainTaxistaActivity.class, new Intent(ctx, MainTaxistaActivity.class)
                .putExtra("br.com.zentavio.taximachine.MainTaxistaActivity", true)).setup().get();
        // the active-ride query (progress dialog) is answered before the driver goes free
        assertTrue(esperar(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
        a.findViewById(R.id.layComecar).performClick();
        assertTrue(esperar(oferta));
    }

    private boolean painelVisivel() {
        return a.findViewById(R.id.layAceitarCorrida).isShown();
    }

    private String texto(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> textos(ViewGroup g, int id) {
        // Measuring at an exact 1000 px width with free height and then laying out makes
        // RecyclerView and flexbox containers create their children. Without that a RecyclerView
        // has none to read. Every child must hold a TextView with the given id.
        g.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        g.layout(0, 0, 1000, g.getMeasuredHeight());
        List<String> r = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            r.add(((TextView) g.getChildAt(i).findViewById(id)).getText().toString());
        }
        return r;
    }

    private String exibicoes() {
        synchronized (backend) {
            // String.valueOf gives the element's JSON text, such as ["1002"], or "null" when the
            // field is absent.
            return String.valueOf(backend.getEstado().get("exibicoes"));
        }
    }

    static String corridaAtiva(BackendStub b) {
        synchronized (b) {
            JsonElement e = b.getEstado().get("corridaAtiva");
            // Gives the ride ID when the field is an object, and null for a JSON null or any other
            // value.
            return e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : null;
        }
    }

    @Test
    public void ofertaExibidaEAceita() throws Exception {
        abrir(dados("tipoBotaoAceite", new JsonPrimitive("0")), null, this::painelVisivel);
        // the newest offer (1002) is shown and its display recorded on the server
        assertEquals("OS 1002", texto(R.id.txtNumeroOS).replace(a.getString(R.string.os_titulo), "OS"));
        assertTrue(a.findViewById(R.id.txtObservacaoTop).isShown());
        assertEquals("R$ 62,00", texto(R.id.txtObservacaoTop));
        assertEquals("R$ 3,35/km", texto(R.id.txtValorKmAceitarCorrida));
        assertEquals(List.of("Av. Brasil, 200 - Guanabara", "Aeroporto de Viracopos - Viracopos"),
                textos(a.findViewById(R.id.rvRota), R.id.txtEndereco));
        List<String> tags = textos(a.findViewById(R.id.layTagsFlexBox), R.id.txtTag);
        // Exactly these three tags, in any order.
        assertTrue(tags.toString(), tags.containsAll(List.of("2.70 Km", "4.5", "Via app")) && tags.size() == 3);
        // The server records each offer displayed, in order.
        assertTrue(esperar(() -> exibicoes().equals("[\"1002\"]")));
        // tap buttons (configuration "0"), counting down from tempo_espera
        assertEquals(View.GONE, a.findViewById(R.id.clBottomArrastavel).getVisibility());
        assertTrue(a.findViewById(R.id.btnRecusar).isShown());
        // The button counts down in its text: "Aceitar (10)" on opening, "Aceitar (9)" after the
        // looper moves two seconds.
        assertEquals("Aceitar (10)", texto(R.id.btnAceitar));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Aceitar (9)", texto(R.id.btnAceitar));

        a.findViewById(R.id.btnAceitar).performClick();
        // The server records the acceptance first, and the local busy status follows it.
        assertTrue(esperar(() -> "1002".equals(corridaAtiva(backend))));
        assertTrue(esperar(() -> TaxiSetupObj.carregar(ctx).isOcupado()));
        // the ride screen opens over the main screen
        assertEquals(1, aberturasDetalhes(a));
    }

    @Test
    public void recusadaPeloArrasteNaoVoltaEIgnoradaDesconecta() throws Exception {
        // A limit of 1 ignored offer before logout, and the drag preference "1".
        abrir(dados("quantidadeAceitesDesconectarAutomaticamente", new JsonPrimitive(1)), "1", this::painelVisivel);
        // the device preference (drag) overrides the configuration's tap buttons
        assertTrue(a.findViewById(R.id.clBottomArrastavel).isShown());
        assertFalse(a.findViewById(R.id.layBottomClicavel).isShown());
        assertEquals("10s", texto(R.id.txtTemporizadorArrastavel));
        SeekBar seek = a.findViewById(R.id.seekAceite);
        seek.setProgress(5);
        // The stop-touch listener is called directly with progress 5, as if the drag were released
        // early; this refuses the offer.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertFalse(painelVisivel());
        // The rejection is visible through the in-memory instance straight away.
        assertTrue(RejeitarListSetupObj.getInstance().isSolicitacaoIDRejected("1002"));

        // the next poll offers the other ride, never the rejected one
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(esperar(this::painelVisivel));
        assertTrue(texto(R.id.txtNumeroOS).endsWith("1001"));
        // Both displays are now on the server, in the order shown.
        assertTrue(esperar(() -> exibicoes().equals("[\"1002\",\"1001\"]")));

        // left to run out: with a limit of 1 the driver is logged out
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertFalse(painelVisivel());
        assertFalse(TaxiSetupObj.carregar(ctx).getLogado());
        assertEquals(a.getString(R.string.aviso_logout_inatividade),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing was accepted before the logout.
        assertEquals(null, corridaAtiva(backend));
    }

    @Test
    public void reskinAceitaPeloFragment() throws Exception {
        // Waits until the fragment exists and has its view, since abrir alone does not ensure it.
        abrir(dados("reskinTelaAceite", new JsonPrimitive(true)), null,
                () -> fragment() != null && fragment().getView() != null);
        AceiteFragment f = fragment();
        View v = f.requireView();
        assertEquals("R$ 62,00", ((TextView) v.findViewById(R.id.txtValorGanho)).getText().toString());
        // Offer 1 has two route stops.
        assertEquals(2, ((RecyclerView) v.findViewById(R.id.rvRota)).getAdapter().getItemCount());
        v.findViewById(R.id.btnAceitar).performClick();
        assertTrue(esperar(() -> "1002".equals(corridaAtiva(backend))));
        // The fragment is removed once the acceptance is done.
        assertTrue(esperar(() -> fragment() == null));
        // the main screen follows the accepted ride, as with the classic panel
        assertTrue(esperar(() -> TaxiSetupObj.carregar(ctx).isOcupado()));
        assertTrue(((CompoundButton) a.findViewById(R.id.tbStatusTaxi)).isChecked());
        assertEquals(1, aberturasDetalhes(a));
    }

    /** How many times the ride screen was opened over the main screen. */
    static int aberturasDetalhes(MainTaxistaActivity main) {
        // Drains all intents the screen started and counts those for DetalhesCorridaActivity.
        // Those intents are consumed, so a second call counts only newer ones.
        int n = 0;
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            n += new ComponentName(main, DetalhesCorridaActivity.class).equals(i.getComponent()) ? 1 : 0;
        }
        return n;
    }

    private AceiteFragment fragment() {
        // Gives the first AceiteFragment among the screen's fragments, or null when there is none.
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof AceiteFragment) {
                return (AceiteFragment) f;
            }
        }
        return null;
    }
}
