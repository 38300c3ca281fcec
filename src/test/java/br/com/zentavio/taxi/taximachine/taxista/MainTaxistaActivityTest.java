/*
 * Tests of what the main screen does when it opens or resumes. They cover an active ride on the
 * server, a cancelled ride, the credit and CNH banners, the registration sheets, the authorization
 * redirect with the back key, and the update and logout extras. Each test starts from the example
 * data without offers, sets the server state or configuration, opens the screen with abrir and
 * checks the results with ate. ate is needed because the screen acts after server replies and
 * delayed posts.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.TelaNovidadeActivity;
import br.com.zentavio.taxi.taximachine.cadastro.CadastroEtapaDadosBancariosActivity;
import br.com.zentavio.taxi.taximachine.cadastro.CadastroEtapaFotoDocumentosActivity;
import br.com.zentavio.taxi.taximachine.cadastro.CadastroEtapaVeiculoActivity;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.zentavio.taxi.taximachine.util.Util;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainTaxistaActivityTest extends MainBase {

    /**
     * A minimal active ride: ID 900 and a statusSolicitacao holding the given status letter, "E"
     * or "C" in these tests.
     */
    private static JsonObject corrida(String status) {
        JsonObject c = new JsonObject();
        c.addProperty("id", "900");
        JsonObject s = new JsonObject();
        s.addProperty("status", status);
        c.add("statusSolicitacao", s);
        return c;
    }

    /** Driver in a ride (OCUPADO) standing third in the "Rodoviária" queue. */
    private void emCorridaNaFila(JsonObject d) throws Exception {
        // The busy status and the queue are stored locally before the screen opens, as after a
        // ride taken in a queue.
        preparar(d).setStatus(StatusTaxiEnum.OCUPADO);
        TaxiSetupObj.carregar(ctx).salvar(ctx);
        UltimaPosicaoSetupObj u = UltimaPosicaoSetupObj.carregar(ctx);
        u.setPontoApoio("Rodoviária");
        // The position is stored as the string "3" and shown as "3º".
        u.setPosicaoFilaPA("3");
        u.salvar(ctx);
    }

    @Test
    public void abreESegueACorridaEmAndamento() throws Exception {
        JsonObject d = dadosSemOfertas();
        d.add("corridaAtiva", corrida("E"));
        emCorridaNaFila(d);
        MainTaxistaActivity a = abrir().get();
        // Opening also starts the news screen, taken here before the ride screen is awaited.
        assertNotNull(aberta(TelaNovidadeActivity.class));
        assertTrue(ate(() -> aberta(DetalhesCorridaActivity.class) != null));
        assertEquals(StatusTaxiEnum.OCUPADO, TaxiSetupObj.carregar(ctx).getStatus());
        assertTrue(((CompoundButton) a.findViewById(R.id.tbStatusTaxi)).isChecked());
        // The support-point panel stays hidden while the taxi is busy.
        assertEquals(View.GONE, a.findViewById(R.id.incPontoApoio).getVisibility());
    }

    @Test
    public void corridaCanceladaLiberaOTaxiComOMotivoEMostraAFila() throws Exception {
        JsonObject d = dadosSemOfertas();
        JsonObject c = corrida("C");
        // The key is spelled as the server JSON spells it.
        c.addProperty("reponsavelCancelamento", "Passageiro");
        c.addProperty("motivoCancelamento", "Desistiu");
        d.add("corridaAtiva", c);
        // The server starts with the taxi status "O"; the cancellation should turn it into "L".
        d.addProperty("statusTaxi", "O");
        emCorridaNaFila(d);
        MainTaxistaActivity a = abrir().get();
        // The message is built from who cancelled and why.
        assertTrue(ate(() -> mensagem().equals("Corrida cancelada por Passageiro. Motivo: Desistiu")));
        assertTrue(ate(() -> a.findViewById(R.id.incPontoApoio).getVisibility() == View.VISIBLE));
        assertEquals("Rodoviária", texto(a, R.id.txtPontoApoioNome));
        assertEquals("3º", texto(a, R.id.txtPontoApoioFila));
        assertEquals(StatusTaxiEnum.LIVRE, TaxiSetupObj.carregar(ctx).getStatus());
        assertEquals("L", servidor("statusTaxi"));

        // a penalty replaces the queue; once it and the queue are gone, so is its banner
        UltimaPosicaoSetupObj u = UltimaPosicaoSetupObj.carregar(ctx);
        u.setTextoPunicao("Suspenso até 10h");
        // Called directly with the stored object, with no server round trip.
        a.processarPontoApoio(u);
        assertEquals(View.VISIBLE, a.findViewById(R.id.incSuspenso).getVisibility());
        u.setTextoPunicao("");
        u.setPontoApoio("");
        // Only when both the penalty text and the support point are empty does the banner go.
        a.processarPontoApoio(u);
        assertEquals(View.GONE, a.findViewById(R.id.incSuspenso).getVisibility());
    }

    /** Expired CNH, then no credit, then credit running low: one banner, in that order. */
    @Test
    public void avisoDeCreditoECnhPorPrioridade() throws Exception {
        JsonObject d = dadosSemOfertas();
        // With both the credit warning and the CNH status set, the CNH banner is the one shown.
        taxista(d).addProperty("avisoCredito", "sem_credito");
        taxista(d).addProperty("statusVencimentoCNH", "T");
        taxista(d).addProperty("status", "I");
        // Allows changes to registration through the app, so the action button can appear once the
        // driver is active.
        d.getAsJsonObject("configuracao").addProperty("permite_alterar_cadastro_pelo_app", true);
        preparar(d);
        ActivityController<MainTaxistaActivity> c = abrir();
        MainTaxistaActivity a = c.get();
        View acao = a.findViewById(R.id.btnAvisoAcao);
        assertTrue(ate(() -> texto(a, R.id.txtAvisoChamada).equals("CNH vencida")));
        // Neither the CNH nor the no-credit banner can be closed; only the low-credit one has a
        // close button.
        assertEquals(View.GONE, a.findViewById(R.id.layBtnFechar).getVisibility());
        // an inactive driver gets no registration button; once active again, he does
        assertEquals(View.GONE, acao.getVisibility());
        mudarServidor("status", "A", c);
        assertTrue(ate(() -> acao.getVisibility() == View.VISIBLE));
        acao.performClick();
        // The CNH action opens the document-photo step.
        assertNotNull(aberta(CadastroEtapaFotoDocumentosActivity.class));

        mudarServidor("statusVencimentoCNH", "V", c);
        assertTrue(ate(() -> texto(a, R.id.txtAvisoChamada).equals("Saldo insuficiente")));
        assertEquals(View.GONE, a.findViewById(R.id.layBtnFechar).getVisibility());
        acao.performClick();
        // The no-credit action opens the statement with the period extra "S".
        assertEquals("S", aberta(ExtratoActivity.class).getStringExtra("EXTRATO_ACTIVITY_PERIODO"));

        mudarServidor("avisoCredito", "acionar_recarga", c);
        assertTrue(ate(() -> texto(a, R.id.txtAvisoChamada).equals("Saldo acabando")));
        a.findViewById(R.id.btnFechar).performClick();
        // Closing hides the whole credit banner area.
        assertEquals(View.GONE, a.findViewById(R.id.layAvisoCreditos).getVisibility());
    }

    /** Pending registration data comes before bank data; optional bank data is asked once. */
    @Test
    public void folhasDeCadastroEDadosBancarios() throws Exception {
        JsonObject d = dadosSemOfertas();
        JsonObject cfg = d.getAsJsonObject("configuracao");
        // Vehicle, bank data and documents are all required at first. Each step below drops one
        // requirement and resumes, to show which sheet comes next.
        cfg.addProperty("exigirVeiculoProprio", true);
        cfg.addProperty("exigirDadosBancarios", true);
        cfg.addProperty("exigirDocumentosPagamentoAutomatico", true);
        preparar(d);
        ActivityController<MainTaxistaActivity> c = abrir();
        String completar = ctx.getString(R.string.completar_cadastro);
        String atualizar = ctx.getString(R.string.atualizar_cadastro);
        // The vehicle step is offered first, under the "complete registration" text.
        assertTrue(ate(() -> naFolha(completar) != null));
        naFolha(completar).performClick();
        assertNotNull(aberta(CadastroEtapaVeiculoActivity.class));
        // While the sheet is pending, the server's taxi status becomes "O".
        assertTrue(ate(() -> "O".equals(servidor("statusTaxi"))));

        cfg.addProperty("exigirVeiculoProprio", false);
        configurar(cfg);
        retomar(c);
        assertTrue(ate(() -> naFolha(atualizar) != null));
        // Required bank data is shown in a sheet with no close button.
        assertNull(naFolha("Fechar"));
        naFolha(atualizar).performClick();
        assertNotNull(aberta(CadastroEtapaDadosBancariosActivity.class));

        cfg.addProperty("exigirDadosBancarios", false);
        configurar(cfg);
        retomar(c);
        // Documents come next, again with the "complete registration" text.
        assertTrue(ate(() -> naFolha(completar) != null));
        naFolha(completar).performClick();
        assertNotNull(aberta(CadastroEtapaFotoDocumentosActivity.class));

        cfg.addProperty("exigirDocumentosPagamentoAutomatico", false);
        // Only optional bank data is left, so the sheet can be closed.
        cfg.addProperty("solicitarDadosBancarios", true);
        configurar(cfg);
        retomar(c);
        assertTrue(ate(() -> naFolha("Fechar") != null));
        naFolha("Fechar").performClick();
        retomar(c);
        // The clock moves 200 ms so a delayed sheet would have shown. Once closed, the optional
        // sheet stays away on the next resume.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(dialogo().isShowing());
    }

    @Test
    public void autorizacaoAbreUmaVezEVoltarVaiParaAHome() throws Exception {
        preparar(dadosSemOfertas());
        // The redirect flag is set before the screen opens.
        MainTaxistaActivity.setRedirectAutorizacao(ctx, true);
        ActivityController<MainTaxistaActivity> c = abrir();
        assertNotNull(aberta(AutorizacaoActivity.class));
        retomar(c);
        // The second resume does not open the authorization screen again.
        assertNull(aberta(AutorizacaoActivity.class));
        // Back, as a key down followed by a key up, sends the home intent and does not finish the
        // screen.
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(aberta(Intent.ACTION_MAIN).hasCategory(Intent.CATEGORY_HOME));
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void extrasDeAtualizacaoELogout() throws Exception {
        JsonObject d = dadosSemOfertas();
        preparar(d);
        MainTaxistaActivity a = abrir(MainTaxistaActivity.INTENT_ATUALIZACAO_APP).get();
        // The update extra shows its message as soon as the screen opens.
        assertEquals(ctx.getString(R.string.nova_atualizacao_disponivel_descricao), mensagem());
        // Meanwhile the server's taxi status is set to "O".
        assertTrue(ate(() -> "O".equals(servidor("statusTaxi"))));
        alerta().dismiss();
        // Dismissing the update message finishes the screen.
        assertTrue(esperar(a::isFinishing));

        // Each logout case below clears the login, so the driver logs in again first.
        logar(d);
        MainTaxistaActivity b = abrir(Util.LOGOUT_POR_INATIVIDADE).get();
        assertEquals(ctx.getString(R.string.aviso_logout_inatividade), mensagem());
        // The login is cleared before the message is dismissed.
        assertFalse(TaxiSetupObj.carregar(ctx).getLogado());
        alerta().dismiss();
        assertTrue(esperar(() -> aberta(LoginTaxistaActivity.class) != null));
        assertTrue(b.isFinishing());

        logar(d);
        // This extra shows no message: the login screen opens and the main screen finishes at
        // once.
        MainTaxistaActivity e = abrir("br.com.zentavio.taxi.taximachine.CALL_LOGOUT").get();
        assertNotNull(aberta(LoginTaxistaActivity.class));
        assertTrue(e.isFinishing());
        assertFalse(TaxiSetupObj.carregar(ctx).getLogado());
    }
}
