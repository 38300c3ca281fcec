/*
 * Checks the notifications screen against the test backend: its rows and their "new" marks, the
 * ids it stores, what it reports to the server, where back leads, and the messages for an empty
 * list and for a failed request. abrir logs in, allows automatic notifications and stores 1 as the
 * last viewed id before launching the activity, so that only the first two rows show the new mark.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.testing.AppTest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CentralNotificacoesActivityTest extends AppTest {

    private CentralNotificacoesActivity abrir(JsonObject d) throws Exception {
        iniciar(d);
        TaxiSetupObj t = logar(d);
        t.setPermitirNotificacoesAutomaticas(true);
        t.salvar(ctx);
        t.salvarIdUltimaNotificacaoVisualizada(ctx, 1);
        return Robolectric.buildActivity(CentralNotificacoesActivity.class).setup().get();
    }

    /**
     * Finds the notification by id in the backend state, under the lock the server thread also
     * takes, and returns its "visto" flag; an unknown id gives false.
     */
    private boolean vistaNoServidor(int id) {
        synchronized (backend) {
            for (JsonElement n : backend.getEstado().getAsJsonArray("notificacoes")) {
                if (n.getAsJsonObject().get("id").getAsInt() == id) {
                    return n.getAsJsonObject().get("visto").getAsBoolean();
                }
            }
        }
        return false;
    }

    @Test
    public void listaMarcaNovasGuardaUltimaEReportaAutomatica() throws Exception {
        CentralNotificacoesActivity a = abrir(dados());
        RecyclerView rv = a.findViewById(R.id.rvNotificacoes);
        // Notification 2 being marked as seen on the server shows the screen reported it
        // automatically.
        assertTrue(esperar(() -> rv.getAdapter() != null && vistaNoServidor(2)));
        // The result is ignored; this only gives the RecyclerView time to lay out its three rows.
        esperar(() -> rv.getChildCount() == 3);
        String[] titulos = {"Manutenção", "Nova tarifa", "Bem-vindo"};
        int[] novo = {View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 3; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(titulos[i], ((TextView) row.findViewById(R.id.txtTitulo)).getText().toString());
            assertEquals(novo[i], row.findViewById(R.id.txtNovo).getVisibility());
        }
        // Both the last viewed id and the last known id are stored as 3, the highest id in the
        // list.
        assertEquals(3, ctx.getSharedPreferences("SHARED_PREFS", 0).getInt("TaxiSetupObj_idUltimaNotificacaoVisualizada", 0));
        assertEquals(3, ctx.getSharedPreferences("SHARED_PREFS", 0).getInt("TaxiSetupObj_idUltimaNotificacao", 0));

        // As the task root, the back button starts the main screen with FLAG_ACTIVITY_CLEAR_TASK
        // rather than simply finishing.
        shadowOf(a).setIsTaskRoot(true);
        a.findViewById(R.id.btnBackHeader).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainTaxistaActivity.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void listaVaziaEFalhaMostramSuasMensagens() throws Exception {
        JsonObject d = dados();
        // An empty list from the server shows the no-notifications text in the error view.
        d.add("notificacoes", new JsonArray());
        TextView msg = abrir(d).findViewById(R.id.txtMsgErro);
        assertTrue(esperar(() -> msg.getVisibility() == View.VISIBLE));
        assertEquals(ctx.getString(R.string.sem_notificacoes), msg.getText().toString());

        // A second activity is launched after the address change, so its request goes to the
        // refusing port and shows the load-error text instead.
        apontarServidor(ctx, "http://127.0.0.1:1/");
        TextView erro = Robolectric.buildActivity(CentralNotificacoesActivity.class).setup().get().findViewById(R.id.txtMsgErro);
        assertTrue(esperar(() -> erro.getVisibility() == View.VISIBLE));
        assertEquals(ctx.getString(R.string.msg_erro_notificacoes), erro.getText().toString());
    }
}
