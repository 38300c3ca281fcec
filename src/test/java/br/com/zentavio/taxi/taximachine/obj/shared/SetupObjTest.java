/*
 * Checks what each persisted settings object keeps across a simulated restart, and what logout
 * clears. Each test writes through setters and salvar or a static update, calls limparSingletons
 * to drop the cached instances, then reloads with carregar and compares. Some tests also go
 * through the test backend after iniciar and logar. Firebase is reset and initialised again on the
 * application context before every test.
 */
package br.com.zentavio.taxi.taximachine.obj.shared;

import static org.junit.Assert.*;

import br.com.zentavio.taxi.taximachine.obj.enumerator.*;
import br.com.zentavio.taxi.taximachine.obj.json.ObterCorridaAtivaTaxistaObj.CorridaAtivaJson;
import br.com.zentavio.taxi.taximachine.obj.telas.CadTaxiObj;
import br.com.zentavio.taxi.taximachine.testing.*;

import com.google.firebase.FirebaseApp;
import com.google.gson.*;

import java.io.File;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Each limparSingletons() is a restart: cached settings dropped, SharedPreferences kept. */
@RunWith(RobolectricTestRunner.class)
public class SetupObjTest extends AppTest {

    @Before
    public void antes() {
        ctx = RuntimeEnvironment.getApplication();
        FirebaseReset.reset();
        FirebaseApp.initializeApp(ctx);
    }

    /**
     * Lets JSON be written inline with single quotes by turning every apostrophe into a double
     * quote; an apostrophe inside a value would be turned too.
     */
    private static <T> T json(String s, Class<T> c) {
        return new Gson().fromJson(s.replace('\'', '"'), c);
    }

    /** A stored login survives a restart; logout clears it on the device and ends the session on the server. */
    @Test
    public void loginVoltaAposReinicioELogoutLimpa() throws Exception {
        JsonObject d = dados();
        iniciar(d);
        logar(d);
        limparSingletons();
        TaxiSetupObj t = TaxiSetupObj.carregar(ctx);
        assertTrue(t.getLogado());
        assertEquals("Carlos Pereira", t.getNome());
        assertEquals(StatusTaxistaEnum.ATIVO, t.getStatusTaxista());
        assertEquals("sessao-inicial", t.getSessionToken());
        t.doLogout(ctx);
        // Reads the backend state under its lock, since the server thread changes it; logout ends
        // the session on the server by setting sessionToken to JSON null.
        assertTrue(esperar(() -> { synchronized (backend) { return backend.getEstado().get("sessionToken").isJsonNull(); } }));
        limparSingletons();
        t = TaxiSetupObj.carregar(ctx);
        assertFalse(t.getLogado());
        // After logout the token is empty and the status is INATIVO, but the driver id "42" is
        // kept.
        assertEquals("", t.getSessionToken());
        assertEquals(StatusTaxistaEnum.INATIVO, t.getStatusTaxista());
        assertEquals("42", t.getTaxistaID());
    }

    @Test
    public void taxiSetupGuardaSoOQueSuasRegrasMandam() {
        TaxiSetupObj t = TaxiSetupObj.carregar(ctx);
        // A fresh object defaults to 5 passengers and no unread message.
        assertEquals(5, (int) t.getNumeroPassageiros());
        assertFalse(t.hasMensagemNaoLida());
        t.setAutoAceitarSolId("9");
        t.setNegouAceiteTermos(true);
        t.setSalvarSenha(true);
        t.setSenha("s3nha");
        t.setNomeBandeira("Central");
        t.setDesafioAtivoId(7);
        t.setProgressoDesafioAtivo("3/5");
        t.adicionaSolicitacaoIgnorada("1001");
        t.setUltimo_sequencial("10");
        t.setUltimo_sequencial_lido("9");
        t.setVeiculoConfirmado(null);
        t.salvar(ctx);
        limparSingletons();
        t = TaxiSetupObj.carregar(ctx);
        // The auto-accept id and the terms-refusal flag are not restored after a reload, unlike
        // the other values set above.
        assertNull(t.getAutoAceitarSolId());
        assertFalse(t.isNegouAceiteTermos());
        // The password is kept only because setSalvarSenha(true) was in effect when salvar ran.
        assertEquals("s3nha", t.getSenha());
        assertEquals("3/5", t.getProgressoDesafioAtivo());
        assertEquals(List.of("1001"), t.getSolicitacoesIgnoradas());
        assertTrue(t.hasMensagemNaoLida()); // 9 < 10 as numbers
        t.setSalvarSenha(false);
        t.setNomeBandeira(null);
        t.setDesafioAtivoId(null);
        t.limparSolicitacoesIgnoradas();
        t.salvar(ctx);
        limparSingletons();
        t = TaxiSetupObj.carregar(ctx);
        // With saving turned off, the stored password comes back empty.
        assertEquals("", t.getSenha());
        assertEquals("Central", t.getNomeBandeira()); // a null name keeps the stored one
        // Clearing the active challenge id also clears its stored progress.
        assertNull(t.getProgressoDesafioAtivo());
        // Clearing the ignored requests leaves null, not an empty list.
        assertNull(t.getSolicitacoesIgnoradas());
    }

    @Test
    public void logoutLimpaCadastroEGuardaUltimoStatus() throws Exception {
        TaxiSetupObj t = TaxiSetupObj.carregar(ctx);
        t.setTaxistaID("42");
        t.setStatusTaxista(StatusTaxistaEnum.AGUARDANDO_ATIVACAO);
        t.setLogado(true);
        // Each value set here is one that logout must wipe: password, pending NPS answer,
        // registration flags, cached uploads and the bank-data requirement.
        t.salvarLastAuthPassword(ctx, "x");
        t.setNPSAcaoPendente(ctx, "9", "bom");
        CadTaxiObj.carregar(ctx).setAlterandoCadastro(ctx, true);
        CadTaxiObj.setJaExibiuModalDadosBancarios(ctx, true);
        File up = new File(ctx.getCacheDir(), "cadastro_uploads");
        up.mkdirs();
        new File(up, "cnh.png").createNewFile();
        ConfiguracaoTaxistaSetupObj.atualizar(ctx, json("{'nomeBandeira':'Central','exigirDadosBancarios':true}", ConfiguracaoTaxistaSetupObj.class));
        t.doLogout(ctx);
        limparSingletons();
        t = TaxiSetupObj.carregar(ctx);
        assertEquals("", t.getLastAuthPassword());
        assertEquals(0, t.getNPSRespostaPendente(ctx).length);
        assertFalse(CadTaxiObj.carregar(ctx).isAlterandoCadastro());
        assertFalse(CadTaxiObj.isJaExibiuModalDadosBancarios(ctx));
        // Logout empties the upload folder but keeps it, since list() still returns an array.
        assertEquals(0, up.list().length);
        // Only the bank-data requirement is reset; the fleet name stays.
        assertFalse(ConfiguracaoTaxistaSetupObj.carregar(ctx).isExigirDadosBancarios());
        assertEquals("Central", ConfiguracaoTaxistaSetupObj.carregar(ctx).getNomeBandeira());
        t.setStatusTaxista(StatusTaxistaEnum.ATIVO); // activated since: first access as active
        assertTrue(t.isPrimeiroAcessoPosAtivo(ctx));
        CadTaxiObj.carregar(ctx).setAlterandoCadastro(ctx, true);
        t.doLogout(ctx); // nobody logged in: the registration state stays
        assertTrue(CadTaxiObj.carregar(ctx).isAlterandoCadastro());
    }

    @Test
    public void configuracoesDoAparelhoVoltamAposReinicio() {
        FcmConfigObj f = FcmConfigObj.carregar(ctx);
        // A new FCM config starts with its token marked as updated.
        assertTrue(f.getTokenAtualizado());
        f.setToken("tk");
        f.setTokenAtualizado(false);
        f.salvar(ctx);
        assertFalse(MessageVoiceSetupObj.carregar(ctx).isAtivo());
        MessageVoiceSetupObj.carregar(ctx).setAtivo(true);
        MessageVoiceSetupObj.carregar(ctx).salvar(ctx);
        MensagensInstantaneasSetupObj.carregar(ctx).setMensagensPassageiro(new String[] {"Cheguei", "Aguardo"});
        MensagensInstantaneasSetupObj.carregar(ctx).salvar(ctx);
        // EmailListSetupObj stores on each addEmail, with no salvar call.
        EmailListSetupObj e = new EmailListSetupObj(ctx);
        assertEquals(0, e.loadArray().length);
        e.addEmail("a@x.com");
        e.addEmail("b@x.com");
        limparSingletons();
        assertEquals("tk", FcmConfigObj.carregar(ctx).getToken());
        assertFalse(FcmConfigObj.carregar(ctx).getTokenAtualizado());
        assertTrue(MessageVoiceSetupObj.carregar(ctx).isAtivo());
        MensagensInstantaneasSetupObj m = MensagensInstantaneasSetupObj.carregar(ctx);
        assertArrayEquals(new String[] {"Cheguei", "Aguardo"}, m.getMensagensPassageiro());
        // Central messages that were never set come back as null.
        assertNull(m.getMensagensCentral());
        assertArrayEquals(new String[] {"a@x.com", "b@x.com"}, new EmailListSetupObj(ctx).loadArray());
        // saveArray replaces the whole list rather than appending to it.
        e.saveArray(new String[] {"c@x.com"});
        assertArrayEquals(new String[] {"c@x.com"}, new EmailListSetupObj(ctx).loadArray());
    }

    @Test
    public void configuracoesDaFrotaEDaCorridaVoltamAposReinicio() {
        ConfiguracaoTaxistaSetupObj c = ConfiguracaoTaxistaSetupObj.carregar(ctx);
        ConfiguracaoTaxistaSetupObj.atualizar(ctx, json("{'tipoBotaoAceite':'1','tempo_espera':25}", ConfiguracaoTaxistaSetupObj.class));
        assertEquals(25, (int) c.getTempo_espera()); // the instance the screens hold follows
        // With no currency in the update, the symbol falls back to "R$".
        assertEquals("R$", c.getSiglaMoeda());
        PreferencesObj p = PreferencesObj.getInstance(ctx);
        // Until the preference is set, the accept-button type comes from the fleet config, here
        // "1"; the "0" set next overrides it and survives the restart.
        assertEquals("1", p.getTipoBotaoAceite(c));
        p.setTipoBotaoAceite("0");
        p.salvar(ctx);
        UltimaPosicaoSetupObj.carregar(ctx).setPosicaoFilaPA("3");
        UltimaPosicaoSetupObj.carregar(ctx).salvar(ctx);
        SolicitacaoSetupObj s = SolicitacaoSetupObj.carregar(ctx);
        // An empty result means the server still reports the ride as active, so nothing needs
        // checking.
        assertEquals("", s.updateFromRecontextualizacao(ctx, json("{'solicitacao':{'id':'1001','statusSolicitacao':"
                + "{'status':'A'},'pode_usar_creditos':true},'solicitacaoEspera':{'id':'1002'}}", CorridaAtivaJson.class)));
        assertTrue(s.podeUsarCreditos());
        s.setCorridaCoorporativa(true);
        s.salvar(ctx);
        RejeitarListSetupObj.getInstance().addSolicitacaoID(ctx, "1003");
        limparSingletons();
        c = ConfiguracaoTaxistaSetupObj.carregar(ctx);
        assertEquals(25, (int) c.getTempo_espera());
        assertEquals("0", PreferencesObj.getInstance(ctx).getTipoBotaoAceite(c));
        assertEquals("3", UltimaPosicaoSetupObj.carregar(ctx).getPosicaoFilaPA());
        assertTrue(RejeitarListSetupObj.carregar(ctx).isSolicitacaoIDRejected("1003"));
        s = SolicitacaoSetupObj.carregar(ctx);
        // The waiting ride id 1002 is kept, and status "A" maps to ACEITO.
        assertEquals("1002", s.getSolicitacaoEsperaID());
        assertEquals(StatusSolicitacaoEnum.ACEITO, s.getStatusSolicitacaoEnum());
        assertFalse(s.podeUsarCreditos()); // corporate rides never use credits
        // the server no longer reports the ride, or reports it cancelled: its id is to be checked
        assertEquals("1001", s.updateFromRecontextualizacao(ctx, json("{}", CorridaAtivaJson.class)));
        assertEquals("1001", s.updateFromRecontextualizacao(ctx, json("{'solicitacao':{'id':'1001','statusSolicitacao':"
                + "{'status':'C'}}}", CorridaAtivaJson.class)));
        s.apagar(ctx);
        limparSingletons();
        // apagar clears the stored ride, so its id reloads as "".
        assertEquals("", SolicitacaoSetupObj.carregar(ctx).getSolicitacaoID());
    }
}
