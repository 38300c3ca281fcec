/*
 * Binds the app's list adapters by hand inside a bare AppCompatActivity and checks the texts,
 * colours, icons and click listeners each row gets. fileira creates and binds a holder the way a
 * RecyclerView would and puts its row on screen. reusar binds that same holder to another
 * position, so a test can check that binding undoes what the previous item set. holders links each
 * shown row to its holder, so reusar works only on rows made by fileira. Row texts are compared as
 * the single string textos from ExtratoActivityTest builds.
 */
package br.com.zentavio.taxi.taximachine.taxista.adapters;

import static br.com.zentavio.taxi.taximachine.taxista.ExtratoActivityTest.textos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.customviews.StepProgressBar;
import br.com.zentavio.taxi.taximachine.obj.EnderecoRota;
import br.com.zentavio.taxi.taximachine.obj.json.HistoricoNotificacoesObj;
import br.com.zentavio.taxi.taximachine.obj.telas.DesafioObj;
import br.com.zentavio.taxi.taximachine.testing.AppTest;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ComponentesTest extends AppTest {
    private AppCompatActivity act;
    private LinearLayout raiz;
    /**
     * Filled by fileira; JUnit makes a new instance per test, so rows never carry over between
     * tests.
     */
    private final Map<View, RecyclerView.ViewHolder> holders = new HashMap<>();

    @Before
    public void abrir() {
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A vertical container set as the content view gives each row a real parent and a layout
        // pass.
        raiz = new LinearLayout(act);
        raiz.setOrientation(LinearLayout.VERTICAL);
        act.setContentView(raiz);
    }

    /** Row pos as the RecyclerView would create and bind it, shown on the screen. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private View fileira(RecyclerView.Adapter a, int pos) {
        // Every row is created with view type 0, whatever its position.
        RecyclerView.ViewHolder h = a.createViewHolder(raiz, 0);
        a.bindViewHolder(h, pos);
        // The row is attached before idling, so work it queued runs while it is on screen.
        raiz.addView(h.itemView);
        ShadowLooper.idleMainLooper();
        holders.put(h.itemView, h);
        return h.itemView;
    }

    /** The row v bound again to pos, as the RecyclerView reuses a row while scrolling. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private View reusar(RecyclerView.Adapter a, View v, int pos) {
        a.bindViewHolder(holders.get(v), pos);
        ShadowLooper.idleMainLooper();
        return v;
    }

    private static DesafioObj desafio(int id, String status, boolean manual, int feitas) {
        // Gson's lenient parsing accepts the single quotes and bare keys; the goal is always 10
        // rides, and feitas is the rides done, so 3 gives 3/10.
        return new Gson().fromJson(String.format("{id:%d,nome:'D%d',descricao:'Faça 10 corridas',status:'%s',"
                + "desafioManual:%b,qtdSolicitacoesObjetivo:10,qtdSolicitacoesRealizadas:%d,"
                + "dataInicio:'2024-05-01',dataFim:'2024-05-31'}", id, id, status, manual, feitas), DesafioObj.class);
    }

    private int cor(int res) {
        return ContextCompat.getColor(act, res);
    }

    @Test
    public void desafios() {
        List<Integer> abertos = new ArrayList<>();
        DesafioAdapter a = new DesafioAdapter(act, new ArrayList<>(Arrays.asList(
                desafio(7, "A", false, 3), desafio(8, "F", true, 10))), abertos::add);
        View ativo = fileira(a, 0);
        // The dates 2024-05-01 and 2024-05-31 are shown month first, and 3 of 10 rides read 3/10.
        assertEquals("D7|Em andamento|Faça 10 corridas|05/01/2024 - 05/31/2024|3/10|", textos(ativo));
        // A finished manual challenge shows the reward line in place of the count.
        assertEquals("D8|Concluído|Faça 10 corridas|05/01/2024 - 05/31/2024|Recompensa recebida|", textos(fileira(a, 1)));
        ativo.performClick();
        // A tap passes the row's challenge id, 7, to the listener.
        assertEquals(Arrays.asList(7), abertos);
    }

    @Test
    public void ordemDosStatusDesafio() {
        // status, tag, tag tint, tag text colour, bar status (-1: hidden), bar text, opens on tap
        Object[][] casos = {
                {"A", "Em andamento", R.color.primary6, R.color.white, 1, "3/10", true},
                {"AR", "Em análise", R.color.warning6, R.color.neutral8, 2, "Seus dados estão em processamento.", false},
                {"RR", "Reprovado", R.color.destructive6, R.color.white, 3, "Entre em contato com o suporte.", false},
                {"F", "Concluído", R.color.success6, R.color.white, 1, "Concluído", true},
                {"P", "Programado", null, null, -1, null, true},
                {"D", "Disponível", null, null, -1, null, true},
                {"X", "", null, null, 0, "3/10", true}};
        List<DesafioObj> desafios = new ArrayList<>();
        for (Object[] c : casos) {
            // Rides done are 3 where the expected bar text is 3/10 and 10 otherwise, so F shows
            // Concluído with a full count.
            desafios.add(desafio(1, (String) c[0], false, "3/10".equals(c[5]) ? 3 : 10));
        }
        // one row, reused for each status in turn
        DesafioAdapter a = new DesafioAdapter(act, new ArrayList<>(desafios), id -> { });
        // Each loop step rebinds this row to the next status; P, coming after F, passes only if
        // binding clears the tint and bar that F set.
        View v = fileira(a, 0);
        for (int i = 0; i < casos.length; i++) {
            Object[] c = casos[i];
            reusar(a, v, i);
            TextView tag = v.findViewById(R.id.txtStatus);
            StepProgressBar barra = v.findViewById(R.id.stepProgressBar);
            assertEquals(c[1], tag.getText().toString());
            // Where no tint is expected, the bind must have removed the earlier one.
            if (c[2] == null) assertNull(tag.getBackgroundTintList());
            else assertEquals(cor((Integer) c[2]), tag.getBackgroundTintList().getDefaultColor());
            if (c[3] != null) assertEquals(cor((Integer) c[3]), tag.getCurrentTextColor());
            // The status is the assertion message, naming the failing case.
            assertEquals((String) c[0], (int) c[4] < 0 ? View.GONE : View.VISIBLE, barra.getVisibility());
            if ((int) c[4] >= 0) {
                assertEquals((String) c[0], c[4], barra.getStatus());
                assertEquals((String) c[0], c[5], ((TextView) barra.findViewById(R.id.txtProgresso)).getText().toString());
            }
            // AR and RR rows take no taps, and F, bound after RR, must set the listener again.
            assertEquals((String) c[0], c[6], v.hasOnClickListeners());
        }
    }

    private static EnderecoRota ponto(int tipo, String endereco) {
        EnderecoRota e = new EnderecoRota();
        e.setTipo(tipo);
        e.setEndereco(endereco);
        return e;
    }

    private static int icone(View v) {
        // Identifies the icon by the drawable resource it was made from.
        return shadowOf(((ImageView) v.findViewById(R.id.imgIcone)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rota() {
        // a passenger ride as the offer panel lists it: pickup, the stops summary and the destination
        RotaAdapter a = new RotaAdapter(act, R.layout.list_rota_row, true, 2, new ArrayList<>(Arrays.asList(
                ponto(EnderecoRota.ENDERECO_PARTIDA, "Rua A - Centro"), ponto(EnderecoRota.ENDERECO_PARADA, ""),
                ponto(EnderecoRota.ENDERECO_DESTINO, "Av B - Cambuí"))), null, 1.3, 4.2, 12, "P", false);
        // The distances 1.3 and 4.2 are shown with a decimal comma, and the 12 minutes appear as
        // the total on the last destination.
        View partida = fileira(a, 0), paradas = fileira(a, 1), destino = fileira(a, 2);
        assertEquals("Embarque|- (1,3 km)|Rua A - Centro|", textos(partida));
        assertEquals("2 destinos||", textos(paradas));
        assertEquals("Último destino - (4,2 km)|12 min no total|Av B - Cambuí|", textos(destino));
        assertEquals(R.drawable.ic_person_theme, icone(partida));
        assertEquals(R.drawable.ic_pin_theme, icone(paradas));
        assertEquals(R.drawable.ic_destination_solid_theme, icone(destino));
        // the dotted line is drawn down to the next point, not below the last
        assertEquals(true, ((LinearLayout) partida.findViewById(R.id.layDotted)).getChildCount() >= 5);
        assertEquals(View.INVISIBLE, destino.findViewById(R.id.layDotted).getVisibility());

        // a company's delivery returning to the start, without distance or stops: the stops summary
        // is hidden, and its row reused for the destination shows again
        a = new RotaAdapter(act, R.layout.list_rota_row_detalhes_corrida, false, 0, new ArrayList<>(Arrays.asList(
                ponto(EnderecoRota.ENDERECO_PARTIDA, "Rua A"), ponto(EnderecoRota.ENDERECO_PARADA, ""),
                ponto(EnderecoRota.ENDERECO_DESTINO, "Rua A"))), "Padaria X", 0, 0, 12, "E", true);
        // The company name takes the place of the pickup label, and no distance is shown.
        assertEquals("Padaria X|Rua A|", textos(fileira(a, 0)));
        View resumo = fileira(a, 1);
        // The stops summary shows no text in this case.
        assertEquals("", textos(resumo));
        // Reused for the destination, which equals the start, the row reads Retorno with the total
        // time and is shown again.
        assertEquals("Retorno|- 12 min no total|Rua A|", textos(reusar(a, resumo, 2)));
    }

    @Test
    public void notificacoes() throws Exception {
        JsonArray lista = dados().getAsJsonArray("notificacoes");
        // With the first notification's title emptied, its row shows only the date and the
        // message.
        lista.get(0).getAsJsonObject().addProperty("titulo", "");
        NotificacaoAdapter a = new NotificacaoAdapter(act,
                new Gson().fromJson(lista, HistoricoNotificacoesObj.NotificacaoObj[].class), 2);
        View[] v = {fileira(a, 0), fileira(a, 1), fileira(a, 2)};
        // id 1 is not above the last seen (2); the automatic id 2 is unseen by its own flag; id 3 is above
        assertEquals("1 de maio de 2024|Seu cadastro foi aprovado.|", textos(v[0]));
        assertEquals("10 de maio de 2024|Novo|Nova tarifa|A tarifa de bandeira 2 mudou.|", textos(v[1]));
        assertEquals("14 de maio de 2024|Novo|Manutenção|O sistema ficará fora do ar domingo às 3h.|", textos(v[2]));
        assertEquals(View.VISIBLE, v[1].findViewById(R.id.viewIndicator).getVisibility());
        assertEquals(View.GONE, v[2].findViewById(R.id.viewIndicator).getVisibility());
    }
}
