/*
 * Tests where the splash sends the driver, based on the stored login and on what the server
 * answers. Each case calls preparar first: it clears the preferences, restarts the backend with a
 * data file, drops screens started earlier and, if asked, logs the data's driver in. Changing the
 * data before preparar changes what the device stored at login. Changing backend.getEstado() after
 * it models the server now answering otherwise. abrir then starts the launcher entry and returns
 * the intent of the screen the splash opened, leaving the splash in the field so the tests can
 * check it finished.
 */
package br.com.zentavio.taxi.taximachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.taxista.AtivacaoPendenteActivity;
import br.com.zentavio.taxi.taximachine.taxista.BoasVindasActivity;
import br.com.zentavio.taxi.taximachine.taxista.LoginTaxistaActivity;
import br.com.zentavio.taxi.taximachine.taxista.MainTaxistaActivity;
import br.com.zentavio.taxi.taximachine.taxista.PreferenciasCorridaActivity;
import br.com.zentavio.taxi.taximachine.testing.AppTest;
import br.com.zentavio.taxi.taximachine.util.ManagerUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTest {
    /**
     * Splash from the latest abrir; each call replaces it.
     */
    private SplashActivity splash;

    @Test
    public void motoristaAtivoChegaATelaPrincipalComDadosDoServidor() throws Exception {
        preparar(dados(), true);
        // Set only on the server after login, so 7.5 showing up in TaxiSetupObj proves the splash
        // fetched fresh data.
        taxista(backend.getEstado()).addProperty("saldoCreditos", 7.5);

        Intent main = abrir(false);
        assertTela(MainTaxistaActivity.class, main);
        assertTrue(main.getBooleanExtra("br.com.zentavio.taximachine.MainTaxistaActivity", false));
        assertTrue(splash.isFinishing());
        // Float comparison within 0.001.
        assertEquals(7.5f, TaxiSetupObj.carregar(ctx).getSaldoCreditos(), 0.001f);
    }

    @Test
    public void rotasConformeOCadastro() throws Exception {
        // not logged in: login, without the inactivated notice
        preparar(dados(), false);
        Intent i = abrir(false);
        assertTela(LoginTaxistaActivity.class, i);
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(i.getBooleanExtra("INTENT_EXIBIR_AVISO_CADASTRO_INATIVADO", true));

        // no name: logout (the server expires the session token), login
        preparar(dados(), true).setNome("");
        assertTela(LoginTaxistaActivity.class, abrir(false));
        // Polls, because the logout call reaches the server in the background.
        assertTrue(esperar(() -> backend.getEstado().get("sessionToken").isJsonNull()));
        assertFalse(TaxiSetupObj.carregar(ctx).getLogado());

        // missing basic permissions (checked before Android 10)
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            preparar(dados(), true);
            assertTela(LoginTaxistaActivity.class, abrir(false));
        } finally {
            // Put back to 35 even when an assert fails, so the later cases do not inherit 28.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }

        // forced reload, inactive on the server: login with the inactivated notice
        preparar(dados(), true);
        taxista(backend.getEstado()).addProperty("status", "I");
        // true sets INTENT_FORCAR_RECONTEXTUALIZAR_APP, making the splash take the server's "I"
        // over the stored status.
        i = abrir(true);
        assertTela(LoginTaxistaActivity.class, i);
        assertTrue(i.getBooleanExtra("INTENT_EXIBIR_AVISO_CADASTRO_INATIVADO", false));

        // pending registration: its screen, or login when the server forbids it
        JsonObject d = dados();
        // Set before preparar, so "AA" is the status the login stores on the device.
        taxista(d).addProperty("status", "AA");
        preparar(d, true);
        assertTela(AtivacaoPendenteActivity.class, abrir(false));
        // Same pending driver, but the registration data now forbids logging in while awaiting
        // activation.
        d.getAsJsonObject("dadosCadastro").addProperty("permitir_login_aguardando_ativacao", false);
        preparar(d, true);
        assertTela(LoginTaxistaActivity.class, abrir(false));

        // forced reload of an active driver now pending, no automatic notifications: status notice
        preparar(dados(), true);
        taxista(backend.getEstado()).addProperty("status", "R");
        taxista(backend.getEstado()).addProperty("permitirNotificacoesAutomaticas", false);
        i = abrir(true);
        assertTela(AtivacaoPendenteActivity.class, i);
        assertTrue(i.getBooleanExtra("INTENT_EXIBIR_AVISO_STATUS_ALTERADO", false));

        // pending driver activated meanwhile: welcome flag, or a stored automatic notification
        d = dados();
        taxista(d).addProperty("status", "AA");
        preparar(d, true);
        // The device still holds "AA" while the server now answers "A".
        taxista(backend.getEstado()).addProperty("status", "A");
        taxista(backend.getEstado()).addProperty("exibirBoasVindas", true);
        assertTela(BoasVindasActivity.class, abrir(false));
        assertTrue(splash.isFinishing());
        preparar(d, true);
        taxista(backend.getEstado()).addProperty("status", "A");
        // The notification needs an id, a title and a message.
        taxista(backend.getEstado()).add("notificacaoAutomatica",
                JsonParser.parseString("{\"id\":\"2\",\"titulo\":\"Nova tarifa\",\"mensagem\":\"x\"}"));
        i = abrir(false);
        assertTela(PreferenciasCorridaActivity.class, i);
        assertTrue(i.getBooleanExtra("CHAMADO_APOS_INTRODUCAO", false));
    }

    @Test
    public void erroDeConfiguracaoMostraAvisoEFecha() throws Exception {
        JsonObject d = dados();
        // A configuration error sent by the backend replacement.
        d.addProperty("erroConfiguracao", "Bandeira bloqueada.");
        preparar(d, true);

        // Null: the splash started no screen and only showed the dialog.
        assertNull(abrir(false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.erroAtualizarConfiguracoes), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait's result is ignored; the assert below does the check.
        esperar(() -> splash.isFinishing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void versaoNovaComSessaoAtivaRenovaOTokenUmaVez() throws Exception {
        TaxiSetupObj taxi = preparar(dados(), true);
        taxi.setIdentityLogin("carlos");
        // An older stored version plus a stored identity login make this start count as the first
        // after an update.
        taxi.salvarVersao(ctx, "A0.9");

        assertTela(MainTaxistaActivity.class, abrir(false));
        // Polls, because the token renewal runs in the background; the token value comes from the
        // backend replacement.
        assertTrue(esperar(() -> "sessao-renovada-1".equals(TaxiSetupObj.carregar(ctx).getSessionToken())));
        // The stored version is raised to the running one, so the next start is no longer an
        // update.
        assertEquals(ManagerUtil.getAppVersion(ctx), taxi.getVersao());
        // Same version again: no second renewal is expected.
        assertTela(MainTaxistaActivity.class, abrir(false));
        // a new version again, but the configuration forbids the renewal
        taxi.salvarVersao(ctx, "A0.9");
        backend.getEstado().getAsJsonObject("configuracao").addProperty("impedirRenovacaoAposAtualizacao", true);
        assertTela(MainTaxistaActivity.class, abrir(false));
        // Gives a renewal that should not happen 500 of waiting before counting.
        esperar(() -> false, 500);
        // Still one renewal in total across all three starts.
        assertEquals(1, backend.getEstado().get("renovacoesToken").getAsInt());
    }

    /** A fresh device and server with the data; logado: the data's driver logged in before. */
    private TaxiSetupObj preparar(JsonObject dados, boolean logado) throws IOException {
        pararServidor();
        // Same preferences file the app keeps its login data in.
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFS", 0).edit().clear().commit();
        iniciar(dados);
        // Empty body: the loop only consumes intents left over from earlier starts.
        while (shadowOf((Application) ctx).getNextStartedActivity() != null) {
            // drop the screens of an earlier run
        }
        return logado ? logar(dados) : null;
    }

    /** Starts the launcher entry and runs the splash until it opens a screen (returned) or shows a message. */
    private Intent abrir(boolean forcarRecarga) {
        Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // Confirms that the manifest's launcher entry is the splash.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        launcher.putExtra(SplashActivity.INTENT_FORCAR_RECONTEXTUALIZAR_APP, forcarRecarga);
        splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Advances three simulated seconds for the splash's timed steps.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(esperar(() -> shadowOf((Application) ctx).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null));
        // Consumes the intent so the next abrir sees only its own; null when only a dialog
        // appeared.
        return shadowOf((Application) ctx).getNextStartedActivity();
    }

    private static void assertTela(Class<?> tela, Intent intent) {
        assertEquals(tela.getName(), intent.getComponent().getClassName());
    }

    private static JsonObject taxista(JsonObject dados) {
        return dados.getAsJsonObject("taxista");
    }
}
