/*
 * Drives a diagnostic run against the test backend that AppTest provides. Once a driver is logged
 * in, realizarDiagnostico starts seven reachability checks and has the server send a push that
 * carries a run code. The run completes when that push returns through registrarResultadoTeste or
 * when a 15-second timeout fires; the report is then posted and isRunning turns false.
 * iniciarRodada brings a run up to the point where the push has been requested, and
 * relatorioEnviado waits for the run to end and parses the single report the backend received.
 */
package br.com.zentavio.taxi.taximachine.obj.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.zentavio.taxi.taximachine.obj.entities.diagnostico.DiagnosticoObj;
import br.com.zentavio.taxi.taximachine.obj.entities.diagnostico.TesteConexaoObj;
import br.com.zentavio.taxi.taximachine.obj.entities.diagnostico.TestePushObj;
import br.com.zentavio.taxi.taximachine.testing.AppTest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticoManagerTest extends AppTest {
    /**
     * Filled by the completion callback, which may fire off the test thread, hence an atomic
     * reference.
     */
    private final AtomicReference<DiagnosticoObj> concluido = new AtomicReference<>();

    @Test
    public void senhaTemQuatroCaracteresDoIdVezesDia() throws Exception {
        // Three fixed inputs, each expected to yield a four-character code.
        assertEquals("AAAL", DiagnosticoManager.gerarSenha(7, 3));
        assertEquals("UFZ4", DiagnosticoManager.gerarSenha(100000, 31));
        assertEquals("1000", DiagnosticoManager.gerarSenha(36 * 36, 36));
        iniciar(dados());
        TaxiSetupObj taxi = TaxiSetupObj.carregar(ctx);
        taxi.setTaxistaID("abc");
        // After the loaded driver's id is set to the non-numeric "abc", obterSenha returns null.
        assertNull(DiagnosticoManager.obterSenha(ctx));
    }

    /** Seven reachability results alone, or a push with another run's code, don't complete the run. */
    @Test
    public void pushComCodigoDaRodadaCompletaOsOitoResultados() throws Exception {
        String codigo = iniciarRodada();
        // The run code begins with the logged-in driver's id, 42, followed by an underscore.
        assertTrue(codigo.startsWith("42_"));
        // The condition is never true, so this only waits 1.5 s, letting the seven reachability
        // checks finish first.
        esperar(() -> false, 1500);
        // A push with a code that differs from this run's code is ignored, so the run stays
        // incomplete.
        DiagnosticoManager.registrarResultadoTeste(null, new TestePushObj(true, "42_1"));
        assertNull(concluido.get());

        DiagnosticoManager.registrarResultadoTeste(null, new TestePushObj(true, codigo));
        assertTrue(esperar(() -> concluido.get() != null));
        assertEquals(7, concluido.get().getTestesConexao().length);
        for (TesteConexaoObj t : concluido.get().getTestesConexao()) {
            assertTrue(t.getUrl(), t.isSucesso());
        }
        assertTrue(concluido.get().getTestePush().isSucesso());
        // The report sent to the server carries the same code that the push used.
        assertEquals(codigo, relatorioEnviado().getAsJsonObject("testePush").get("codigo").getAsString());
    }

    @Test
    public void semPushEm15sRegistraFalha() throws Exception {
        String codigo = iniciarRodada();
        esperar(() -> false, 1500);
        // 14999 ms of looper time is not enough; the final millisecond reaches the 15 s timeout
        // and completes the run as a failure.
        ShadowLooper.idleMainLooper(14999, TimeUnit.MILLISECONDS);
        assertNull(concluido.get());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        // the real push, late, while the report is being sent: the run is not completed again
        DiagnosticoManager.registrarResultadoTeste(null, new TestePushObj(true, codigo));
        assertFalse(concluido.get().getTestePush().isSucesso());
        JsonObject push = relatorioEnviado().getAsJsonObject("testePush");
        assertFalse(push.get("sucesso").getAsBoolean());
        assertEquals(codigo, push.get("codigo").getAsString());
        // The timeout is recorded in msgErro, with the run's code still in place.
        assertTrue(push.get("msgErro").getAsString().startsWith("Timeout"));
    }

    /** Server out of reach: every test and the push request fail at once, and the run ends. */
    @Test
    public void servidorForaDoArFalhaSemEsperarOTimeout() throws Exception {
        iniciar(dados());
        // Without a logged-in driver the run is refused.
        assertFalse(DiagnosticoManager.realizarDiagnostico(ctx));
        logar(dados());
        // Loopback port 1 refuses connections at once, so every request fails without waiting for
        // the timeout.
        apontarServidor(ctx, "http://127.0.0.1:1/");
        assertTrue(DiagnosticoManager.realizarDiagnostico(ctx));
        // Registered after the start, as in iniciarRodada; the result still reaches it because
        // completion comes later.
        DiagnosticoManager.setOnCompleteCallback(concluido::set);
        assertTrue(esperar(() -> concluido.get() != null));
        assertFalse(concluido.get().getTestePush().isSucesso());
        for (TesteConexaoObj t : concluido.get().getTestesConexao()) {
            assertFalse(t.isSucesso());
        }
        assertTrue(esperar(() -> !DiagnosticoManager.isRunning()));
    }

    private String iniciarRodada() throws Exception {
        JsonObject dados = dados();
        iniciar(dados);
        logar(dados);
        assertTrue(DiagnosticoManager.realizarDiagnostico(ctx));
        DiagnosticoManager.setOnCompleteCallback(concluido::set);
        // A second call while a run is in progress returns false.
        assertFalse(DiagnosticoManager.realizarDiagnostico(ctx));
        // The backend records each push it is asked to send under "pushes"; the first entry holds
        // this run's code.
        assertTrue(esperar(() -> backend.getEstado().has("pushes")));
        return backend.getEstado().getAsJsonArray("pushes").get(0).getAsString();
    }

    private JsonObject relatorioEnviado() {
        assertTrue(esperar(() -> !DiagnosticoManager.isRunning()));
        JsonArray enviados = backend.getEstado().getAsJsonArray("diagnosticos");
        // Exactly one report must have been sent, even in the late-push case.
        assertEquals(1, enviados.size());
        // The report travels as a JSON string inside the "diagnostico" field, so it is parsed a
        // second time.
        return JsonParser.parseString(enviados.get(0).getAsJsonObject().get("diagnostico").getAsString()).getAsJsonObject();
    }
}
