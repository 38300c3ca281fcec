/*
 * Runs DiagnosticoActivity end to end against the test backend that AppTest provides. The fifth
 * connection-test URL is pointed at a closed local port so exactly that entry fails. Backend
 * pushes are routed into a new PushService on the main thread. Phone-state and location
 * permissions, the network type and a GPS fix are faked. The test checks that the four-character
 * password gates the advance button, that the run shows seven connection lines plus push, device,
 * network and GPS fields, and that one report reaches the backend carrying the push code it sent.
 */
package br.com.zentavio.taxi.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.zentavio.taxi.taximachine.obj.shared.DiagnosticoManager;
import br.com.zentavio.taxi.taximachine.servico.PushService;
import br.com.zentavio.taxi.taximachine.testing.AppTest;
import br.com.zentavio.taxi.taximachine.util.ManagerUtil;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticoActivityTest extends AppTest {

    @Test
    public void senhaDoDiaDesbloqueiaERodadaMostraResultadoEEnviaRelatorio() throws Exception {
        JsonObject dados = dados();
        iniciar(dados);
        logar(dados);
        // The list is rewritten into shared preferences as one space-separated string, the form
        // that preference takes here.
        String[] urls = DiagnosticoManager.getUrlsTestesConexao(ctx);
        // Index 4 matches the fifth expected line below, "Externo: Falha (".
        urls[4] = "http://127.0.0.1:1/"; // nothing listens there: refused
        ctx.getSharedPreferences("SHARED_PREFS", 0).edit()
                .putString(DiagnosticoManager.PREF_URLS_TESTES_CONEXAO, String.join(" ", urls)).commit();
        // Each push the backend sends is posted to the main looper and delivered to a fresh
        // PushService, so the diagnostic sees its own push come back.
        backend.setPushSender(push -> new Handler(Looper.getMainLooper()).post(() -> Robolectric
                .buildService(PushService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x@fcm").setData(push).build())));
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // EVDO_B is what later shows as "Conexão: EVDO B" and "Intensidade do sinal: 3G".
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_EVDO_B);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        // 7.5 is expected back as "Precisão do GPS: 7.5".
        gps.setAccuracy(7.5f);
        gps.setTime(1);
        shadowOf(ctx.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);

        DiagnosticoActivity a = Robolectric.buildActivity(DiagnosticoActivity.class).setup().get();
        // Built from 42 and today's UTC day of month, so the expected password matches on any
        // date.
        String senha = DiagnosticoManager.gerarSenha(42, Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_MONTH));
        // Keeps the first three characters and forces a different fourth: "Z", or "Y" when the
        // password already ends in Z.
        digitar(a, senha.substring(0, 3) + (senha.endsWith("Z") ? "Y" : "Z"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtFalhaOtp).getVisibility());
        assertFalse(a.findViewById(R.id.btnAvancar).isEnabled());
        // Entering it in lower case must still unlock, so the comparison ignores case.
        digitar(a, senha.toLowerCase());
        assertEquals(View.GONE, a.findViewById(R.id.txtFalhaOtp).getVisibility());
        assertTrue(a.findViewById(R.id.btnAvancar).isEnabled());

        a.findViewById(R.id.btnAvancar).performClick();
        // Polls, because the run happens in the background.
        assertTrue(esperar(() -> a.findViewById(R.id.clDiagnostico).getVisibility() == View.VISIBLE));
        String[] linhas = {"google.com: Sucesso (", "uol.com: Sucesso (", "nytimes.com: Sucesso (", "Sistema: Sucesso (",
                "Externo: Falha (", "Interno (1): Sucesso (", "Interno (2): Sucesso ("};
        // The seven views txtTesteComunicacao1 to 7 are looked up by name; only the label prefix
        // up to "(" is compared, since the timing after it varies.
        for (int i = 0; i < 7; i++) {
            TextView t = a.findViewById(a.getResources().getIdentifier("txtTesteComunicacao" + (i + 1), "id", a.getPackageName()));
            assertEquals(View.VISIBLE, t.getVisibility());
            assertTrue(t.getText().toString(), t.getText().toString().startsWith(linhas[i]));
        }
        assertEquals("Websocket: Desconectado", texto(a, R.id.txtStatusWebsocket));
        // The push round trip must report a time in whole milliseconds.
        assertTrue(texto(a, R.id.txtStatusMensageria), texto(a, R.id.txtStatusMensageria).matches("Notificações push: Sucesso \\(\\d+ ms\\)"));
        assertEquals("Dispositivo: " + ManagerUtil.getDeviceName(), texto(a, R.id.txtModeloDispositivo));
        assertEquals("Rede: Dados móveis", texto(a, R.id.txtTipoRede));
        assertEquals("Intensidade do sinal: 3G", texto(a, R.id.txtIntensidadeRede));
        assertEquals("Conexão: EVDO B", texto(a, R.id.txtTipoConexao));
        assertEquals("Precisão do GPS: 7.5", texto(a, R.id.txtAcuraciaGps));

        // Waits for the whole run to end before reading what the backend received.
        assertTrue(esperar(() -> !DiagnosticoManager.isRunning()));
        JsonArray enviados = backend.getEstado().getAsJsonArray("diagnosticos");
        assertEquals(1, enviados.size());
        // The report arrives as a JSON string inside "diagnostico", so it is parsed a second time.
        JsonObject relatorio = JsonParser.parseString(enviados.get(0).getAsJsonObject().get("diagnostico").getAsString()).getAsJsonObject();
        assertEquals(7, relatorio.getAsJsonArray("testesConexao").size());
        JsonObject push = relatorio.getAsJsonObject("testePush");
        assertTrue(push.get("sucesso").getAsBoolean());
        // The code in the report must equal the first push the backend sent.
        assertEquals(backend.getEstado().getAsJsonArray("pushes").get(0).getAsString(), push.get("codigo").getAsString());
    }

    /**
     * Puts one character into each of the four digit fields, whose inner EditText has id
     * edtDigito; the password needs at least four characters.
     */
    private static void digitar(DiagnosticoActivity a, String senha) {
        int[] campos = {R.id.edtDigit1, R.id.edtDigit2, R.id.edtDigit3, R.id.edtDigit4};
        for (int i = 0; i < 4; i++) {
            ((EditText) a.findViewById(campos[i]).findViewById(R.id.edtDigito)).setText(senha.substring(i, i + 1));
        }
    }

    private static String texto(DiagnosticoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
