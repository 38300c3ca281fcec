/*
 * Tests for the credit statement screen, opened the way the main screen's credit button opens it,
 * for the current week. abrir starts the stub backend, logs in and stores the configuration before
 * building the screen. The screen loads its rows afterwards, so the tests wait and then compare
 * the list as one string of visible texts joined by "|". The first test adds entries around the
 * example statement and checks row reuse, paging at the end of the list, the add and withdraw
 * sheets, and the period picker. The second checks the header when the server reports no credit
 * and hides withdrawal.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.testing.AppTest;
import br.com.zentavio.taxi.taximachine.util.PeriodoView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExtratoActivityTest extends AppTest {

    /**
     * Nothing waits after setup: the rows arrive later, and callers wait for them.
     */
    private ExtratoActivity abrir(JsonObject dados) throws Exception {
        iniciar(dados);
        logar(dados);
        ConfiguracaoTaxistaSetupObj.atualizar(ctx, new Gson().fromJson(dados.get("configuracao"), ConfiguracaoTaxistaSetupObj.class));
        // as the main screen's credit button opens it
        Intent intent = new Intent(ctx, ExtratoActivity.class)
                .putExtra("EXTRATO_ACTIVITY_PERIODO", PeriodoView.FiltroPeriodo.ESTA_SEMANA.getSigla());
        return Robolectric.buildActivity(ExtratoActivity.class, intent).setup().get();
    }

    /** Visible texts, in view order. */
    public static String textos(View v) {
        // INVISIBLE and GONE views add nothing, and neither do any of their children.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Buttons are TextViews too, so "Adicionar" counts as one text. The children of a TextView
        // are never visited.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup adds nothing, because the loop
        // condition fails at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(textos(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The bottom sheet's list, once laid out. */
    private static RecyclerView lista(Dialog d) {
        // design_bottom_sheet is the container id of the Material bottom sheet. The list is
        // expected to be its first child.
        ViewGroup folha = d.findViewById(R.id.design_bottom_sheet);
        // Returns only after at least one row is laid out; the assertion fails the test otherwise.
        assertTrue(esperar(() -> ((RecyclerView) folha.getChildAt(0)).getChildCount() > 0));
        return (RecyclerView) folha.getChildAt(0);
    }

    /** Scrolls to the end as the driver would; the page this asks for (if any) arrives. */
    private static void rolar(ExtratoActivity act) {
        ((RecyclerView) act.findViewById(R.id.rvExtrato)).scrollBy(0, 5000);
        // A hidden progress bar means the page request has finished, or that none was made.
        assertTrue(esperar(() -> act.findViewById(R.id.pbLoading).getVisibility() == View.GONE));
    }

    @Test
    public void extratoDaSemanaMetodosPaginasEPeriodos() throws Exception {
        JsonObject dados = dados();
        // first a name without " - ": the rows reused after it show their order number again
        JsonArray extrato = JsonParser.parseString(
                "[{\"nome\":\"Taxa mensal\",\"valor\":-10.0,\"data_hora\":\"2024-05-15 10:00:00\"}]").getAsJsonArray();
        // The example entries follow the added first entry.
        extrato.addAll(dados.getAsJsonArray("extrato"));
        // The name of this entry has a " - ", and it goes at the very end of the server's list.
        extrato.add(JsonParser.parseString(
                "{\"nome\":\"Corrida - 985\",\"valor\":-1.5,\"data_hora\":\"2024-05-13 08:00:00\"}"));
        dados.add("extrato", extrato);
        ExtratoActivity act = abrir(dados);
        RecyclerView rv = act.findViewById(R.id.rvExtrato);
        // The result is not asserted here, but the comparison below fails if the rows never came.
        esperar(() -> textos(rv).contains("998"));
        // The first page holds two entries under the header. "Taxa mensal" has no " - " and shows
        // whole with no number, while "Corrida - 998" splits into a name and number 998. Negative
        // values keep their sign, as in R$ -10,00.
        assertEquals("Saldo atual|R$ 25,50|Saldo mínimo: R$ 5,00|Adicionar|Retirar|"
                + "Taxa mensal|15/05/2024 10:00|R$ -10,00|Corrida|998|15/05/2024 09:10|R$ -2,50|", textos(rv));
        // Loading the screen also stores the server's balance locally.
        assertEquals(25.5f, TaxiSetupObj.carregar(ctx).getSaldoCreditos(), 0f);

        // Child 0 is the header row, which holds the add and withdraw buttons.
        rv.getChildAt(0).findViewById(R.id.clAdicionar).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Each sheet lists the one method the example data offers.
        assertEquals("Recarga via Pix|Adicione créditos pagando um Pix.|", textos(lista(d)));
        d.dismiss();
        rv.getChildAt(0).findViewById(R.id.clRetirar).performClick();
        assertEquals("Saque via Pix|Transfira seu saldo para sua chave Pix.|", textos(lista(ShadowDialog.getLatestDialog())));
        ShadowDialog.getLatestDialog().dismiss();

        // pages of 2: at the end the second page appends, and the empty third ends the paging
        rolar(act);
        rolar(act);
        // The tail shows that the later pages were appended in server order, ending with the entry
        // added last.
        assertTrue(textos(rv), textos(rv).endsWith("R$ 30,00|Corrida|985|13/05/2024 08:00|R$ -1,50|"));
        // This scroll should start no request, so the bar is still gone when checked right away.
        rv.scrollBy(0, 5000);
        assertEquals(View.GONE, act.findViewById(R.id.pbLoading).getVisibility());

        act.findViewById(R.id.txtPeriodo).performClick();
        Dialog p = ShadowDialog.getLatestDialog();
        RecyclerView periodos = lista(p);
        assertEquals("Hoje|Esta semana|Este mês|", textos(periodos));
        // The period opened, "Esta semana", is the second row and the only one checked.
        assertEquals(View.GONE, periodos.getChildAt(0).findViewById(R.id.imgCheck).getVisibility());
        assertEquals(View.VISIBLE, periodos.getChildAt(1).findViewById(R.id.imgCheck).getVisibility());
        // Row 2 is "Este mês".
        periodos.getChildAt(2).performClick();
        assertFalse(p.isShowing());
        assertEquals("Este mês", ((TextView) act.findViewById(R.id.txtPeriodo)).getText().toString());
        // Choosing a period reloads the list from its first page, so the test waits for that
        // before scrolling.
        assertTrue(esperar(() -> act.findViewById(R.id.pbLoading).getVisibility() == View.GONE));
        rolar(act);
        rolar(act);
        // For the month the server also returns entry 990, which the week list lacked. It comes
        // before the entry added last.
        assertTrue(textos(rv), textos(rv).endsWith("R$ 30,00|Corrida|990|09/05/2024 12:00|R$ -2,00|Corrida|985|13/05/2024 08:00|R$ -1,50|"));
    }

    @Test
    public void cabecalhoSegueAvisoEMetodosDoServidor() throws Exception {
        JsonObject dados = dados();
        JsonObject saldo = dados.getAsJsonObject("saldo");
        // The warning code comes from the app's own constant, so the test follows it.
        saldo.addProperty("aviso_credito", TaxiSetupObj.AVISO_CREDITO_SEM_CREDITO);
        saldo.getAsJsonObject("metodos_recarga_saque").addProperty("exibir_saque", false);
        // With an empty statement the header is the only row, which the count of 1 shows.
        dados.add("extrato", new JsonArray());
        ExtratoActivity act = abrir(dados);
        RecyclerView rv = act.findViewById(R.id.rvExtrato);
        assertTrue(esperar(() -> rv.getChildCount() == 1));
        // This header has the no-credit title and an extra line about the minimum, and no
        // "Retirar" because exibir_saque is false.
        assertEquals("Saldo insuficiente|R$ 25,50|Seu saldo está abaixo do mínimo para receber corridas.|"
                + "Saldo mínimo: R$ 5,00|Adicionar|", textos(rv));
        // The balance figure turns red in this state.
        assertEquals(ContextCompat.getColor(ctx, R.color.red),
                ((TextView) rv.getChildAt(0).findViewById(R.id.txtCreditoAtualValue)).getCurrentTextColor());
    }
}
