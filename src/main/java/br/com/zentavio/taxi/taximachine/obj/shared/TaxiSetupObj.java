/*
 * Holds the logged-in driver's session, vehicle, status, balance and messaging state in one
 * process-wide object mirrored into the private SharedPreferences file "SHARED_PREFS". carregar
 * builds the instance on its first call by reading the stored keys. Callers then change fields in
 * memory and call salvar to write them back together. A few methods, such as salvarVersao,
 * salvarIdUltimaNotificacao, setDadosPendentes and the NPS and notification helpers, write their
 * own keys at once. doLogout resets the session, other managers' data and NPS state, saves the
 * last driver status under a per-driver key for isPrimeiroAcessoPosAtivo, and ends with salvar.
 */
package br.com.zentavio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.enumerator.NPSAcaoPendenteEnum;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusTaxistaEnum;
import br.com.zentavio.taxi.taximachine.obj.json.BuscarCadastroTaxistaObj;
import br.com.zentavio.taxi.taximachine.obj.json.ConfiguracaoObj;
import br.com.zentavio.taxi.taximachine.obj.json.DadosTaxistaObj;
import br.com.zentavio.taxi.taximachine.obj.json.ObterDadosCadastroObj;
import br.com.zentavio.taxi.taximachine.obj.telas.CadTaxiObj;
import br.com.zentavio.taxi.taximachine.util.CamposEtapaCadastro;
import br.com.zentavio.taxi.taximachine.util.CrashUtil;
import br.com.zentavio.taxi.taximachine.util.DadosCondutorUtil;
import br.com.zentavio.taxi.taximachine.util.LoginFacade;
import br.com.zentavio.taxi.taximachine.util.ManagerUtil;
import br.com.zentavio.taxi.taximachine.util.Util;
import br.com.zentavio.taxi.taximachine.util.dinamica.AreasDinamicasManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Only carregar creates an instance, so there is one per process. salvar and the salvar and set
 * helpers below write to the same "SHARED_PREFS" file that carregar reads, so key names must stay
 * identical in both places.
 */
public class TaxiSetupObj {

    /**
     * Private so that carregar is the only place that builds the instance.
     */
    private TaxiSetupObj() {
    }

    //region CHAVES SHARED PREFERENCES TAXISTA LOGADO
    private static final String CONST_ID_ULTIMA_NOTIFICACAO = "TaxiSetupObj_idUltimaNotificacao";
    /**
     * salvar and carregar use these two keys, and the salvarIdUltimaNotificacao methods also write
     * them on their own.
     */
    private static final String CONST_ID_ULTIMA_NOTIFICACAO_VISUALIZADA = "TaxiSetupObj_idUltimaNotificacaoVisualizada";

    /**
     * Format key for the driver status saved at logout. String.format with taxistaID "42" gives
     * "TaxiSetupObj_taxistaId_42_ultimo_status". doLogout writes it and isPrimeiroAcessoPosAtivo
     * reads it, both using the current taxistaID.
     */
    public static final String PREF_ULTIMO_STATUS_TAXISTA = "TaxiSetupObj_taxistaId_%1$s_ultimo_status";

    /**
     * The isAvisoCredito checks compare aviso_credito against these values, ignoring case.
     */
    public static final String AVISO_CREDITO_ACIONAR_RECARGA = "acionar_recarga";
    public static final String AVISO_CREDITO_SEM_CREDITO = "sem_credito";
    public static final String AVISO_CREDITO_OK = "ok";
    //endregion

    //region ATRIBUTOS TAXISTA LOGADO
    private static TaxiSetupObj instance = null;
    private String versao;
    private String lastAuthPassword;
    /**
     * Kept only in memory, because salvar never writes it.
     */
    private String autoAceitarSolId = null;
    private String placa;
    private String modelo;
    private String ano_modelo;
    private String vtr_bandeira;
    private Boolean veiculoConfirmado;
    private String login;
    private String senha;
    private boolean salvarSenha;
    private String bandeira_id;
    private String dataHoraStatus;
    private boolean logado;
    private String taxistaID;
    /**
     * Kept only in memory. salvar does not write it, so it is null after each process restart
     * until it is set again.
     */
    private String taxistaLoginID;
    private StatusTaxistaEnum statusTaxista;
    /**
     * Stored as its data string. carregar maps any stored value other than LIVRE's to OCUPADO.
     */
    private StatusTaxiEnum statusTaxi; //indica se o taxista encontra-se livre ou ocupado
    /**
     * Boxed. carregar defaults it to 5 when no value is stored, and salvar unboxes it for putInt.
     */
    private Integer numeroPassageiros;
    private String dataCadastro;
    private boolean permitirVencimentoCnhTaxista;
    private boolean permitirNotificacoesAutomaticas;
    private boolean exibirBoasVindas;
    private boolean exibirNotificacaoAutomaticaNaoLida;
    private String statusVencimentoCNH;
    private String dataVencimentoCNH;
    private String identityLogin;
    private String sessionToken;
    private String sessionTokenExpiresAt;
    private Boolean enableSessionToken;
    private Boolean cadeirante;
    private Boolean portaMalasGrande;
    /**
     * Kept only in memory. Its setter only reports the value to CrashUtil.
     */
    private String taxistasAtivos;
    private String[] categorias;
    /**
     * carregar defaults both balances to 0 when nothing is stored.
     */
    private Float saldoGanhos;
    private Float saldoCreditos;
    private String nome;
    private String nome_bandeira;
    private String ultimo_sequencial_lido; //guarda o ID da última mensagem lida
    private String ultimo_sequencial; //guarda o ID da última mensagem recebida
    /**
     * Plain ints that default to 0 on load. salvarIdUltimaNotificacao and
     * salvarIdUltimaNotificacaoVisualizada write them immediately, without a full salvar.
     */
    private int idUltimaNotificacao;
    private int idUltimaNotificacaoVisualizada;

    private String mensagem_nao_lida_id;

    private String conversa_nao_lida_id; //identifica qual conversa deve ser aberta ao clicar em novas mensagens
    private String apiToken;
    /**
     * Kept only in memory and null until setAviso_credito is called, so every isAvisoCredito check
     * is false after a restart.
     */
    private String aviso_credito;

    /**
     * Starts true in each process because salvar never stores it. setExibirAvisoCredito(false)
     * turns off isExibirAvisoCreditoAcionarRecarga only for the lifetime of this process.
     */
    private boolean exibir_acionar_recarga = true;

    /**
     * null means no ignored requests. adicionaSolicitacaoIgnorada creates the list lazily, and
     * salvar removes the stored key while it is null.
     */
    private ArrayList<String> solicitacoesIgnoradas = null;

    private Integer desconto_maximo;
    private FiltroTaxistaObj[] filtros_pagamento;
    private FiltroTaxistaObj[] filtros_solicitacao;
    private BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo fotoRosto;

    /**
     * Kept only in memory, and doLogout sets it back to false.
     */
    private boolean negouAceiteTermos = false;

    private String uniqueInstallationId;
    private String modeloCelular;

    //atributos referentes ao desafio ativo do taxistaObj
    private Integer desafioAtivoId;
    /**
     * Stored and removed together with desafioAtivoId. carregar reads it only when the stored id
     * is above 0.
     */
    private String progressoDesafioAtivo;
    /**
     * Kept only in memory. getTaxistaNaAreaBloqueio reports true whenever it is non-null.
     */
    private ConfiguracaoObj.AreaTaxista areaBloqueio;

    /**
     * Saved as a JSON array, both by salvar and immediately by setDadosPendentes.
     */
    private List<String> dadosPendentes;
    private DadosTaxistaObj.NotificacaoAutomatica notificacaoAutomatica;

    //endregion

    public synchronized void salvar(Context ctx) {
        // Writes all persisted fields through one editor and commits with apply, which updates the
        // in-memory preferences at once and writes to disk in the background. Fields left out here
        // do not survive a restart, among them taxistaLoginID, taxistasAtivos, autoAceitarSolId,
        // aviso_credito, exibir_acionar_recarga, negouAceiteTermos and areaBloqueio.
        SharedPreferences prefs = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString("TaxiSetupObj_versao", versao);
        edit.putString("TaxiSetupObj_last_auth_password", lastAuthPassword);
        edit.putString("TaxiSetupObj_placa", placa);
        edit.putString("TaxiSetupObj_data_vencimento_cnh", dataVencimentoCNH);
        edit.putString("TaxiSetupObj_data_hora_status", dataHoraStatus);
        // Nullable Booleans are stored as false when null, and carregar reads them back as false.
        // After a reload, null and false look the same.
        edit.putBoolean("TaxiSetupObj_veiculoConfirmado", veiculoConfirmado != null && veiculoConfirmado);
        edit.putInt("TaxiSetupObj_numeroPassageiros", numeroPassageiros);
        edit.putBoolean("TaxiSetupObj_cadeirante", cadeirante != null && cadeirante);
        edit.putBoolean("TaxiSetupObj_portaMalasGrande", portaMalasGrande != null && portaMalasGrande);

        edit.putBoolean("TaxiSetupObj_logado", logado);
        edit.putString("TaxiSetupObj_modelo", modelo);
        edit.putString("TaxiSetupObj_ano_modelo", ano_modelo);
        edit.putString("TaxiSetupObj_vtr_bandeira", vtr_bandeira);
        edit.putString("TaxiSetupObj_login", login);
        edit.putString("TaxiSetupObj_taxistaID", taxistaID);
        edit.putBoolean("TaxiSetupObj_salvarSenha", salvarSenha);
        edit.putString("TaxiSetupObj_bandeira_id", bandeira_id);
        edit.putString("TaxiSetupObj_data_cadastro", dataCadastro);
        edit.putString("TaxiSetupObj_identityLogin", identityLogin);
        edit.putString("TaxiSetupObj_sessionToken", sessionToken);
        edit.putString("TaxiSetupObj_sessionTokenExpiresAt", sessionTokenExpiresAt);
        edit.putBoolean("TaxiSetupObj_enableSessionToken", enableSessionToken);
        edit.putBoolean("TaxiSetupObj_permitir_vencimento_cnh_taxista", permitirVencimentoCnhTaxista);
        edit.putBoolean("TaxiSetupObj_permitir_notificacoes_automaticas", permitirNotificacoesAutomaticas);
        edit.putBoolean("TaxiSetupObj_exibir_boas_vindas", exibirBoasVindas);
        edit.putBoolean("TaxiSetupObj_exibir_notificacao_automatica_nao_lida", exibirNotificacaoAutomaticaNaoLida);
        edit.putString("TaxiSetupObj_status_vencimento_cnh", statusVencimentoCNH);

        // A null challenge id removes both challenge keys, so carregar's id > 0 test finds no
        // challenge after a reload.
        if (desafioAtivoId != null) {
            edit.putInt("TaxiSetupObj_desafio_ativo_id", desafioAtivoId);
            edit.putString("TaxiSetupObj_progresso_desafio_ativo", progressoDesafioAtivo);
        } else {
            edit.remove("TaxiSetupObj_desafio_ativo_id");
            edit.remove("TaxiSetupObj_progresso_desafio_ativo");
        }

        edit.putString("TaxiSetupObj_apiToken", apiToken);

        edit.putString("TaxiSetupObj_mensagem_nao_lida_id", mensagem_nao_lida_id);
        edit.putString("TaxiSetupObj_conversa_nao_lida_id", conversa_nao_lida_id);
        edit.putString("TaxiSetupObj_ultimo_sequencial_lido", ultimo_sequencial_lido);
        edit.putString("TaxiSetupObj_ultimo_sequencial", ultimo_sequencial);
        edit.putInt(CONST_ID_ULTIMA_NOTIFICACAO, idUltimaNotificacao);
        edit.putInt(CONST_ID_ULTIMA_NOTIFICACAO_VISUALIZADA, idUltimaNotificacaoVisualizada);

        edit.putString("TaxiSetupObj_nome", nome);

        // The id is parsed with Integer.parseInt only after isValid() passes. Otherwise both photo
        // keys are removed, and carregar, seeing id 0, leaves fotoRosto null.
        if(fotoRosto != null && fotoRosto.isValid()){
            edit.putInt("TaxiSetupObj_foto_rosto_id", Integer.parseInt(fotoRosto.getId()));
            edit.putString("TaxiSetupObj_foto_rosto_url", fotoRosto.getUrl());
        } else {
            edit.remove("TaxiSetupObj_foto_rosto_id");
            edit.remove("TaxiSetupObj_foto_rosto_url");
        }

        // Written only when non-null, so setting nome_bandeira to null keeps the previously stored
        // name, and carregar reads that name back.
        if (nome_bandeira != null) {
            edit.putString("TaxiSetupObj_nome_bandeira", nome_bandeira);
        }

        Gson gson = new Gson();
        // Gson writes a null array as the text "null". carregar's fromJson on that text yields
        // null again.
        edit.putString("TaxiSetupObj_categorias", gson.toJson(categorias));

        // Stored as decimal text, so 15 becomes "15", and carregar parses it back with
        // Integer.valueOf. As with nome_bandeira, a null value leaves the old stored text in
        // place.
        if (desconto_maximo != null) {
            edit.putString("TaxiSetupObj_desconto_maximo", desconto_maximo + "");
        }

        // The password stays stored only while salvarSenha is true. Turning the flag off removes
        // the stored key on the next salvar.
        if (salvarSenha) {
            edit.putString("TaxiSetupObj_senha", senha);
        } else {
            edit.remove("TaxiSetupObj_senha");
        }

        // Null statuses are replaced in the instance itself, not only in storage. After any
        // salvar, statusTaxi is non-null (LIVRE by default) and statusTaxista is non-null (INATIVO
        // by default).
        if (statusTaxi == null) {
            statusTaxi = StatusTaxiEnum.LIVRE;
        }
        edit.putString("TaxiSetupObj_statusTaxi", statusTaxi.getData());

        if (statusTaxista == null) {
            statusTaxista = StatusTaxistaEnum.INATIVO;
        }
        edit.putString("TaxiSetupObj_statusTaxista", statusTaxista.getData());

        edit.putFloat("TaxiSetupObj_saldoGanhos", saldoGanhos);
        edit.putFloat("TaxiSetupObj_saldoCreditos", saldoCreditos);

        edit.putString("TaxiSetupObj_uniqueInstallationId", uniqueInstallationId);
        edit.putString("TaxiSetupObj_modeloCelular", modeloCelular);

        // Both filter arrays are written only when non-null, so a null array leaves the previous
        // JSON in storage.
        if (filtros_pagamento != null) {
            edit.putString("TaxiSetupObj_filtros_pagamento", gson.toJson(filtros_pagamento));
        }

        if (filtros_solicitacao != null) {
            edit.putString("TaxiSetupObj_filtros_solicitacao", gson.toJson(filtros_solicitacao));
        }

        // Unlike the filters, these three remove their key when null, so a cleared value stays
        // cleared after a reload.
        if (solicitacoesIgnoradas != null) {
            edit.putString("TaxiSetupObj_solicitacoes_ignoradas", gson.toJson(solicitacoesIgnoradas));
        } else {
            edit.remove("TaxiSetupObj_solicitacoes_ignoradas");
        }

        if (dadosPendentes != null) {
            edit.putString("TaxiSetupObj_dados_pendentes", gson.toJson(dadosPendentes));
        } else {
            edit.remove("TaxiSetupObj_dados_pendentes");
        }

        if (notificacaoAutomatica != null) {
            edit.putString("TaxiSetupObj_notificacao_automatica", gson.toJson(notificacaoAutomatica));
        } else {
            edit.remove("TaxiSetupObj_notificacao_automatica");
        }

        edit.apply();
    }

    /**
     * Builds the single instance on the first call and afterwards returns it without reading
     * preferences again. Stored values changed without going through this instance are therefore
     * not seen until the process restarts. On a fresh install the defaults are empty strings,
     * false flags, 5 passengers, LIVRE, INATIVO and zero balances.
     */
    public synchronized static TaxiSetupObj carregar(Context ctx) {
        if (instance == null) {
            instance = new TaxiSetupObj();

            SharedPreferences prefs = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);

            instance.versao = prefs.getString("TaxiSetupObj_versao", "");
            instance.lastAuthPassword = prefs.getString("TaxiSetupObj_last_auth_password", "");
            instance.veiculoConfirmado = prefs.getBoolean("TaxiSetupObj_veiculoConfirmado", false);
            instance.placa = prefs.getString("TaxiSetupObj_placa", "");
            // The CNH date and status default to null, while most other strings here default to an
            // empty string.
            instance.dataVencimentoCNH = prefs.getString("TaxiSetupObj_data_vencimento_cnh", null);
            instance.dataHoraStatus = prefs.getString("TaxiSetupObj_data_hora_status", null);
            instance.modelo = prefs.getString("TaxiSetupObj_modelo", "");
            instance.dataCadastro = prefs.getString("TaxiSetupObj_data_cadastro", "");
            instance.ano_modelo = prefs.getString("TaxiSetupObj_ano_modelo", "");
            instance.cadeirante = prefs.getBoolean("TaxiSetupObj_cadeirante", false);
            instance.identityLogin = prefs.getString("TaxiSetupObj_identityLogin", "");
            instance.sessionToken = prefs.getString("TaxiSetupObj_sessionToken", "");
            instance.sessionTokenExpiresAt = prefs.getString("TaxiSetupObj_sessionTokenExpiresAt", "");
            instance.enableSessionToken = prefs.getBoolean("TaxiSetupObj_enableSessionToken", false);
            instance.permitirVencimentoCnhTaxista = prefs.getBoolean("TaxiSetupObj_permitir_vencimento_cnh_taxista", false);
            instance.permitirNotificacoesAutomaticas = prefs.getBoolean("TaxiSetupObj_permitir_notificacoes_automaticas", false);
            instance.exibirBoasVindas = prefs.getBoolean("TaxiSetupObj_exibir_boas_vindas", false);
            instance.exibirNotificacaoAutomaticaNaoLida = prefs.getBoolean("TaxiSetupObj_exibir_notificacao_automatica_nao_lida", false);
            instance.statusVencimentoCNH = prefs.getString("TaxiSetupObj_status_vencimento_cnh", null);
            instance.portaMalasGrande = prefs.getBoolean("TaxiSetupObj_portaMalasGrande", false);
            instance.logado = prefs.getBoolean("TaxiSetupObj_logado", false);
            instance.numeroPassageiros = prefs.getInt("TaxiSetupObj_numeroPassageiros", 5);
            instance.vtr_bandeira = prefs.getString("TaxiSetupObj_vtr_bandeira", "");
            instance.login = prefs.getString("TaxiSetupObj_login", "");
            instance.senha = prefs.getString("TaxiSetupObj_senha", "");
            instance.salvarSenha = prefs.getBoolean("TaxiSetupObj_salvarSenha", false);
            instance.bandeira_id = prefs.getString("TaxiSetupObj_bandeira_id", "");
            instance.taxistaID = prefs.getString("TaxiSetupObj_taxistaID", "");
            // A stored value equal to LIVRE's data gives LIVRE. Any other stored text, including
            // an unrecognised one, gives OCUPADO.
            instance.statusTaxi = StatusTaxiEnum.LIVRE.getData().equals(prefs.getString("TaxiSetupObj_statusTaxi", StatusTaxiEnum.LIVRE.getData())) ? StatusTaxiEnum.LIVRE : StatusTaxiEnum.OCUPADO;
            // The stored text is turned into an enum by StatusTaxistaEnum.getEnumData. When the
            // key is absent, INATIVO's data is looked up instead.
            instance.statusTaxista = StatusTaxistaEnum.getEnumData(prefs.getString("TaxiSetupObj_statusTaxista", StatusTaxistaEnum.INATIVO.getData()));

            // 0 is the default for an absent key, so only ids above 0 count as an active
            // challenge. Otherwise desafioAtivoId and its progress stay null.
            int idDesafioAtivo = prefs.getInt("TaxiSetupObj_desafio_ativo_id", 0);
            if (idDesafioAtivo > 0) {
                instance.desafioAtivoId = idDesafioAtivo;
                instance.progressoDesafioAtivo = prefs.getString("TaxiSetupObj_progresso_desafio_ativo", null);
            }

            // Message ids default to the text "0", so hasMensagemNaoLida can parse them on a fresh
            // install. There the received and read sequences are both "0", and 0 < 0 is false, so
            // nothing counts as unread.
            instance.mensagem_nao_lida_id = prefs.getString("TaxiSetupObj_mensagem_nao_lida_id", "0");
            instance.conversa_nao_lida_id = prefs.getString("TaxiSetupObj_conversa_nao_lida_id", "");
            instance.ultimo_sequencial_lido = prefs.getString("TaxiSetupObj_ultimo_sequencial_lido", "0");
            instance.ultimo_sequencial = prefs.getString("TaxiSetupObj_ultimo_sequencial", "0");
            instance.idUltimaNotificacao = prefs.getInt(CONST_ID_ULTIMA_NOTIFICACAO, 0);
            instance.idUltimaNotificacaoVisualizada = prefs.getInt(CONST_ID_ULTIMA_NOTIFICACAO_VISUALIZADA, 0);
            instance.saldoGanhos = prefs.getFloat("TaxiSetupObj_saldoGanhos", 0);
            instance.saldoCreditos = prefs.getFloat("TaxiSetupObj_saldoCreditos", 0);



            instance.nome = prefs.getString("TaxiSetupObj_nome", "");
            instance.nome_bandeira = prefs.getString("TaxiSetupObj_nome_bandeira", "");
            instance.apiToken = prefs.getString("TaxiSetupObj_apiToken", "");

            // Each JSON field is decoded only when its stored text is non-empty according to
            // Util.ehVazio. An absent key leaves the field null.
            String filtros_pagamento = prefs.getString("TaxiSetupObj_filtros_pagamento", "");

            if (!Util.ehVazio(filtros_pagamento)) {
                Gson gson = new Gson();
                instance.filtros_pagamento = gson.fromJson(filtros_pagamento, FiltroTaxistaObj[].class);
            }

            String filtrosSolicitacao = prefs.getString("TaxiSetupObj_filtros_solicitacao", "");

            if (!Util.ehVazio(filtrosSolicitacao)) {
                Gson gson = new Gson();
                instance.filtros_solicitacao = gson.fromJson(filtrosSolicitacao, FiltroTaxistaObj[].class);
            }

            String jsonSolicitacoesIgnoradas = prefs.getString("TaxiSetupObj_solicitacoes_ignoradas", "");
            if (!Util.ehVazio(jsonSolicitacoesIgnoradas)) {
                Gson gson = new Gson();
                // Decoded as a raw ArrayList. Gson returns JSON string elements as Java Strings,
                // which matches the ArrayList<String> field.
                instance.solicitacoesIgnoradas = gson.fromJson(jsonSolicitacoesIgnoradas, ArrayList.class);
            }

            String dadosPendentes = prefs.getString("TaxiSetupObj_dados_pendentes", "");
            if (!Util.ehVazio(dadosPendentes)) {
                Gson gson = new Gson();
                instance.dadosPendentes = gson.fromJson(dadosPendentes, ArrayList.class);
            }

            String notificacaoAutomatica = prefs.getString("TaxiSetupObj_notificacao_automatica", "");
            if (!Util.ehVazio(notificacaoAutomatica)) {
                Gson gson = new Gson();
                instance.notificacaoAutomatica = gson.fromJson(notificacaoAutomatica, DadosTaxistaObj.NotificacaoAutomatica.class);
            }

            // foto rosto ao logar
            int foto_rosto_id = prefs.getInt("TaxiSetupObj_foto_rosto_id", 0);
            String foto_rosto_url = prefs.getString("TaxiSetupObj_foto_rosto_url", null);

            // Id 0 is both the default and what salvar's removal leaves behind, so it means no
            // photo. Any other id rebuilds the FotoAnexo with the stored url, which may be null.
            if(foto_rosto_id == 0){
                instance.fotoRosto = null;
            } else {
                instance.fotoRosto = new BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo(String.valueOf(foto_rosto_id), foto_rosto_url);
            }

            Gson gson = new Gson();
            String categorias = prefs.getString("TaxiSetupObj_categorias", "");
            if (!Util.ehVazio(categorias)) {
                instance.categorias = gson.fromJson(categorias, String[].class);
            }

            // Integer.valueOf expects the decimal text that salvar wrote. Empty or missing text
            // yields a null limit.
            String desconto_maximo = prefs.getString("TaxiSetupObj_desconto_maximo", "");
            if (!Util.ehVazio(desconto_maximo)) {
                instance.desconto_maximo = Integer.valueOf(desconto_maximo);
            } else {
                instance.desconto_maximo = null;
            }

            // Called after taxistaID is read so that CrashUtil receives the stored id. That id is
            // an empty string when none was saved.
            CrashUtil.setUserId(instance.taxistaID);

            // These two default to null rather than to an empty string.
            instance.uniqueInstallationId = prefs.getString("TaxiSetupObj_uniqueInstallationId", null);
            instance.modeloCelular = prefs.getString("TaxiSetupObj_modeloCelular", null);
        }

        return instance;
    }

    public String getVersao() {
        return versao;
    }

    /**
     * Skips the write when a non-null version equals the current one, while a null version is
     * always stored. Only this one key is written, not the full salvar set.
     */
    public void salvarVersao(Context ctx, String versao) {
        if (versao != null && versao.equals(this.versao)) {
            return;
        }

        this.versao = versao;

        SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("TaxiSetupObj_versao", versao);
        edit.apply();
    }

    public String getLastAuthPassword() {
        return lastAuthPassword;
    }

    /**
     * Updates memory and writes this one key immediately, independent of salvar.
     */
    public void salvarLastAuthPassword(Context ctx, String lastAuthPassword) {
        this.lastAuthPassword = lastAuthPassword;

        SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("TaxiSetupObj_last_auth_password", lastAuthPassword);
        edit.apply();
    }

    public String getPlaca() {
        return placa;
    }

    /**
     * Like the other setters that call CrashUtil, it passes the value under a fixed key before
     * assigning it. Nothing reaches preferences until salvar runs.
     */
    public void setPlaca(String placa) {
        CrashUtil.setString("placa", placa);
        this.placa = placa;
    }

    public String getDataVencimentoCNH() {
        return dataVencimentoCNH;
    }

    public void setDataVencimentoCNH(String dataVencimentoCNH) {
        CrashUtil.setString("dataVencimentoCNH", dataVencimentoCNH);
        this.dataVencimentoCNH = dataVencimentoCNH;
    }

    public String getDataHoraStatus() {
        return dataHoraStatus;
    }

    public void setDataHoraStatus(String dataHoraStatus) {
        this.dataHoraStatus = dataHoraStatus;
    }

    public String getStatusVencimentoCNH() {
        return statusVencimentoCNH;
    }

    public void setStatusVencimentoCNH(String statusVencimentoCNH) {
        CrashUtil.setString("statusVencimentoCNH", statusVencimentoCNH);
        this.statusVencimentoCNH = statusVencimentoCNH;
    }

    public boolean isPermitirVencimentoCNHTaxista() {
        return permitirVencimentoCnhTaxista;
    }

    public void setPermitirVencimentoCNHTaxista(boolean permitirCnhTaxista) {
        this.permitirVencimentoCnhTaxista = permitirCnhTaxista;
    }

    public void setPermitirNotificacoesAutomaticas(boolean permitirNotificacoesAutomaticas) {
        this.permitirNotificacoesAutomaticas = permitirNotificacoesAutomaticas;
    }

    public Integer getNumeroPassageiros() {
        return numeroPassageiros;
    }

    public void setDataCadastro(String dataCadastro) {
        this.dataCadastro = dataCadastro;
    }

    public String getDataCadastro() {
        return this.dataCadastro;
    }

    public void setNumeroPassageiros(Integer numeroPassageiros) {
        this.numeroPassageiros = numeroPassageiros;
    }

    public Boolean getCadeirante() {
        return cadeirante;
    }

    public void setCadeirante(Boolean cadeirante) {
        this.cadeirante = cadeirante;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        CrashUtil.setString("modelo", modelo);
        this.modelo = modelo;
    }

    public String getTaxistaID() {
        return taxistaID;
    }

    public void setTaxistaID(String taxistaID) {
        CrashUtil.setString("taxista_id", taxistaID);
        this.taxistaID = taxistaID;
    }

    /**
     * Falls back to LIVRE and keeps that value in the field, so callers of this getter never
     * receive null.
     */
    public StatusTaxiEnum getStatus() {
        if (statusTaxi == null) {
            statusTaxi = StatusTaxiEnum.LIVRE;
        }
        return statusTaxi;
    }

    public void setStatus(StatusTaxiEnum status) {
        // A null status reaches CrashUtil as the text "null" but stays null in the field.
        // getStatus and salvar later turn it into LIVRE.
        CrashUtil.setString("status", status != null ? status.getData() : "null");
        this.statusTaxi = status;
    }

    /**
     * Compares data strings and reads statusTaxi directly, without getStatus's fallback, so it
     * expects a status to be set.
     */
    public boolean isLivre() {
        return StatusTaxiEnum.LIVRE.getData().equals(statusTaxi.getData());
    }

    public boolean isOcupado() {
        return StatusTaxiEnum.OCUPADO.getData().equals(statusTaxi.getData());
    }

    public String getTaxistaLoginID() {
        return this.taxistaLoginID;
    }

    public void setTaxistaLoginID(String taxistaLoginID) {
        CrashUtil.setString("taxistaLoginID", taxistaLoginID);
        this.taxistaLoginID = taxistaLoginID;
    }

    public StatusTaxistaEnum getStatusTaxista() {
        return statusTaxista;
    }

    public void setStatusTaxista(StatusTaxistaEnum statusTaxista) {
        CrashUtil.setString("statusTaxista", statusTaxista != null ? statusTaxista.getData() : "null");
        this.statusTaxista = statusTaxista;
    }

    public String getIdentityLogin() {
        return identityLogin;
    }

    public void setIdentityLogin(String identityLogin) {
        this.identityLogin = identityLogin;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionTokenExpiresAt() {
        return sessionTokenExpiresAt;
    }

    public void setSessionTokenExpiresAt(String sessionTokenExpiresAt) {
        this.sessionTokenExpiresAt = sessionTokenExpiresAt;
    }

    public Boolean getEnableSessionToken() {
        return enableSessionToken;
    }

    public void setEnableSessionToken(Boolean enableSessionToken) {
        this.enableSessionToken = enableSessionToken;
    }

    /**
     * True only when both sessionToken and identityLogin are non-empty according to Util.ehVazio.
     * doLogout nulls the token, so this becomes false after logout.
     */
    public boolean isSessaoSegurancaAtiva(){
        return !Util.ehVazio(sessionToken) && !Util.ehVazio(identityLogin);
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public boolean getLogado() {
        return logado;
    }

    public void setLogado(boolean logado) {
        CrashUtil.setBool("logado", logado);
        this.logado = logado;
    }

    public String getAno_modelo() {
        return ano_modelo;
    }

    public void setAno_modelo(String ano_modelo) {
        CrashUtil.setString("ano_modelo", ano_modelo);
        this.ano_modelo = ano_modelo;
    }

    public String getVtr_bandeira() {
        return vtr_bandeira;
    }

    public void setVtr_bandeira(String vtr_bandeira) {
        CrashUtil.setString("vtr_bandeira", vtr_bandeira);
        this.vtr_bandeira = vtr_bandeira;
    }

    public Boolean getVeiculoConfirmado() {
        return veiculoConfirmado;
    }

    public void setVeiculoConfirmado(Boolean veiculoConfirmado) {
        // CrashUtil receives false for a null confirmation, while the field keeps null.
        CrashUtil.setBool("veiculoConfirmado", veiculoConfirmado != null ? veiculoConfirmado : false);
        this.veiculoConfirmado = veiculoConfirmado;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public Boolean getPortaMalasGrande() {
        return portaMalasGrande;
    }

    public void setPortaMalasGrande(Boolean portaMalasGrande) {
        this.portaMalasGrande = portaMalasGrande;
    }

    public String getTaxistasAtivos() {
        return taxistasAtivos;
    }

    public void setTaxistasAtivos(String taxistasAtivos) {
        CrashUtil.setString("taxistasAtivos", taxistasAtivos);
        this.taxistasAtivos = taxistasAtivos;
    }

    public boolean getSalvarSenha() {
        return salvarSenha;
    }

    public void setSalvarSenha(boolean salvarSenha) {
        this.salvarSenha = salvarSenha;
    }

    public boolean isNegouAceiteTermos() {
        return negouAceiteTermos;
    }

    public void setNegouAceiteTermos(boolean negouAceiteTermos) {
        this.negouAceiteTermos = negouAceiteTermos;
    }

    /**
     * Sets the same field as setBandeira_id but reports it to CrashUtil under the key
     * "bandeiraId".
     */
    public void setBandeiraId(String bandeiraId) {
        CrashUtil.setString("bandeiraId", bandeiraId);
        bandeira_id = bandeiraId;
    }

    public String getBandeira_id() {
        return bandeira_id;
    }

    public void setBandeira_id(String bandeira_id) {
        CrashUtil.setString("bandeira_id", bandeira_id);
        this.bandeira_id = bandeira_id;
    }

    public String getAutoAceitarSolId() {
        return autoAceitarSolId;
    }

    public void setAutoAceitarSolId(String autoAceitarSolId) {
        this.autoAceitarSolId = autoAceitarSolId;
    }

    /**
     * The order of steps matters. The push topic is left while bandeira_id is still set. Cached
     * registration data is wiped only while still logged in. The session token is expired through
     * LoginFacade before it is nulled. The current statusTaxista is saved under the per-driver key
     * before it is cleared. Configuration requirements are cleared only after everything else is
     * saved.
     */
    public void doLogout(Context ctx) {
        // The topic name is the firebase_push_tag string resource followed directly by
        // bandeira_id.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(ctx.getString(R.string.firebase_push_tag) + getBandeira_id());
        // Checked before setLogado(false) below, so the registration cache folder and CadTaxiObj
        // data are deleted only when a session was active.
        if(this.getLogado()) {
            ManagerUtil.deleteFolderContentFromCache(ManagerUtil.DIRETORIO_CACHE_CADASTRO, ctx);
            CadTaxiObj.carregar(ctx).apagar(ctx, true);
        }

        AreasDinamicasManager.getInstance(ctx).limparDados();
        DadosCondutorUtil.limparDiaUltimaConsulta(ctx);

        setNegouAceiteTermos(false);

        setLogado(false);
        statusTaxi = StatusTaxiEnum.LIVRE;

        //Reinicia NPS aos valores default
        setNPSAcaoPendente(ctx, NPSAcaoPendenteEnum.NONE);
        // Clears the CNH expiry fields in memory. The salvar at the end writes them as null.
        setStatusVencimentoCNH(null);
        setPermitirVencimentoCNHTaxista(false);
        setDataVencimentoCNH(null);

        //Verifica caso o sessionToken existe fazer a inutilizacao do token junto ao server no logout
        if (!Util.ehVazio(this.getSessionToken())) {
            LoginFacade.expirarSessionToken(ctx, this.getSessionToken(), null);
        }
        // Nulled only after the expire call, so LoginFacade still receives the old token value.
        this.setSessionToken(null);
        this.setSessionTokenExpiresAt(null);

        lastAuthPassword = null;

        SharedPreferences prefs = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Written before statusTaxista is nulled below, and isPrimeiroAcessoPosAtivo later
        // compares this value with the next login's status. For example, logging out while
        // AGUARDANDO_ATIVACAO and next logging in as ATIVO makes that check return true.
        editor.putString(String.format(PREF_ULTIMO_STATUS_TAXISTA, taxistaID), statusTaxista.getData());
        editor.apply();

        setStatusTaxista(null);
        setMensagem_nao_lida_id(null);
        setConversa_nao_lida_id(null);
        setUltimo_sequencial(null);
        setUltimo_sequencial_lido(null);

        // Immediately writes the JSON text "null" for this key. The salvar that follows then
        // removes the key, because the field is null.
        setDadosPendentes(null, ctx);
        CamposEtapaCadastro.limparEtapasPendentes();
        // Also turns the nulled statusTaxista into INATIVO, both in memory and in storage, and
        // persists the other cleared fields.
        salvar(ctx);

        //zera as exigências da configuração no logout
        ConfiguracaoTaxistaSetupObj.carregar(ctx).limparExigencias(ctx);
    }

    public FiltroTaxistaObj[] getFiltros_pagamento() {
        return filtros_pagamento;
    }

    public void setFiltros_pagamento(FiltroTaxistaObj[] filtros_pagamento) {
        // CrashUtil gets the array length as text, or "null". The array itself is persisted only
        // by salvar.
        String key = "filtros_pagamento_qtd";
        String value = (filtros_pagamento != null) ? "" + filtros_pagamento.length : "null";
        CrashUtil.setString(key, value);
        this.filtros_pagamento = filtros_pagamento;
    }

    public FiltroTaxistaObj[] getFiltros_solicitacao() {
        return filtros_solicitacao;
    }

    public void setFiltros_solicitacao(FiltroTaxistaObj[] filtros_solicitacao) {
        String key = "filtros_solicitacao_qtd";
        String value = (filtros_solicitacao != null) ? "" + filtros_solicitacao.length : "null";
        CrashUtil.setString(key, value);
        this.filtros_solicitacao = filtros_solicitacao;
    }

    public Integer getDesconto_maximo() {
        return desconto_maximo;
    }

    public void setDesconto_maximo(Integer desconto_maximo) {
        String key = "desconto_maximo";
        // -1 marks a null limit for CrashUtil, while the field keeps null.
        int value = (desconto_maximo != null) ? desconto_maximo : -1;
        CrashUtil.setInt(key, value);
        this.desconto_maximo = desconto_maximo;
    }

    public void setMensagem_nao_lida_id(String mensagem_nao_lida_id) {
        this.mensagem_nao_lida_id = mensagem_nao_lida_id;
    }

    public String getMensagem_nao_lida_id() {
        return mensagem_nao_lida_id;
    }

    public void setUltimo_sequencial_lido(String ultimo_sequencial_lido) {
        this.ultimo_sequencial_lido = ultimo_sequencial_lido;
    }

    public String getUltimo_sequencial_lido() {
        return ultimo_sequencial_lido;
    }

    public void setUltimo_sequencial(String ultimo_sequencial) {
        this.ultimo_sequencial = ultimo_sequencial;
    }

    public String getUltimo_sequencial() {
        return ultimo_sequencial;
    }

    public void setIdUltimaNotificacao(Integer idUltimaNotificacao) {
        this.idUltimaNotificacao = idUltimaNotificacao;
    }

    /**
     * Persists only this key, and immediately. The Integer argument is unboxed for putInt.
     */
    public void salvarIdUltimaNotificacao(Context ctx, Integer idUltimaNotificacao) {
        setIdUltimaNotificacao(idUltimaNotificacao);

        SharedPreferences prefs = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putInt(CONST_ID_ULTIMA_NOTIFICACAO, idUltimaNotificacao);
        edit.apply();
    }

    public int getIdUltimaNotificacao() {
        return idUltimaNotificacao;
    }

    public void setIdUltimaNotificacaoVisualizada(int idUltimaNotificacaoVisualizada) {
        this.idUltimaNotificacaoVisualizada = idUltimaNotificacaoVisualizada;
    }

    public void salvarIdUltimaNotificacaoVisualizada(Context ctx, int idUltimaNotificacaoVisualizada) {
        setIdUltimaNotificacaoVisualizada(idUltimaNotificacaoVisualizada);

        SharedPreferences prefs = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putInt(CONST_ID_ULTIMA_NOTIFICACAO_VISUALIZADA, idUltimaNotificacaoVisualizada);
        edit.apply();
    }

    public int getIdUltimaNotificacaoVisualizada() {
        return idUltimaNotificacaoVisualizada;
    }

    public void setConversa_nao_lida_id(String conversa_nao_lida_id) {
        this.conversa_nao_lida_id = conversa_nao_lida_id;
    }

    public String getConversa_nao_lida_id() {
        return conversa_nao_lida_id;
    }

    /**
     * Reports unread messages when an unread id exists, a last received sequence exists, and
     * either nothing has been read or the read sequence is lower. For example, received "15" and
     * read "12" gives 12 < 15, so true; read "15" gives false. Both sequences go through
     * Integer.parseInt, so they must be numeric text when present. After logout the unread id is
     * null, so this is false.
     */
    public boolean hasMensagemNaoLida() {
        return mensagem_nao_lida_id != null &&
               !Util.ehVazio(ultimo_sequencial) &&
               (Util.ehVazio(ultimo_sequencial_lido) ||
                Integer.parseInt(ultimo_sequencial_lido) < Integer.parseInt(ultimo_sequencial));
    }

    /**
     * Checked in memory only, and true as soon as setAreaBloqueio receives a non-null area.
     */
    public boolean getTaxistaNaAreaBloqueio(){
        return areaBloqueio != null;
    }

    public void setAreaBloqueio(ConfiguracaoObj.AreaTaxista areaBloqueio) {
        this.areaBloqueio = areaBloqueio;
    }

    public ConfiguracaoObj.AreaTaxista getAreaBloqueio() {
        return areaBloqueio;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNomeBandeira() {
        return nome_bandeira;
    }

    public void setNomeBandeira(String bandeira_nome) {
        this.nome_bandeira = bandeira_nome;
    }

    public String[] getCategorias() {
        return categorias;
    }

    public void setCategorias(String[] categorias) {
        this.categorias = categorias;
    }

    public void setSaldoCreditos(Float creditos) {
        this.saldoCreditos = creditos;
    }

    public Float getSaldoCreditos() {
        return this.saldoCreditos;
    }

    public void setSaldoGanhos(Float ganhos) {
        this.saldoGanhos = ganhos;
    }

    public Float getSaldoGanhos() {
        return this.saldoGanhos;
    }

    public String getAviso_credito() {
        return aviso_credito;
    }

    public void setAviso_credito(String aviso_credito) {
        this.aviso_credito = aviso_credito;
    }

    /**
     * Case-insensitive, so "ACIONAR_RECARGA" also matches. A null aviso_credito gives false.
     */
    public boolean isAvisoCreditoAcionarRecarga() {
        return AVISO_CREDITO_ACIONAR_RECARGA.equalsIgnoreCase(aviso_credito);
    }

    /**
     * Both conditions must hold: the current notice is the recharge one, and setExibirAvisoCredito
     * has not turned display off in this process.
     */
    public boolean isExibirAvisoCreditoAcionarRecarga() {
        return exibir_acionar_recarga && isAvisoCreditoAcionarRecarga();
    }

    public boolean isAvisoCreditoSemCredito() {
        return AVISO_CREDITO_SEM_CREDITO.equalsIgnoreCase(aviso_credito);
    }

    public void setExibirAvisoCredito(boolean exibir) {
        this.exibir_acionar_recarga = exibir;
    }

    public Integer getDesafioAtivoId() {
        return desafioAtivoId;
    }

    public void setDesafioAtivoId(Integer desafioAtivoId) {
        this.desafioAtivoId = desafioAtivoId;
    }

    public String getProgressoDesafioAtivo() {
        return progressoDesafioAtivo;
    }

    public void setProgressoDesafioAtivo(String progressoDesafioAtivo) {
        this.progressoDesafioAtivo = progressoDesafioAtivo;
    }

    public String getUniqueInstallationId() {
        return uniqueInstallationId;
    }

    public void setUniqueInstallationId(String uniqueInstallationId) {
        this.uniqueInstallationId = uniqueInstallationId;
    }

    public String getModeloCelular() {
        return modeloCelular;
    }

    public void setModeloCelular(String modeloCelular) {
        this.modeloCelular = modeloCelular;
    }

    /**
     * Read from preferences on each call instead of a field, defaulting to NONE when the key is
     * absent.
     */
    public NPSAcaoPendenteEnum getNPSAcaoPendente(Context ctx) {

        return NPSAcaoPendenteEnum.toNPSAcaoPendenteEnum(ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
                .getString("NPSReview_acao_pendente", NPSAcaoPendenteEnum.NONE.toString()));

    }

    /**
     * Returns {nota, feedback} only while the pending action is PENDING, with "0" and "" as
     * defaults. Any other state gives an empty array, so check the length before indexing.
     */
    public String[] getNPSRespostaPendente(Context ctx) {

        if(this.getNPSAcaoPendente(ctx) == NPSAcaoPendenteEnum.PENDING) {

            SharedPreferences prefs = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);

            String nota = prefs.getString("NPSReview_nota","0");
            String feedback = prefs.getString("NPSReview_feedback","");

            return new String[]{nota, feedback};

        }

        return new String[0];

    }

    /**
     * Choosing NONE also blanks the stored score and feedback, which is how doLogout resets NPS
     * state.
     */
    public void setNPSAcaoPendente(Context ctx, NPSAcaoPendenteEnum acaoPendente) {

        SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        if(acaoPendente == NPSAcaoPendenteEnum.NONE) {
            edit.putString("NPSReview_nota", "");
            edit.putString("NPSReview_feedback", "");
        }

        edit.putString("NPSReview_acao_pendente", acaoPendente.toString());

        edit.apply();

    }

    /**
     * Marks PENDING through the other overload first, then stores score and feedback with a second
     * editor. Both apply calls go to the same file in call order.
     */
    public void setNPSAcaoPendente(Context ctx, String nota, String feedback) {

        this.setNPSAcaoPendente(ctx, NPSAcaoPendenteEnum.PENDING);

        SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString("NPSReview_nota", nota);
        edit.putString("NPSReview_feedback", feedback);

        edit.apply();

    }

    public BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo getFotoRosto() {
        return fotoRosto;
    }

    public void setFotoRosto(BuscarCadastroTaxistaObj.BuscarCadastroTaxistaJson.FotoAnexo fotoRosto) {
        this.fotoRosto = fotoRosto;
    }

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    /**
     * Returns 0 when Util.ehVazio treats the list as empty, otherwise its size. Duplicate ids
     * added through adicionaSolicitacaoIgnorada each count.
     */
    public int getQuantidadeSolicitacoesIgnoradas() {
        return Util.ehVazio(solicitacoesIgnoradas) ? 0 : solicitacoesIgnoradas.size();
    }

    public void setSolicitacoesIgnoradas(ArrayList<String> solicitacoes_ignoradas) {
        solicitacoesIgnoradas = solicitacoes_ignoradas;
    }

    public ArrayList<String> getSolicitacoesIgnoradas() {
        return solicitacoesIgnoradas;
    }

    /**
     * Allows duplicate ids and changes only memory. The list reaches storage on the next salvar.
     */
    public void adicionaSolicitacaoIgnorada(String nova_solicitacao_ignorada_id) {
        if (solicitacoesIgnoradas == null) {
            solicitacoesIgnoradas = new ArrayList<>();
        }

        solicitacoesIgnoradas.add(nova_solicitacao_ignorada_id);
    }

    /**
     * Sets null instead of an empty list, so the next salvar removes the stored key.
     */
    public void limparSolicitacoesIgnoradas() {
        solicitacoesIgnoradas = null;
    }

    /**
     * True only for AGUARDANDO_ATIVACAO or REJEITADO. A null status counts as not pending.
     */
    public boolean isStatusCadastroPendente() {
        if (statusTaxista == null) {
            return false;
        }
        return StatusTaxistaEnum.AGUARDANDO_ATIVACAO.equals(statusTaxista) ||
               StatusTaxistaEnum.REJEITADO.equals(statusTaxista);
    }

    public void setExibirBoasVindas(boolean exibirBoasVindas) {
        this.exibirBoasVindas = exibirBoasVindas;
    }

    /**
     * Verifica se é o primeiro acesso após o status do taxista passar a 'Ativo'.
     * @param ctx, contexto da activity
     * @return true se o status atual é 'Ativo' e o último status salvo no logout era 'Aguardando ativação' ou 'Rejeitado', false caso contrário
     */
    public boolean isPrimeiroAcessoPosAtivo(Context ctx) {
        // An identity comparison works here because each enum constant is a single object.
        if (statusTaxista != StatusTaxistaEnum.ATIVO) {
            return false;
        }

        SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        // Reads the status doLogout saved for this same taxistaID. It is null when this driver has
        // never logged out in this app's storage.
        String ultimoStatusSalvo = sp.getString(String.format(PREF_ULTIMO_STATUS_TAXISTA, taxistaID), null);

        return !Util.ehVazio(ultimoStatusSalvo) && (StatusTaxistaEnum.AGUARDANDO_ATIVACAO.getData().equals(ultimoStatusSalvo) || StatusTaxistaEnum.REJEITADO.getData().equals(ultimoStatusSalvo));
    }

    /**
     * All four checks must hold, in this order: status ATIVO, no displayable automatic
     * notification, ObterDadosCadastro allowing login while awaiting activation, and either the
     * stored welcome flag or a first access after activation. Short-circuiting means the
     * registration data and the per-driver key are read only when the earlier checks pass.
     */
    public boolean isExibirBoasVindas(Context ctx) {
        return isStatusAtivo() &&
               !hasNotificacaoAutomatica() &&
               ObterDadosCadastroObj.ObterDadosCadastroJson.carregar(ctx).isPermitirLoginAguardandoAtivacao() &&
               (exibirBoasVindas || isPrimeiroAcessoPosAtivo(ctx));
    }

    public boolean isExibirNotificacaoAutomaticaNaoLida() {
        return exibirNotificacaoAutomaticaNaoLida;
    }
    public void setExibirNotificacaoAutomaticaNaoLida(boolean notificacaoAutomaticaNaoLida) {
        this.exibirNotificacaoAutomaticaNaoLida = notificacaoAutomaticaNaoLida;
    }

    /**
     * Unlike most setters, this one persists at once. A null list is stored as the JSON text
     * "null", which carregar decodes back to null.
     */
    public void setDadosPendentes(List<String> dadosPendentes, Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        this.dadosPendentes = dadosPendentes;
        edit.putString("TaxiSetupObj_dados_pendentes", new Gson().toJson(dadosPendentes));
        edit.apply();
    }
    public List<String> getDadosPendentes() {
        return dadosPendentes;
    }

    public boolean isPermitirNotificacoesAutomaticas() {
        return permitirNotificacoesAutomaticas;
    }
    /**
     * Requires the permission flag, a stored notification, and at least one non-empty titulo or
     * mensagem. When both are empty, there is no notification to show.
     */
    public boolean hasNotificacaoAutomatica() {
        return permitirNotificacoesAutomaticas &&
               notificacaoAutomatica != null &&
               !(Util.ehVazio(notificacaoAutomatica.getTitulo()) && Util.ehVazio(notificacaoAutomatica.getMensagem()));
    }
    public DadosTaxistaObj.NotificacaoAutomatica getNotificacaoAutomatica() {
        return notificacaoAutomatica;
    }
    public void setNotificacaoAutomatica(DadosTaxistaObj.NotificacaoAutomatica notificacaoAutomatica) {
        this.notificacaoAutomatica = notificacaoAutomatica;
    }
    /**
     * Clears memory and removes the key immediately, so a carregar in a later process will not
     * restore the notification.
     */
    public void apagarNotificacaoAutomatica(Context ctx) {
        notificacaoAutomatica = null;

        SharedPreferences prefs = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("TaxiSetupObj_notificacao_automatica");
        edit.apply();
    }
    /**
     * Immediately persists only the unread flag as false, without a full salvar.
     */
    public void marcarNotificacoesVistas(Context ctx) {
        exibirNotificacaoAutomaticaNaoLida = false;
        SharedPreferences prefs = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("TaxiSetupObj_exibir_notificacao_automatica_nao_lida", exibirNotificacaoAutomaticaNaoLida);
        edit.apply();
    }

    /**
     * Compares data strings and dereferences statusTaxista, so it expects a status to be set.
     * salvar ensures one by defaulting to INATIVO.
     */
    public boolean isStatusAtivo() {
        return StatusTaxistaEnum.ATIVO.getData().equals(statusTaxista.getData());
    }
}
