/*
 * Drives the referrals screen against the test backend: abrir seeds n referrals in pages of 10
 * next to the example's 2 rewards, logs in and opens the activity. Each test then scrolls the
 * NestedScrollView to its end to ask for the next page, and counts adapter items and laid-out
 * rows. One page shows 12 rows, and a page being fetched adds one loading row. Between scrolls the
 * tests edit the backend state inside synchronized (backend) to change what the next request
 * returns. titulos and rolarAteOFim read the fields a and rv, so abrir must run before them.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.testing.AppTest;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h240dp")
public class MinhasIndicacoesActivityTest extends AppTest {
    /**
     * Set by abrir; semIndicadosEFalha sets a itself and leaves rv untouched.
     */
    private MinhasIndicacoesActivity a;
    private RecyclerView rv;

    /** Server with n referrals (pages of 10) and the example's 2 rewards; the screen after page 1. */
    private void abrir(int n) throws Exception {
        JsonObject d = dados();
        // With 10 per page, 25 referrals come back as pages of 10, 10 and 5.
        d.addProperty("tamanhoPagina", 10);
        JsonArray indicados = new JsonArray();
        for (int i = 1; i <= n; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("nome", "Indicado " + i);
            o.addProperty("dataCadastro", "2024-02-03");
            indicados.add(o);
        }
        d.getAsJsonObject("indicacoes").add("indicados", indicados);
        iniciar(d);
        logar(d);
        a = Robolectric.buildActivity(MinhasIndicacoesActivity.class).setup().get();
        rv = a.findViewById(R.id.rvIndicacoes);
        // 12 is the 2 rewards plus the first 10 referrals; the child count must match too, so the
        // rows are laid out and not only held by the adapter.
        assertTrue(esperar(() -> rv.getAdapter().getItemCount() == 12 && rv.getChildCount() == 12));
    }

    private List<String> titulos() {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Rows without txtTitulo are skipped, so only titled rows are listed.
            TextView t = rv.getChildAt(i).findViewById(R.id.txtTitulo);
            if (t != null) {
                r.add(t.getText().toString());
            }
        }
        return r;
    }

    private void rolarAteOFim() {
        NestedScrollView nsv = a.findViewById(R.id.nestedScrollView);
        // A condition that never holds makes esperar a 100 ms pause, letting pending work settle
        // before scrolling.
        esperar(() -> false, 100);
        // Going to the top first makes the jump to the bottom a real position change even when the
        // view is already there, since scrollTo reports nothing for an unchanged position.
        nsv.scrollTo(0, 0);
        // Bottom offset is the content height minus the viewport height, the largest scroll the
        // view allows.
        nsv.scrollTo(0, nsv.getChildAt(0).getMeasuredHeight() - nsv.getMeasuredHeight());
        assertEquals(View.VISIBLE, nsv.getVisibility());
    }

    @Test
    public void totalDataEPaginasSemRepeticao() throws Exception {
        abrir(25);
        assertEquals("R$ 45,00", ((TextView) a.findViewById(R.id.txtValorTotal)).getText().toString());
        assertEquals("Contabilizamos seus ganhos a partir de 01/01/2024.",
                ((TextView) a.findViewById(R.id.txtAviso)).getText().toString());
        List<String> t = titulos();
        assertEquals("Indicação de Ana Souza", t.get(0));
        assertEquals("Indicado 10", t.get(11));

        rolarAteOFim();
        // 13 is the 12 rows plus the loading row of page 2.
        assertEquals(13, rv.getAdapter().getItemCount());
        // a second bottom reached while page 2 loads asks for nothing and skips no page; the
        // server now sends no rewards list
        synchronized (backend) {
            backend.getEstado().getAsJsonObject("indicacoes").remove("recompensas");
        }
        NestedScrollView nsv = a.findViewById(R.id.nestedScrollView);
        nsv.scrollTo(0, 0);
        nsv.scrollTo(0, nsv.getChildAt(0).getMeasuredHeight() - nsv.getMeasuredHeight());
        // 22 is 2 rewards plus 20 referrals: page 3 was not asked early, and the rewards already
        // shown stay although the server dropped them.
        assertTrue(esperar(() -> rv.getAdapter().getItemCount() == 22 && rv.getChildCount() == 22));
        rolarAteOFim();
        // 27 is 2 rewards plus all 25 referrals; the last page held 5.
        assertTrue(esperar(() -> rv.getAdapter().getItemCount() == 27 && rv.getChildCount() == 27));
        t = titulos();
        // 27 distinct titles show that no page was appended twice.
        assertEquals(27, new HashSet<>(t).size());
        assertEquals("Indicado 25", t.get(26));
    }

    @Test
    public void paginaVaziaEncerraAPaginacao() throws Exception {
        abrir(10);
        rolarAteOFim();
        View erro = a.findViewById(R.id.clMsgErro);
        // page 2 is asked (loading row), comes empty: the loading row goes and the list stays
        assertEquals(13, rv.getAdapter().getItemCount());
        // Back to 12: the empty page 2 added nothing.
        assertTrue(esperar(() -> rv.getAdapter().getItemCount() == 12));
        assertEquals(View.GONE, a.findViewById(R.id.txtSemIndicados).getVisibility());
        // a further request would now fail and show the error panel
        synchronized (backend) {
            // A null indicacoes makes the server fail any further referrals request.
            backend.getEstado().add("indicacoes", JsonNull.INSTANCE);
        }
        rolarAteOFim();
        esperar(() -> false, 500);
        // With the error panel still hidden and the count still 12, no page 3 was asked after the
        // empty page.
        assertEquals(View.GONE, erro.getVisibility());
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    @Test
    public void semIndicadosEFalha() throws Exception {
        JsonObject d = dados();
        d.getAsJsonObject("indicacoes").add("indicados", new JsonArray());
        d.getAsJsonObject("indicacoes").add("recompensas", new JsonArray());
        iniciar(d);
        logar(d);
        View sem = Robolectric.buildActivity(MinhasIndicacoesActivity.class).setup().get().findViewById(R.id.txtSemIndicados);
        // With neither referrals nor rewards, the empty-state text appears.
        assertTrue(esperar(() -> sem.getVisibility() == View.VISIBLE));

        synchronized (backend) {
            backend.getEstado().add("indicacoes", JsonNull.INSTANCE);
        }
        a = Robolectric.buildActivity(MinhasIndicacoesActivity.class).setup().get();
        View erro = a.findViewById(R.id.clMsgErro);
        assertTrue(esperar(() -> erro.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.nestedScrollView).getVisibility());
        esperar(() -> false, 100);
        int vezes = 0;
        // The shown-dialogs list also holds the first activity's dialogs; only alerts still
        // showing with that message count, and there must be exactly one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).startsWith("Erro no servidor")) {
                vezes++;
            }
        }
        assertEquals(1, vezes);
    }
}
