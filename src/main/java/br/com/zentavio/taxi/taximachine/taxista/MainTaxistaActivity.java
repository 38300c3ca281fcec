/*
 * Runs the driver's main screen, deciding on each creation and resume what must come first: a
 * logout, an app-update dialog, news screens, registration or bank-data prompts, or the
 * authorization screen. It then rebuilds the trip state, locally from the stored request and again
 * from the server, and contextualizarAmbiente sets the taxi LIVRE or OCUPADO from that request's
 * status and hides any open offer. Ride offers arrive through notificationCallback and pass
 * through verificarCorridasDisponiveis. They are shown either in AceiteFragment when the reskin
 * flag is on or in the inline layout driven by AceiteHandler and a countdown, with corrida holding
 * the inline offer until accept, reject, timeout or onFinish clears it. A footer notice for an
 * expired CNH or for low or no credit resizes the bottom margin of layComecar so the start button
 * sits above it.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.ServicesControllerActivity;
import br.com.zentavio.taxi.taximachine.TelaNovidadeActivity;
import br.com.zentavio.taxi.taximachine.cadastro.CadastroBaseActivity;
import br.com.zentavio.taxi.taximachine.cadastro.CadastroEtapaDadosBancariosActivity;
import br.com.zentavio.taxi.taximachine.cadastro.CadastroEtapaFotoDocumentosActivity;
import br.com.zentavio.taxi.taximachine.cadastro.CadastroEtapaVeiculoActivity;
import br.com.zentavio.taxi.taximachine.obj.GCM.IDesafioStatusReceiver;
import br.com.zentavio.taxi.taximachine.obj.GCM.IPontoApoioReceiver;
import br.com.zentavio.taxi.taximachine.obj.GCM.ISolicitacaoReceiver;
import br.com.zentavio.taxi.taximachine.obj.GCM.IStatusChangeReceiver;
import br.com.zentavio.taxi.taximachine.obj.GCM.MessageController;
import br.com.zentavio.taxi.taximachine.obj.GCM.PushObjFactory;
import br.com.zentavio.taxi.taximachine.obj.GCM.PushPayloadObj;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusMainButtonEnum;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusTaxistaEnum;
import br.com.zentavio.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.zentavio.taxi.taximachine.obj.json.AceitarCorridaObj;
import br.com.zentavio.taxi.taximachine.obj.json.AlterarStatusTaxiObj;
import br.com.zentavio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.zentavio.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.zentavio.taxi.taximachine.obj.json.MensagemJson;
import br.com.zentavio.taxi.taximachine.obj.json.ObterCorridaAtivaTaxistaObj;
import br.com.zentavio.taxi.taximachine.obj.json.SolicitacaoRecebidaObj;
import br.com.zentavio.taxi.taximachine.obj.json.SolicitarTaxiObj;
import br.com.zentavio.taxi.taximachine.obj.json.StatusCorridaTaxistaObj;
import br.com.zentavio.taxi.taximachine.obj.json.TaxiPosicaoObj;
import br.com.zentavio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.FcmConfigObj;
import br.com.zentavio.taxi.taximachine.obj.shared.PreferencesObj;
import br.com.zentavio.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.zentavio.taxi.taximachine.obj.telas.CadTaxiObj;
import br.com.zentavio.taxi.taximachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.zentavio.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.zentavio.taxi.taximachine.servico.ObterCorridaAtivaTaxistaService;
import br.com.zentavio.taxi.taximachine.servico.RegistroExibicaoAceiteService;
import br.com.zentavio.taxi.taximachine.servico.StatusCorridaTaxistaService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;
import br.com.zentavio.taxi.taximachine.taxista.pa.DetalheFilaActivity;
import br.com.zentavio.taxi.taximachine.taxista.pa.ListaPAActivity;
import br.com.zentavio.taxi.taximachine.taxista.ui.aceite.AceiteFragment;
import br.com.zentavio.taxi.taximachine.util.AceiteHandler;
import br.com.zentavio.taxi.taximachine.util.AnalyticsUtil;
import br.com.zentavio.taxi.taximachine.util.CrashUtil;
import br.com.zentavio.taxi.taximachine.util.DadosCondutorUtil;
import br.com.zentavio.taxi.taximachine.util.ManagerUtil;
import br.com.zentavio.taxi.taximachine.util.ModalBottomSheet;
import br.com.zentavio.taxi.taximachine.util.PeriodoView;
import br.com.zentavio.taxi.taximachine.util.Util;
import br.com.zentavio.taxi.taximachine.util.dinamica.AreasDinamicasManager;
import br.com.zentavio.taxi.taximachine.util.location.LocationGooglePlayRetriever;
import br.com.zentavio.taxi.taximachine.util.sound.SoundManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.util.ArrayList;

public class MainTaxistaActivity extends ServicesControllerActivity implements IPontoApoioReceiver, IStatusChangeReceiver, ISolicitacaoReceiver, IDesafioStatusReceiver, AceiteFragment.OnAceitarCallback, AceiteFragment.OnRejeitarCallback, AceiteFragment.OnFinishCallback {
    /**
     * Tag under which notificationCallback looks up the CorridasFragment when a credit-operation
     * push arrives; the lookup yields null unless the fragment was added with this tag.
     */
    private static final String TAG_CORRIDAS_FRAGMENT = "CORRIDAS_FRAGMENT";
    /**
     * Boolean intent extra; when true, onCreate, onNewIntent and onResume each open the update
     * dialog, which marks the taxi OCUPADO and finishes this activity from the dialog's callback.
     */
    public static final String INTENT_ATUALIZACAO_APP = "atualizacao_app";
    /**
     * Countdown length for the inline offer. It starts at 10 and mostrarAceitarCorrida overwrites
     * it with the configured waiting time before handing it to AceiteHandler.
     */
    private static Integer segundosRestantes = 10;
    /**
     * Set in onCreate when the launching intent marks the taxi as free and the base class reports
     * that the activity should finish; cleared at the top of onResume. While true, canShowAlerts
     * returns false.
     */
    private boolean goingMapScreen = false;

    /**
     * Read by canShowAlerts, where true suppresses alerts just as goingMapScreen does.
     */
    private boolean goMapScreen = false;

    /**
     * The offer currently shown in the inline accept layout, or null when none is shown.
     * getCorridaID and getCorridaEventoSolicitacaoID read it, and accept and reject use it as
     * their target.
     */
    private CorridasDisponiveisObj.CorridaDisponivelJson corrida;
    /**
     * Events of the current offer. Element 0 supplies the event id checked against the rejection
     * list and the pickup distance shown in the tags.
     */
    private CorridasDisponiveisObj.EventoSolicitacao[] eventos;
    /**
     * Local rejection store. Rejected request ids and accepted event ids are added here, and
     * mostrarAceitarCorrida skips offers found in either list.
     */
    private RejeitarListSetupObj rejeitarObj;
    /**
     * When true, the next onResume that takes the normal flow queries the server for the active
     * trip through contextualizacaoInicial instead of only applying local state. onCreate sets it,
     * and onResume clears it before that query.
     */
    public static boolean recontextualizacao = true;
    private Button btnAceitar;
    private AceiteHandler aceiteHandler;
    /**
     * Chosen again for every offer from the stored preference: "1" selects the drag-to-accept
     * control, and any other value selects the accept and refuse buttons.
     */
    private boolean isBotaoArrastavel = true;

    private View layPontoApoio;
    private TextView txtPontoApoioNome;
    private TextView txtPontoApoioFila;
    private BottomSheetDialog modalDadosBancarios;
    private RelativeLayout layBtnFechar;
    private RelativeLayout layComecar;
    private View laySuspenso;
    private AppCompatImageView imgAvisoIcon;
    private AppCompatImageView imgExpandir;
    private TextView txtAvisoTitulo;
    private TextView txtAvisoMensagem;

    private RelativeLayout layAvisoEscondido;
    private BottomSheetDialog modalDadosCadastro;
    private RelativeLayout layAvisoCreditos;
    private TextView txtAvisoChamada;

    private Button btnFechar;
    private Button btnAvisoAcao;
    private ImageView imgSombra;

    private View layAceitarCorrida;
    /**
     * Non-null while the reskinned accept fragment is on screen. verificarCorridasDisponiveis
     * shows no new offer until onFinish sets it back to null.
     */
    private AceiteFragment aceiteFragment;
    /**
     * Key of a one-shot flag in the "SHARED_PREFS" file. When set, onResume clears it and opens
     * AutorizacaoActivity.
     */
    private static final String SHARED_PREFS_REDIRECT_AUTORIZACAO = "RedirectAutorizacao_MainTaxistaActivity";

    private ConfiguracaoTaxistaSetupObj configTaxistaObj;
    private ObterCorridaAtivaTaxistaService obterCorridaAtivaTaxistaService;

    /**
     * Copy of the latest non-empty list of available rides. It is set to null when the list comes
     * back empty or failed, or when a trip ends finished or cancelled.
     */
    protected CorridasDisponiveisObj.CorridaDisponivelJson[] listaCorridas;
    /**
     * Tells the countdown callbacks whether the driver touched accept or reject on the current
     * offer. It is reset to false each time an inline offer is shown, and it decides whether an
     * expired offer counts as ignored.
     */
    private boolean interagiuComAceite = false;

    private CNHNaoPreenchidaController cnhNaoPreenchidaController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loaded ahead of super.onCreate. The offer, registration, bank-data and credit-notice
        // code below all read configTaxistaObj.
        this.configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(getApplicationContext());

        cnhNaoPreenchidaController = new CNHNaoPreenchidaController(this);

        // The extra is read and removed right away, so a later read of the same intent does not
        // repeat it. goingMapScreen becomes true only when both the flag and shouldFinishActivity
        // hold.
        boolean isTaxiLivre = getIntent().getBooleanExtra("br.com.zentavio.taximachine.MainTaxistaActivity", false);
        getIntent().removeExtra("br.com.zentavio.taximachine.MainTaxistaActivity");
        if (isTaxiLivre && super.shouldFinishActivity()) {
            goingMapScreen = true;
        }

        super.onCreate(savedInstanceState);

        // Realiza o logout quando solicitado pela intent
        boolean realizarLogout = getIntent().getBooleanExtra("br.com.zentavio.taxi.taximachine.CALL_LOGOUT", false);
        // Removed before acting, so the logout runs once for this intent even if the intent is
        // read again.
        getIntent().removeExtra("br.com.zentavio.taxi.taximachine.CALL_LOGOUT");
        if (realizarLogout) {
            logoutTaxista(false);
        }

        // Each new instance restarts from a server query on its first normal resume.
        recontextualizacao = true;

        // This extra is not removed here. realizarLogoutForcado receives the inactivity message
        // text and the flag true.
        if (getIntent().getBooleanExtra(Util.LOGOUT_POR_INATIVIDADE,false)) {
            String mensagemInatividade = getResources().getString(R.string.aviso_logout_inatividade);
            realizarLogoutForcado(mensagemInatividade, true);
        }

        // showDialogAtualizacao removes this extra as well, so the second removal has nothing left
        // to remove.
        if (getIntent().getBooleanExtra(MainTaxistaActivity.INTENT_ATUALIZACAO_APP, false)) {
            showDialogAtualizacao();
            getIntent().removeExtra(MainTaxistaActivity.INTENT_ATUALIZACAO_APP);
        }

        // Asks for the notification permission using the soft request code from ManagerUtil.
        ManagerUtil.verificarPermissaoNotificacao(this, ManagerUtil.PERMISSION_REQUEST_CODE_SOFT);
        // Binds the credit-notice views with findViewById, so it has to run after super.onCreate
        // has put the layout in place.
        configurarAvisoCredito();
        // May start several news screens on top of this one.
        carregarNovidades();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.getBooleanExtra(Util.LOGOUT_POR_INATIVIDADE,false)) {
            String mensagemInatividade = getResources().getString(R.string.aviso_logout_inatividade);
            realizarLogoutForcado(mensagemInatividade, true);
        }

        if (intent.getBooleanExtra(MainTaxistaActivity.INTENT_ATUALIZACAO_APP, false)) {
            showDialogAtualizacao();
            intent.removeExtra(MainTaxistaActivity.INTENT_ATUALIZACAO_APP);
        }
    }

    public void carregarNovidades() {
        // Returns immediately when there is no news, whether the list is null or empty.
        ArrayList<TelaNovidadeActivity.FindNovidade> novidadeArrayList = TelaNovidadeActivity.FindNovidade.obterNovidades(this);
        if (novidadeArrayList == null || novidadeArrayList.size() == 0) {
            return;
        }

        // Started from the last index down to 0, so the activity for index 0 ends up on top. For
        // [A, B, C] the order is C, B, A: the driver sees A first, then B and C as each screen is
        // closed.
        for (int novidadePos = novidadeArrayList.size()-1; novidadePos >= 0 ; novidadePos--) {
            Intent telaNovidade = new Intent(this, TelaNovidadeActivity.class);
            telaNovidade.putExtra("INTENT_NOVIDADE", novidadeArrayList.get(novidadePos));
            startActivity(telaNovidade);
        }
    }

    @Override
    protected void setContentView() {
        // When the device is locked, the window shows over the lock screen and turns the display
        // on. API 27 and later use the activity methods, and older releases use window flags.
        if (ManagerUtil.isTelaBloqueada(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                //Para Android 8.1 (API 27) ou superior
                this.setTurnScreenOn(true);
                this.setShowWhenLocked(true);
            } else {
                //Para versões anteriores
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
        }
        // Applied whether or not the device is locked, so the screen stays on while this window is
        // visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);
        // The footer comes from a ViewStub filled with the taxi footer layout. A ViewStub can be
        // inflated only once, so this runs once per content setup.
        ViewStub stubFooter = findViewById(R.id.incFooter);
        stubFooter.setLayoutResource(R.layout.footertaxi);
        stubFooter.inflate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Logs the size of the saved state after the base class has filled it.
        Util.logBundleSize("MainTaxistaActivity", outState);
    }

    protected void mostrarAceitarCorrida(CorridasDisponiveisObj.CorridaDisponivelJson corridaObj) {
        // While a countdown is running, a second offer is dropped rather than replacing the one on
        // screen.
        if (aceiteHandler.isContandoSegundosRestantes()) {
            return;
        }

        if(corridaObj == null){
            return;
        }

        this.corrida = corridaObj;
        // corrida and eventos are assigned before the rejection checks below. An offer that ends
        // up not shown still leaves them set.
        eventos = corrida.getEventoSolicitacaos();

        // The control chosen here decides which layout AceiteHandler shows and which countdown
        // views it starts.
        isBotaoArrastavel = "1".equals(PreferencesObj.getInstance(this).getTipoBotaoAceite(this.configTaxistaObj));
        if (isBotaoArrastavel) {
            // Drag mode: a completed drag accepts with state 0. A reject drag records the local
            // rejection and hides the inner layout.
            this.aceiteHandler.exibirBotaoArrastavel(() -> aceitarCorrida(0), () -> {
                rejeitarCorrida();
                layAceitarCorrida.setVisibility(View.GONE);
            });
        } else {
            // Button mode: the click listeners are set again for every offer, so each press acts
            // on the current corrida field.
            this.aceiteHandler.exibirBotaoClicavel(true);
            btnAceitar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aceitarCorrida(0);
                }
            });

            final Button btnRecusar = this.findViewById(R.id.btnRecusar);
            btnRecusar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rejeitarCorrida();
                }
            });
        }

        // The offer is shown only when the first event exists and has at least one per-driver
        // entry. That entry later supplies the pickup distance.
        if (eventos.length > 0 && eventos[0].getTaxistaEventoSolicitacaos().length > 0) {
            RejeitarListSetupObj rejeitarListObj = RejeitarListSetupObj.getInstance();
            boolean rejeitada = rejeitarListObj.isSolicitacaoIDRejected(corrida.getId());
            boolean rejeitadaTaxista = rejeitarListObj.isEventoSolicitacaoIDRejected(eventos[0].getId());

            // Both lists are checked: a rejected request id hides every event of that request, and
            // an event id hides just that event, which is how accepted events are recorded.
            if (!rejeitada && !rejeitadaTaxista) {
                SolicitacaoSetupObj.setHoraSolicitacao(Util.getHoraFormatada(eventos[0].getData_hora()));

                // The configured waiting time replaces the static default whenever Util.ehVazio
                // reports its text form as non-empty.
                if (!Util.ehVazio(String.valueOf(configTaxistaObj.getTempo_espera()))) {
                    segundosRestantes = configTaxistaObj.getTempo_espera();
                }
                // segundosRestantes is static, so a configured waiting time stays in effect for
                // later offers and for other instances of this activity.
                aceiteHandler.setSegundosRestantes(segundosRestantes);
                // Starts the countdown views that match the chosen control type.
                aceiteHandler.inicializarViewsAceiteCountdown(isBotaoArrastavel);

                // Seta header
                TextView txtHeader = findViewById(R.id.txtHeader);
                txtHeader.setVisibility(View.VISIBLE);
                txtHeader.setText(configTaxistaObj.getNomeBandeira());

                // The back arrow in the header is hidden while an offer is open.
                final View btnVoltar = findViewById(R.id.btnBackHeader);
                btnVoltar.setVisibility(View.GONE);

                // On Android 10 and later, when the screen is locked or the app is not in the
                // foreground, and the dynamic-area fragment is not visible, the display is not
                // reported to the server. The skip is logged as an exception instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        && (ManagerUtil.isTelaBloqueada(this) || !ManagerUtil.isApplicationInForeground(this)) && !fragmentDinamicaArea.isVisible()) {
                    CrashUtil.logException(new Exception("Exibição de aceite não registrada por não ter sido exibida ao usuário."));
                } else {
                    // Grava o registro de que a solicitação foi aberta para o usuário
                    SolicitacaoRecebidaObj registroObj = new SolicitacaoRecebidaObj();
                    // The id sent comes from CorridasDisponiveisTaxiObj's last viewed offer, not
                    // from corrida.getId().
                    registroObj.setSolicitacaoID(CorridasDisponiveisTaxiObj.getInstance().getCorridaDisponivelVisualizada());
                    registroObj.setTaxistaID(taxiObj.getTaxistaID());

                    RegistroExibicaoAceiteService registroExibicaoAceiteService = new RegistroExibicaoAceiteService(this, new ICallback() {
                        @Override
                        public void callback(String msgError, Serializable response) {
                            if (msgError != null) {
                                CrashUtil.logException(new Exception(msgError));
                            }
                        }
                    });
                    // Failures never reach the driver. The callback only logs msgError through
                    // CrashUtil.
                    registroExibicaoAceiteService.setShowErrorMessage(false);
                    registroExibicaoAceiteService.enviar(registroObj);
                }

                // A request paid by ticket or voucher counts as corporate. The flag is saved
                // together with the request object before the offer is shown.
                solObj.setCorridaCoorporativa(corridaObj.isPedidoViaTicket() || corridaObj.isPedidoViaVoucher());
                solObj.salvar(this);

                // Both the include and its inner layout are made visible. contextualizarAmbiente,
                // the timeout callback and onFinish hide both again.
                this.findViewById(R.id.incAceitarCorrida).setVisibility(View.VISIBLE);
                this.layAceitarCorrida.setVisibility(View.VISIBLE);

                // The timer is restarted and the interaction flag cleared before counting starts,
                // so earlier offers cannot affect this one.
                aceiteHandler.reiniciarTempoAceite();
                interagiuComAceite = false;
                // The first callback treats the offer as ignored. If auto-disconnect is on, the
                // driver never touched it and the taxi is LIVRE, the request id is added to the
                // ignored list. For example, with a configured limit of 3, the third such offer
                // forces the inactivity logout. It then hides the offer, logs the ignored-ride
                // event with its earnings and clears corrida.
                aceiteHandler.contarTempoAceite(isBotaoArrastavel, () -> {
                    if (configTaxistaObj.isUsarDesconectarTaxistasAutomaticamente() && !interagiuComAceite && taxiObj.getStatus().equals(StatusTaxiEnum.LIVRE)) {
                        taxiObj.adicionaSolicitacaoIgnorada(getCorridaID());
                        if (taxiObj.getQuantidadeSolicitacoesIgnoradas() >= configTaxistaObj.getQuantidadeAceitesDesconectarAutomaticamente()) {
                            String mensagemInatividade = getResources().getString(R.string.aviso_logout_inatividade);
                            realizarLogoutForcado(mensagemInatividade, true);
                        }
                    }
                    this.layAceitarCorrida.setVisibility(View.GONE);
                    this.findViewById(R.id.incAceitarCorrida).setVisibility(View.GONE);
                    if (this.corrida != null) {
                        AnalyticsUtil.logRideIgnoredEvent(this, this.corrida.getValorGanho());
                    }
                    this.corrida = null;
                }, () -> {
                    // The second callback resets the ignored-offer count and saves the taxi once
                    // the driver has touched accept or reject, so only consecutive ignored offers
                    // add up.
                    if (configTaxistaObj.isUsarDesconectarTaxistasAutomaticamente() && interagiuComAceite) {
                        taxiObj.limparSolicitacoesIgnoradas();
                        taxiObj.salvar(this);
                    }
                });

                aceiteHandler.setCorridaObj(this.corrida);
                // podeUsarCreditos from the stored request decides how the credit-related fields
                // are filled.
                aceiteHandler.popularViewsAceite(solObj.podeUsarCreditos());
                // Pickup distance in km comes from the first per-driver entry of the first event
                // and stays null when there are no events.
                Double distanciaPontoOrigem = null;
                if (eventos != null && eventos.length > 0){
                    CorridasDisponiveisObj.EventoSolicitacao evento = eventos[0];

                    if (evento != null) {
                        distanciaPontoOrigem = evento.getTaxistaEventoSolicitacaos()[0].getDistancia_km();
                    }
                }

                aceiteHandler.prepararEPopularTags(distanciaPontoOrigem);
                // calcularDistancia is computed for the same offer that is passed in, and both go
                // to the route list.
                aceiteHandler.carregarRota(this.corrida,calcularDistancia(this.corrida));
            }
        }
    }

    @Override
    protected void aceitarCorrida(int tipoEstadoAceite) {
        // Set before the null check, so the countdown callbacks see an interaction even when there
        // is no offer to accept.
        interagiuComAceite = true;

        //Corrida nula não precisa continuar o aceite
        if(corrida == null){
            return;
        }
        // Marks the countdown as stopped. From then on mostrarAceitarCorrida and
        // verificarCorridasDisponiveis no longer block a new offer.
        aceiteHandler.setContandoSegundosRestantes(false);
        AceitarCorridaObj aceitarObj = new AceitarCorridaObj();
        aceitarObj.setId(corrida.getId());
        // The user id sent with the acceptance is the token held in configObj. tipoEstadoAceite is
        // passed through unchanged, and both inline controls pass 0.
        aceitarObj.setUser_id(configObj.getToken());
        aceitarObj.setTaxista_id(taxiObj.getTaxistaID());
        aceitarObj.setVersao(ManagerUtil.getAppVersion(this));
        aceitarObj.setEstadoAceite(tipoEstadoAceite);

        solObj.setCorridaCoorporativa(corrida.isPedidoViaTicket() || corrida.isPedidoViaVoucher());
        solObj.salvar(this);
        // The overload in the base class sends the acceptance, and its result comes back through
        // onPostAceitarCorrida.
        this.aceitarCorrida(aceitarObj);
    }

    @Override
    protected void onPostAlterarStatusTaxi(String msgError, Serializable serviceObj) {
        // When the taxi turns OCUPADO during an offer countdown, the remaining seconds drop to 0.
        if (taxiObj.getStatus() == StatusTaxiEnum.OCUPADO && aceiteHandler.isContandoSegundosRestantes()) {
            aceiteHandler.setSegundosRestantes(0);
        }

        if (serviceObj != null) {
            AlterarStatusTaxiObj statusTaxiObj = (AlterarStatusTaxiObj)serviceObj;

            if (statusTaxiObj.isSuccess()) {
                // The ride list is refreshed only when the fragment currently in fragment_frame is
                // a CorridasFragment that is still added.
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                if (fragmentManager.findFragmentById(R.id.fragment_frame) instanceof CorridasFragment) {
                    CorridasFragment corridasFragment = ((CorridasFragment) fragmentManager.findFragmentById(R.id.fragment_frame));
                    if (corridasFragment != null && corridasFragment.isAdded()){
                        corridasFragment.atualizarTela(true);
                    }
                }

                // After a successful status change, the support-point header is rebuilt from the
                // last stored position and any looping alert sound is stopped.
                processarPontoApoio(ultimaPosicaoSetupObj);
                SoundManager.eliminarLoopSom();
            }
        }
    }

    @Override
    protected void onPostAceitarCorrida(String msgError, Serializable serviceObj) {
        // Runs whatever msgError holds, so the offer is hidden after both a successful and a
        // failed acceptance.
        esconderCorrida();
    }

    private void esconderCorrida() {
        // The accepted event id goes into the rejection list so the same event is never offered
        // again by the countdown flow. AceiteFragment's offers leave corrida null.
        if (corrida != null && corrida.getEventoSolicitacaos() != null && corrida.getEventoSolicitacaos().length > 0) {
            rejeitarObj.addEventoSolicitacaoID(this, corrida.getEventoSolicitacaos()[0].getId());
        }

        // With true, the stored request is deleted unless its status is an active trip status.
        contextualizarAmbiente(true);
    }

    @Override
    protected String getCorridaID() {
        if (this.corrida != null){
            return this.corrida.getId();
        }

        return null;
    }

    @Override
    protected String getCorridaEventoSolicitacaoID() {
        if (this.corrida != null && this.corrida.getEventoSolicitacaos() != null && this.corrida.getEventoSolicitacaos().length > 0){
            return this.corrida.getEventoSolicitacaos()[0].getId();
        }

        return null;
    }

    @Override
    protected void inicializarView() {
        // The base class initializes first, so its views exist before this class adds its own.
        super.inicializarView();

        // Top
        layPontoApoio = findViewById(R.id.incPontoApoio);
        // Configuration is reloaded on every tap, so a changed queue-display setting takes effect
        // without recreating the activity. The support-point name is passed to whichever screen
        // opens.
        layPontoApoio.setOnClickListener(v -> {
            Class<?> classDestino = ConfiguracaoTaxistaSetupObj.carregar(MainTaxistaActivity.this).isExibirNomeTaxistaFila() ? DetalheFilaActivity.class : ListaPAActivity.class;
            Intent intent = new Intent(MainTaxistaActivity.this, classDestino);
            intent.putExtra("nomeAreaPA", ultimaPosicaoSetupObj.getPontoApoio());
            startActivity(intent);
        });
        laySuspenso = findViewById(R.id.incSuspenso);

        txtPontoApoioNome = findViewById(R.id.txtPontoApoioNome);
        txtPontoApoioFila = findViewById(R.id.txtPontoApoioFila);

        btnAceitar = findViewById(R.id.btnAceitar);
        // Shared singleton, the same instance RejeitarListSetupObj.getInstance returns in
        // mostrarAceitarCorrida and onRejeitar.
        rejeitarObj = RejeitarListSetupObj.getInstance();
        layAceitarCorrida = this.findViewById(R.id.layAceitarCorrida);
        // The offer include starts hidden and becomes visible only in mostrarAceitarCorrida.
        findViewById(R.id.incAceitarCorrida).setVisibility(View.GONE);

        // AceiteHandler receives every view of the inline offer layout here.
        // mostrarAceitarCorrida, onPause, onResume and contextualizarAmbiente all use
        // aceiteHandler, so this setup must come first.
        aceiteHandler = new AceiteHandler();
        aceiteHandler.setContext(this);
        aceiteHandler.setLayObservacao(findViewById(R.id.layObservacao));
        aceiteHandler.setTxtObservacao(findViewById(R.id.txtObservacao));
        aceiteHandler.setTxtObsTop(findViewById(R.id.txtObservacaoTop));
        aceiteHandler.setTxtNovaSolicitacao(findViewById(R.id.txtNovaSolicitacao));
        aceiteHandler.setTxtOS(findViewById(R.id.txtNumeroOS));
        aceiteHandler.setLayAgendamento(findViewById(R.id.layAgendamento));
        aceiteHandler.setTxtCorridaProgramadaAviso(findViewById(R.id.txtCorridaProgramadaAviso));
        aceiteHandler.setLayPagamento(findViewById(R.id.layPagamento));
        aceiteHandler.setTxtPagamento(findViewById(R.id.txtPagamento));
        aceiteHandler.setImgPagamentoView(findViewById(R.id.imgPagamento));
        aceiteHandler.setTxtValorKm(findViewById(R.id.txtValorKmAceitarCorrida));
        aceiteHandler.setTxtTaxaDeslocamento(findViewById(R.id.txtTaxaDeslocamento));
        aceiteHandler.setRvRota(findViewById(R.id.rvRota));
        aceiteHandler.setFlexboxLayout(findViewById(R.id.layTagsFlexBox));
        aceiteHandler.setSeekAceitar(findViewById(R.id.seekAceite));
        aceiteHandler.setProgressBarTemporizador(findViewById(R.id.progressBarTemporizador));
        aceiteHandler.setTxtCountdown(findViewById(R.id.txtTemporizadorArrastavel));
        aceiteHandler.setImgSeekAceitar(findViewById(R.id.imgSeekAceitar));
        aceiteHandler.setImgSeekRejeitar(findViewById(R.id.imgSeekRejeitar));
        aceiteHandler.setClBottomArrastavel(findViewById(R.id.clBottomArrastavel));
        aceiteHandler.setLayBottomClicavel(findViewById(R.id.layBottomClicavel));
        aceiteHandler.setBtnAceitar(btnAceitar);
        aceiteHandler.setBtnRecusar(findViewById(R.id.btnRecusar));
    }

    private void rejeitarCorrida() {
        // Counted as an interaction even with no offer, so the second countdown callback can still
        // reset the ignored-offer count.
        interagiuComAceite = true;

        if(corrida == null){
            return;
        }

        // Realiza rejeição local da solicitação
        rejeitarObj.addSolicitacaoID(this, corrida.getId());
        // Deletes the stored request unless it is an active trip, then hides the offer and stops
        // the countdown.
        contextualizarAmbiente(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the countdown flag lets onResume and a later offer show a new accept screen
        // instead of being blocked.
        aceiteHandler.setContandoSegundosRestantes(false);
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume, so alerts handled during resume are no longer suppressed
        // by the map-screen flag.
        goingMapScreen = false;
        super.onResume();

        if (getIntent().getBooleanExtra(MainTaxistaActivity.INTENT_ATUALIZACAO_APP, false)) {
            showDialogAtualizacao();
            getIntent().removeExtra(MainTaxistaActivity.INTENT_ATUALIZACAO_APP);
        }

        // While the automatic-notification modal is shown, the rest of resume is skipped,
        // including registration with the message controller.
        if(isExibirModalNotificacaoAutomatica()){
            exibirNotificacaoAutomatica();
            return;
        }

        // Registers this activity as a client receiver, so pushed objects reach
        // notificationCallback. The logged-out check comes after this.
        mc.addClientReceiver(this);

        // Se o taxista foi deslogado, fecha a tela imediatamente
        if (loggedOut) {
            this.finish();
            return;
        }

        // Rebuilds the support-point header from the last stored position.
        processarPontoApoio(ultimaPosicaoSetupObj);

        //Desbloqueia o aparelho após o onResume
        ManagerUtil.unlockPhone(this.getWindow());

        // Chain after the driver's data loads: update the footer and the CNH block, then have the
        // CNH controller require an expiry date. Its callback re-runs those updates on the UI
        // thread and, 100 ms later, the registration and bank-data checks.
        DadosCondutorUtil.carregarDados(this, false, true, () -> {
            atualizarFooter();
            verificarCNHVencidaImpedindoAceite();
            cnhNaoPreenchidaController.exigirDataVencimento(()-> {
                // Utilizado handler para rodar após exibição de modal
                if(!Util.isRunning(this)){
                    return;
                }
                runOnUiThread(() -> {
                    handler.postDelayed(() -> {
                        // Bank data is checked only when validarDadosCadastro opened no
                        // registration prompt, so the two modals never stack.
                        boolean cadastroValido = validarDadosCadastro();
                        if (cadastroValido) {
                            validarDadosBancarios();
                        }
                    }, 100);
                    atualizarFooter();
                    verificarCNHVencidaImpedindoAceite();
                    // The dynamic-area fragment re-checks its expired-CNH notice along with the
                    // footer.
                    fragmentDinamicaArea.validarExibicaoAvisoCNHVencida();
                    atualizarAvisoCredito();
                });
            });
        });

        // One-shot redirect: the flag is cleared before AutorizacaoActivity starts, and the rest
        // of this resume is skipped.
        if (getRedirectAutorizacao()) {
            MainTaxistaActivity.setRedirectAutorizacao(MainTaxistaActivity.this, false);
            Intent it = new Intent(MainTaxistaActivity.this, AutorizacaoActivity.class);
            startActivity(it);
            return;
        }

        // Se houver corrida disponível pendente de exibição, exibe o aceite em vez do fluxo normal
        CorridasDisponiveisObj corridasObj = CorridasDisponiveisService.getCorridaDisponivelPopupTaxista();
        // A running countdown means an offer is already on screen, so neither a new offer nor
        // recontextualization happens on this resume.
        boolean fluxoNormal = !aceiteHandler.isContandoSegundosRestantes();
        // An offer the service stored for a popup is shown only when the response succeeded and a
        // most recent ride can be found. That takes the place of the normal flow.
        if (corridasObj != null && !aceiteHandler.isContandoSegundosRestantes() && corridasObj.isSuccess() && corridasObj.buscarCorridaMaisRecente(this) != null) {
            verificarCorridasDisponiveis(corridasObj);
            fluxoNormal = false;
        }

        if (fluxoNormal) {
            CrashUtil.log("MainTaxistaActivity::onResume() - fluxoNormal = true");

            // The first normal resume after onCreate asks the server for the active trip. Later
            // resumes only re-apply local state and delete a non-active stored request.
            if (MainTaxistaActivity.recontextualizacao) {
                MainTaxistaActivity.recontextualizacao = false;
                contextualizacaoInicial();
            } else {
                contextualizarAmbiente(true);
            }
        }
    }

    private Class<?> getClasseCadastroComDadosPendentes() {
        // Retorna a etapa de cadastro com dados exigidos pendentes, ou null se não houver
        if (configTaxistaObj.isExigirCidadeEmplacamento() || configTaxistaObj.isExigirVeiculoProprio() || configTaxistaObj.isExigirNumeroCRLV()) {
            // Decided from configuration flags alone. Any vehicle requirement picks the vehicle
            // step first.
            return CadastroEtapaVeiculoActivity.class;
        } else if (configTaxistaObj.isExigirDocumentosPagamentoAutomatico() && !configTaxistaObj.isExigirDadosBancarios()) {
            // The document-photo step is chosen only when automatic-payment documents are required
            // and bank data is not. A bank-data requirement is left to validarDadosBancarios.
            return CadastroEtapaFotoDocumentosActivity.class;
        }

        return null;
    }

    private boolean validarDadosCadastro() {
        // True tells onResume to go on to the bank check. While the CNH sheet or the bank modal is
        // open, no registration modal is stacked on top.
        if (cnhNaoPreenchidaController != null && cnhNaoPreenchidaController.isBottomSheetShowing()) {
            return true;
        }

        if(modalDadosBancarios != null && modalDadosBancarios.isShowing()) {
            return true;
        }

        Class<?> classe = getClasseCadastroComDadosPendentes();
        // Nothing is required, so a registration modal left open from earlier is dismissed.
        if(classe == null) {
            if(modalDadosCadastro != null && modalDadosCadastro.isShowing()){
                modalDadosCadastro.dismiss();
            }
            return true;
        }

        // An open registration modal is left as it is and still reports pending data.
        if(modalDadosCadastro != null && modalDadosCadastro.isShowing()){
            return false;
        }

        mudarStatusTaxi(true);
        // The modal's action marks the registration as being edited, then opens the edit screen
        // for the chosen step. There is no close button.
        modalDadosCadastro = ModalBottomSheet.show(this,
                getString(R.string.titulo_complete_cadastro),
                getString(R.string.descricao_complete_cadastro),
                true, false,
                getString(R.string.completar_cadastro),
                () -> {
                    CadTaxiObj.carregar(this).setAlterandoCadastro(this,true);
                    CadastroBaseActivity.abrirTelaDeEdicao(this, classe);
                },
                false, null, null, false, null);
        return false;
    }

    private void validarDadosBancarios() {
        // No bank prompt while the CNH sheet is open.
        if (cnhNaoPreenchidaController != null && cnhNaoPreenchidaController.isBottomSheetShowing()) {
            return;
        }

        // When bank data is neither required nor requested, a modal still open from an earlier
        // configuration is dismissed.
        if (!configTaxistaObj.isExigirDadosBancarios() && !configTaxistaObj.isSolicitarDadosBancarios()) {
            if(modalDadosBancarios == null || !modalDadosBancarios.isShowing()) {
                return;
            }

            modalDadosBancarios.dismiss();
            return;
        }

        // A merely requested, optional prompt appears once. The stored flag set on close or
        // dismiss keeps it from coming back.
        if (configTaxistaObj.isSolicitarDadosBancarios() && CadTaxiObj.isJaExibiuModalDadosBancarios(this)) {
            return;
        }

        if(modalDadosBancarios != null && modalDadosBancarios.isShowing()) {
            return;
        }

        // Only the requested, optional case gets a close button and can be dismissed. When bank
        // data is required, the modal has no way out except the update action.
        boolean exibirBtnFecharModal = configTaxistaObj.isSolicitarDadosBancarios();
        mudarStatusTaxi(true);
        modalDadosBancarios = ModalBottomSheet.show(this,
                getString(R.string.titulo_dados_bancarios),
                getString(R.string.descricao_dados_bancarios),
                true,
                false,
                getString(R.string.atualizar_cadastro),
                () -> {
                    CadTaxiObj.carregar(this).setAlterandoCadastro(this,true);
                    if (configTaxistaObj.isExigirDadosBancarios() || configTaxistaObj.isSolicitarDadosBancarios()) {
                        CadastroBaseActivity.abrirTelaDeEdicao(this, CadastroEtapaDadosBancariosActivity.class);
                    }
                },
                exibirBtnFecharModal,
                getString(R.string.fechar),
                () -> CadTaxiObj.setJaExibiuModalDadosBancarios(this,true),
                exibirBtnFecharModal, (dialog) -> {
                    CadTaxiObj.setJaExibiuModalDadosBancarios(this,true);
                });
    }

    @Override
    protected boolean canShowAlerts() {
        // Alerts stay hidden while the map-screen flags are set. Otherwise the base class decides.
        if (goMapScreen || goingMapScreen) {
            return false;
        }

        return super.canShowAlerts();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void contextualizacaoInicial() {
        // On a successful reply, the stored request is updated from the server's active trip, a
        // possible cancellation is reported, and the state is re-applied with deletion. A null or
        // unsuccessful reply counts as a communication failure.
        obterCorridaAtivaTaxistaService = new ObterCorridaAtivaTaxistaService(this, true, (msgError,serviceObj) -> {
            boolean falhaComunicacao = true;

            if (serviceObj != null){
                ObterCorridaAtivaTaxistaObj corridaAtivaTaxistaObj = (ObterCorridaAtivaTaxistaObj)serviceObj;
                if(corridaAtivaTaxistaObj.isSuccess()) {
                    // Atualiza o objeto de solicitação com a obtida
                    if (corridaAtivaTaxistaObj.getResponse() != null) {

                        String solicitacaoId = solObj.updateFromRecontextualizacao(this, corridaAtivaTaxistaObj.getResponse());
                        // The taxi status is reset on cancellation only when the server reports no
                        // other requests, that is qtdSolicitacoes == 0.
                        exibirMotivoCancelamento(solicitacaoId, corridaAtivaTaxistaObj.getResponse().getQtdSolicitacoes() == 0);
                    }

                    contextualizarAmbiente(true);
                    falhaComunicacao = false;
                }
            }

            if (falhaComunicacao) {

                // Mostra mensagem ao usuário
                handler.post(() -> Toast.makeText(MainTaxistaActivity.this, getResources().getString(R.string.novaTentativa) + " 10 s", Toast.LENGTH_LONG).show());

                // Cria uma nova chamada após 10s de espera
                handler.postDelayed(() -> {
                    // The retry chain repeats every 10 s until a reply succeeds and stops once the
                    // activity is paused.
                    if (!isPaused) {
                        contextualizacaoInicial();
                    }
                }, 10000);
            }
        });

        // The ride list stays unclickable until contextualizarAmbiente makes it clickable again.
        this.layListaCorridas.setClickable(false);
        this.setMainButton(StatusMainButtonEnum.CORRIDA);

        // Limpa dados de áreas dinâmicas
        AreasDinamicasManager.getInstance(this).limparDados();

        ObterCorridaAtivaTaxistaObj data = new ObterCorridaAtivaTaxistaObj(configObj.getToken(), taxiObj.getTaxistaID());
        // The request goes out first. The local pass below then shows the stored state right away
        // without deleting it, and the server reply later runs the full pass again.
        obterCorridaAtivaTaxistaService.enviar(data);

        // Skipped when the stored request was cancelled by the driver, leaving that state to the
        // server reply.
        if (!solObj.getCanceladaPeloTaxista()) {
            contextualizarAmbiente(false);
        }
    }

    private void exibirMotivoCancelamento(String solicitacaoId, boolean modificarStatusTaxi) {

        // An empty id means no active request, so there is nothing to check.
        if (Util.ehVazio(solicitacaoId)) {
            return;
        }

        StatusCorridaTaxistaService service = new StatusCorridaTaxistaService(this, (msgError, serviceObj) -> {

            StatusCorridaTaxistaObj obj = (StatusCorridaTaxistaObj)serviceObj;
            // Returns quietly on a failed call or an empty reply. Only the first request returned
            // is examined.
            if (obj == null || Util.ehVazio(obj.getResponse()) || Util.ehVazio(obj.getResponse().getSolicitacoes())) {
                return;
            }

            StatusCorridaTaxistaObj.StatusCorridaJson statusCorrida = obj.getResponse().getSolicitacoes()[0];
            if (StatusSolicitacaoEnum.CANCELADO.getData().equals(statusCorrida.getStatusSolicitacao_status())) {

                // Set to LIVRE only when the caller found no remaining requests. The cancellation
                // message is shown in either case.
                if (modificarStatusTaxi) {
                    taxiObj.setStatus(StatusTaxiEnum.LIVRE);
                    taxiObj.salvar(this);
                    mudarStatusTaxi(false);
                    atualizarFooter();
                }

                // Shows who cancelled and why on whatever activity is current.
                MessageController.getInstance(MainTaxistaActivity.this).showCancellationMessageOnCurrentActivity(statusCorrida.getReponsavelCancelamento(), statusCorrida.getMotivoCancelamento());
            }
        });

        StatusCorridaTaxistaObj data = new StatusCorridaTaxistaObj(configObj.getToken(), taxiObj.getTaxistaID(), solicitacaoId, null);
        service.enviar(data);
    }

    /**
     * Shared by every path that ends an offer or a trip. apagarObj decides whether a non-active
     * stored request is deleted.
     */
    private void contextualizarAmbiente(boolean apagarObj) {
        this.layListaCorridas.setClickable(true);
        this.setMainButton(StatusMainButtonEnum.CORRIDA);

        SolicitarTaxiObj.StatusSolicitacaoObj statusSolicitacao = solObj.getSolicitacao().getStatusSolicitacao();
        Util.dlog("--- Status = " + (statusSolicitacao != null ? statusSolicitacao.getStatus() : "nulo") + "----------------");

        // Any non-empty status other than FINALIZADO, NAO_ATENDIDO, AGUARDANDO_ACEITE or CANCELADO
        // counts as an active trip. The toggle is checked, the taxi is saved as OCUPADO and the
        // trip is followed.
        if (statusSolicitacao != null && !Util.ehVazio(statusSolicitacao.getStatus()) && !StatusSolicitacaoEnum.FINALIZADO.getData().equals(statusSolicitacao.getStatus()) && !StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(statusSolicitacao.getStatus()) &&
                !StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(statusSolicitacao.getStatus()) && !StatusSolicitacaoEnum.CANCELADO.getData().equals(statusSolicitacao.getStatus())) {
            if (tbStatusTaxi != null) {
                tbStatusTaxi.setChecked(true);
            }

            taxiObj.setStatus(StatusTaxiEnum.OCUPADO);
            taxiObj.salvar(this);

            Util.showIconStatusBar(this, StatusTaxiEnum.getText(StatusTaxiEnum.OCUPADO.getData(), this));

            acompanharSolicitacao();
        } else {
            // Only FINALIZADO and CANCELADO free the taxi here. A null status, NAO_ATENDIDO or
            // AGUARDANDO_ACEITE leave the taxi status as it is.
            if (statusSolicitacao != null && (StatusSolicitacaoEnum.FINALIZADO.getData().equals(statusSolicitacao.getStatus()) || StatusSolicitacaoEnum.CANCELADO.getData().equals(statusSolicitacao.getStatus()))) {
                //Limpa variável local de lista de corridas para que o botão não carregue os dados imediatamente ao abrir a tela de mapa
                listaCorridas = null;

                NotificationManager manager = (NotificationManager)getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(2);

                if (tbStatusTaxi != null) {
                    tbStatusTaxi.setChecked(false);
                }

                taxiObj.setStatus(StatusTaxiEnum.LIVRE);
                taxiObj.salvar(this);
                mudarStatusTaxi(false);

                Util.showIconStatusBar(this, StatusTaxiEnum.getText(StatusTaxiEnum.LIVRE.getData(), this));
                // After a finished trip, the ride list opens through a posted click, so it runs
                // after this pass completes.
                if (StatusSolicitacaoEnum.FINALIZADO.getData().equals(statusSolicitacao.getStatus())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            layListaCorridas.performClick();
                        }
                    });
                }
            }

            if (apagarObj) {
                CrashUtil.log("Main contextualizar ambiente: solicitação apagada");
                solObj.apagar(this);
            }

            // In every non-active case the offer is hidden and the countdown flag cleared, freeing
            // the screen for the next offer.
            this.layAceitarCorrida.setVisibility(View.GONE);
            this.findViewById(R.id.incAceitarCorrida).setVisibility(View.GONE);
            aceiteHandler.setContandoSegundosRestantes(false);

            if (taxiObj.hasMensagemNaoLida()) {
                // Both stored values have to be numeric text, since Integer.parseInt throws
                // otherwise. The message is replayed only when both are above zero.
                int mensagemNaoLidaId = Integer.parseInt(taxiObj.getMensagem_nao_lida_id());
                int ultimoSequencial = Integer.parseInt(taxiObj.getUltimo_sequencial());
                if (mensagemNaoLidaId > 0 && ultimoSequencial > 0) {
                    final MessageController mc = MessageController.getInstance(MainTaxistaActivity.this);

                    //Cria uma mensagem a partir do dado do usuário
                    MensagemJson mensagemJson = new MensagemJson();
                    mensagemJson.eu = false; //Como a mensagem será do atendente direcionado ao taxista, "false"
                    mensagemJson.sq = taxiObj.getUltimo_sequencial();

                    //Cria um payload de mensagem para a conversa não lida
                    final PushPayloadObj payloadObj = new PushPayloadObj();
                    payloadObj.setPushType("17");
                    payloadObj.setConversaId(taxiObj.getConversa_nao_lida_id());
                    payloadObj.setMensagemWAJson(mensagemJson);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The stored unread conversation is handed to MessageController as if
                            // its push had just arrived, posted to the UI thread.
                            mc.notificationMessageFromGCMArrived(MainTaxistaActivity.this, payloadObj, true);
                        }
                    });
                }
            } else {
                // The credit notice is refreshed only when no unread message was replayed and the
                // activity is not paused.
                if (!isPaused) {
                    atualizarAvisoCredito();
                }
            }

            // One-shot extra: the requested rides tab opens, with DISPONIVEIS as the default type,
            // and the extra is removed.
            if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("mostrar_aba_padrao")) {
                int tipoCorrida = this.getIntent().getIntExtra("mostrar_aba_padrao", TipoCorridaEnum.DISPONIVEIS.getID());

                this.getIntent().removeExtra("mostrar_aba_padrao");
                doCorridasPressed(tipoCorrida);
            }
        }
    }

    @Override
    public boolean notificationCallback(final Object object) {
        boolean objetoProcessado;

        if (object instanceof CorridasDisponiveisObj) {
            // The list update is posted to the UI thread and checks the fragment's state again
            // when it runs.
            handler.post(() -> {
                if (fragmentCorridas != null && fragmentCorridas.isAdded() && fragmentCorridas.isVisible()) {
                    fragmentCorridas.mostrarCorridas(object);
                }
            });

            // With the rides fragment visible, the list consumes the rides and no offer is shown.
            // Otherwise an untreated object goes to the offer flow, and an already treated one is
            // reported as not processed.
            if (fragmentCorridas != null && fragmentCorridas.isVisible()) {
                objetoProcessado = true;
            } else {
                CorridasDisponiveisObj currentCorridasObj = (CorridasDisponiveisObj)object;
                if (!currentCorridasObj.isObjetoTratado()) {
                    this.verificarCorridasDisponiveis(currentCorridasObj);
                    objetoProcessado = true;
                } else {
                    objetoProcessado = false;
                }
            }
        } else if (object instanceof CorridasPendentesObj) {

            // Pending rides are always consumed. A successful response also refreshes the credit
            // notice, even when the fragment is added but not visible.
            handler.post(() -> {
                if (fragmentCorridas != null && fragmentCorridas.isAdded()) {
                    if (fragmentCorridas.isVisible()) {
                        fragmentCorridas.mostrarCorridas(object);
                    }
                    if (((CorridasPendentesObj) object).isSuccess())
                        atualizarAvisoCredito();
                }
            });

            objetoProcessado = true;
        } else if (object instanceof PushPayloadObj || object instanceof TaxiPosicaoObj) {

            // Pushes and position updates are applied on the UI thread because they change views.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (object instanceof PushPayloadObj) {
                        PushPayloadObj payloadObj = (PushPayloadObj)object;

                        if (PushObjFactory.isPontoApoioPush(payloadObj)) {
                            // A support-point push updates the header with an empty notice text.
                            processarPontoApoio(payloadObj.getPontoApoio(), payloadObj.getPosicaoFila(), "");
                        } else if (PushObjFactory.isMchPayOperacaoCredito(payloadObj)) {
                            atualizarAvisoCredito();
                            // After a credit operation, the notice is refreshed and the ride
                            // list's notices are updated through the tagged fragment. A missing
                            // fragment is only logged.
                            CorridasFragment corridasFragment = (CorridasFragment)getSupportFragmentManager().findFragmentByTag(TAG_CORRIDAS_FRAGMENT);
                            if (corridasFragment != null){
                                corridasFragment.atualizarAvisosListaCorrida();
                            } else {
                                CrashUtil.logException(new Exception("Corridas Fragment é nulo"));
                            }
                        } else if (PushObjFactory.isDesafioCancelado(payloadObj)) {
                            // A cancelled challenge is cleared from the saved taxi before the
                            // modal and the dynamic area are told.
                            taxiObj.setDesafioAtivoId(null);
                            taxiObj.salvar(MainTaxistaActivity.this);
                            ModalBottomSheet.show(MainTaxistaActivity.this, getString(R.string.desafio_cancelado), getString(R.string.seu_desafio_foi_cancelado));
                            if (fragmentDinamicaArea != null) {
                                fragmentDinamicaArea.notificarDesafioCancelado();
                            }
                        }
                    } else {
                        TaxiPosicaoObj posicaoObj = (TaxiPosicaoObj)object;
                        // Short position fields: pa, pf and avt go to the header in the order
                        // area, queue position, notice text.
                        TaxiPosicaoObj.TaxiPosicaoJson posicaoJSON = posicaoObj.getResponse();
                        processarPontoApoio(posicaoJSON.getPa(), posicaoJSON.getPf(), posicaoJSON.getAvt());
                    }
                }
            });
            objetoProcessado = true;
        } else {
            objetoProcessado = false;
        }

        return objetoProcessado;
    }

    private void verificarCorridasDisponiveis(final CorridasDisponiveisObj corridasObj) {
        // Nothing is shown while either the fragment or the inline countdown already shows an
        // offer.
        if (aceiteFragment != null || aceiteHandler.isContandoSegundosRestantes()) {
            return;
        }

        // Só exibe o aceite quando o taxista está livre
        if (taxiObj.isLivre()) {
            if (corridasObj.isSuccess()){
                atualizarAvisoCredito();

                if (corridasObj.getResponse() != null && corridasObj.getResponse().getDisponiveis() != null && corridasObj.getResponse().getDisponiveis().length != 0) {
                    // The static copy in the service is cleared, so onResume does not show the
                    // same offer again.
                    listaCorridas = corridasObj.getResponse().getDisponiveis().clone();
                    CorridasDisponiveisService.setCorridasDisponiveis(null);

                    // The reskinned screen uses AceiteFragment. onFinish clears aceiteFragment so
                    // the next offer can be shown.
                    if (configTaxistaObj.isReskinTelaAceite()) {
                        // The fragment receives the most recent ride and the three callbacks of
                        // this activity, and is added to fragment_frame.
                        aceiteFragment = AceiteFragment.newInstance(TipoCorridaEnum.DISPONIVEIS.getID(), corridasObj.buscarCorridaMaisRecente(this), true);
                        aceiteFragment.setOnFinishCallback(this);
                        aceiteFragment.setOnAceitarCallback(this);
                        aceiteFragment.setOnRejeitarCallback(this);

                        this.getSupportFragmentManager().beginTransaction().add(R.id.fragment_frame, aceiteFragment).commit();
                    } else {
                        // Posted so the inline layout is filled on the UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mostrarAceitarCorrida(corridasObj.buscarCorridaMaisRecente(MainTaxistaActivity.this));
                            }
                        });
                    }
                } else {
                    //Limpa lista de disponíveis e a variável estática de corridas disponíveis carregada pelo serviço
                    listaCorridas = null;
                    CorridasDisponiveisService.setCorridasDisponiveis(null);
                    SoundManager.eliminarLoopSom();
                }
            } else {
                // A failed response only clears the local list. The service's static copy is left
                // as it was.
                listaCorridas = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = true;

        // Only the first press of Back is tracked. Other keys and repeats go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //Utiliza o "onKeyDown" para garantir que o "onKeyUp" será chamado. Neste será fechado o aplicativo.
            event.startTracking();
        } else {
            processed = super.onKeyDown(keyCode, event);
        }

        return processed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean processed;

        // A completed, uncancelled Back press sends the user to the home screen and leaves this
        // activity running instead of closing it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            // Transfere para a home
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            processed = true;
        } else {
            processed = super.onKeyUp(keyCode, event);
        }

        return processed;
    }

    private void configurarAvisoCredito() {
        layAvisoCreditos = findViewById(R.id.layAvisoCreditos);
        layAvisoEscondido = findViewById(R.id.layAvisoEscondido);
        frameBottomSheet = findViewById(R.id.bottomSheet);
        layComecar = findViewById(R.id.layComecar);
        imgSombra = findViewById(R.id.imgSombra);
        // The hidden part being visible means the notice is expanded, so a tap collapses it.
        // Otherwise a tap expands it, which happens only with a bottom sheet and margin params.
        layAvisoCreditos.setOnClickListener(viewAvisoClick -> {
            if (layAvisoEscondido.getVisibility() == View.VISIBLE) {
                imgExpandir.animate().rotation(270);

                if (frameBottomSheet != null && layComecar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

                    final ViewGroup.MarginLayoutParams comecarMargin = ((ViewGroup.MarginLayoutParams) layComecar.getLayoutParams());
                    // Heights are read before the hidden part is removed, and the margin is
                    // applied 100 ms later. For example, a 300 px notice with a 120 px expanded
                    // part gives 180 px plus the start-button height.
                    final int alturaAvisoExpandido = layAvisoEscondido.getHeight();
                    final int alturaAvisoNormal = layAvisoCreditos.getHeight();

                    handler.postDelayed(() -> {
                        comecarMargin.setMargins(0, 0, 0, (alturaAvisoNormal - alturaAvisoExpandido) + getResources().getDimensionPixelSize(R.dimen.footer_height_btn_comecar));
                        layComecar.requestLayout();
                    }, 100);

                    layAvisoEscondido.setVisibility(View.GONE);
                }

                // Collapsing while OCUPADO shows the start button again.
                if (frameBottomSheet != null && taxiObj.isOcupado()) {
                    exibirBotaoComecar();
                }
            } else if (frameBottomSheet != null && layComecar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams comecarMargin = ((ViewGroup.MarginLayoutParams) layComecar.getLayoutParams());

                imgExpandir.animate().rotation(90);
                Transition transition = new ChangeBounds();
                transition.setDuration(250L);

                // The expansion is animated with ChangeBounds over 250 ms across the content
                // container.
                TransitionManager.beginDelayedTransition(findViewById(R.id.clContent), transition);
                layAvisoEscondido.setVisibility(View.VISIBLE);

                // Posted so the heights are read after the visibility change has been queued.
                handler.post(() -> {
                    //Soma o tamanho do aviso expandido com o tamanho do aviso normal.
                    comecarMargin.setMargins(0, 0, 0, layAvisoEscondido.getHeight() + layAvisoCreditos.getHeight() + getResources().getDimensionPixelSize(R.dimen.footer_height_btn_comecar));
                    layComecar.requestLayout();
                });
            }
        });
        imgAvisoIcon = findViewById(R.id.imgAvisoIcon);
        imgExpandir = findViewById(R.id.imgExpandir);
        txtAvisoChamada = findViewById(R.id.txtAvisoChamada);
        txtAvisoTitulo = findViewById(R.id.txtAvisoTitulo);
        txtAvisoMensagem = findViewById(R.id.txtAvisoMensagem);

        layBtnFechar = findViewById(R.id.layBtnFechar);
        btnFechar = findViewById(R.id.btnFechar);
        // Closing turns the notice off on the taxi object and hides both parts. With a bottom
        // sheet, the shadow returns, and when the taxi is OCUPADO the start button is shown and
        // moved down.
        btnFechar.setOnClickListener(viewBtnFechar -> {
            taxiObj.setExibirAvisoCredito(false);
            layAvisoEscondido.setVisibility(View.GONE);
            layAvisoCreditos.setVisibility(View.GONE);

            if (frameBottomSheet != null) {
                imgSombra.setVisibility(View.VISIBLE);

                if (taxiObj.isOcupado()) {
                    exibirBotaoComecar();

                    //Seta a marginBottom para o tamanho do "btnComecar" para que o botão mude de posição quando o aviso de crédito for escondido.
                    if (layComecar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) layComecar.getLayoutParams()).setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.footer_height_btn_comecar));
                        layComecar.requestLayout();
                    }
                }
            }
        });
        btnAvisoAcao = findViewById(R.id.btnAvisoAcao);
    }

    private void atualizarAvisoCredito() {
        // Three conditions take priority in this order: expired CNH (only when allowed and the
        // status is "T"), no credit, and low credit.
        boolean exibirAviso = taxiObj.isExibirAvisoCreditoAcionarRecarga();
        boolean creditosInsuficientes = taxiObj.isAvisoCreditoSemCredito();
        boolean cnhVencida = taxiObj.isPermitirVencimentoCNHTaxista() && "T".equals(taxiObj.getStatusVencimentoCNH());

        // None applies, so the notice is hidden and the start button's margin drops back to the
        // plain footer height.
        if (!(cnhVencida) && !(exibirAviso) && !(creditosInsuficientes)) {
            if (frameBottomSheet != null) {

                final ViewGroup.MarginLayoutParams comecarMargin = ((ViewGroup.MarginLayoutParams) layComecar.getLayoutParams());
                handler.post(() -> {
                    comecarMargin.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.footer_height_btn_comecar));
                    layComecar.requestLayout();

                });

            }
            layAvisoCreditos.setVisibility(View.GONE);
        } else {
            layAvisoCreditos.setVisibility(View.VISIBLE);

            String chamada;
            String titulo;
            String mensagem;
            String textoBotao;
            int cor;
            Drawable bgBotao;
            Drawable bgAviso;
            // Each branch picks the text, the highlight colour, the backgrounds and the action.
            // The code after the branches applies them to the shared views.
            if (cnhVencida) {
                //Seta a marginBottom para o tamanho do "btnComecar" + o tamanho do "layAvisoCreditos" para que o botão mude de posição ao abrir o aviso de crédito.
                if (frameBottomSheet != null && (layComecar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                    final ViewGroup.MarginLayoutParams comecarMargin = ((ViewGroup.MarginLayoutParams) layComecar.getLayoutParams());

                    handler.post(() -> {
                        comecarMargin.setMargins(0, 0, 0, layAvisoCreditos.getHeight() + getResources().getDimensionPixelSize(R.dimen.footer_height_btn_comecar));
                        layComecar.requestLayout();
                    });
                }
                chamada = getString(R.string.cnh_vencida);
                titulo = Util.getDynamicString(this, R.string.aviso_cnh_vencida_titulo);

                if (configTaxistaObj.isPermite_alterar_cadastro_pelo_app()) {
                    mensagem = Util.getDynamicString(this, R.string.aviso_cnh_vencida_mensagem);
                    // The registration button is hidden while a request is active or the driver is
                    // INATIVO or REJEITADO, even when editing through the app is allowed.
                    if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this) || StatusTaxistaEnum.INATIVO == taxiObj.getStatusTaxista() || StatusTaxistaEnum.REJEITADO == taxiObj.getStatusTaxista()) {
                        btnAvisoAcao.setVisibility(View.GONE);
                    } else {
                        btnAvisoAcao.setVisibility(View.VISIBLE);
                    }
                } else {
                    mensagem = Util.getDynamicString(this, R.string.aviso_cnh_vencida_mensagem_suporte);
                    btnAvisoAcao.setVisibility(View.GONE);
                }
                cor = ContextCompat.getColor(this, R.color.aviso_creditos_insuficientes_highlight);
                textoBotao = getString(R.string.cadastro);
                bgBotao = getDrawable(R.drawable.ripple_rounded_red_button);
                bgAviso = getDrawable(R.drawable.light_red_background);

                btnAvisoAcao.setOnClickListener(view -> {
                    if (frameBottomSheet != null) {
                        esconderBotaoComecar();
                    }

                    CadastroBaseActivity.abrirTelaDeEdicao(this);
                });
                // The expired-CNH notice cannot be closed.
                layBtnFechar.setVisibility(View.GONE);
            } else if (creditosInsuficientes) {
                ConfiguracaoTaxistaSetupObj configuracaoTaxista = ConfiguracaoTaxistaSetupObj.carregar(this);
                Float valorSaldoMinimo = configuracaoTaxista.getSaldo_minimo_corrida_presencial();
                String moeda = configuracaoTaxista.getSiglaMoeda();

                //Seta a marginBottom para o tamanho do "btnComecar" + o tamanho do "layAvisoCreditos" para que o botão mude de posição ao abrir o aviso de crédito.
                if (frameBottomSheet != null && layComecar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    final ViewGroup.MarginLayoutParams comecarMargin = ((ViewGroup.MarginLayoutParams) layComecar.getLayoutParams());

                    handler.post(() -> {
                        comecarMargin.setMargins(0, 0, 0, layAvisoCreditos.getHeight() + getResources().getDimensionPixelSize(R.dimen.footer_height_btn_comecar));
                        layComecar.requestLayout();
                    });
                }

                chamada = getString(R.string.aviso_creditos_insuficientes_chamada);
                titulo =  Util.getDynamicString(this, R.string.aviso_creditos_insuficientes_titulo);
                // The message includes the configured minimum balance for in-person rides,
                // formatted with the currency code.
                mensagem =  Util.getDynamicString(this,R.string.aviso_creditos_insuficientes_mensagem, new Object[]{Util.formatarMoeda(valorSaldoMinimo, moeda)});
                cor = ContextCompat.getColor(this, R.color.aviso_creditos_insuficientes_highlight);
                textoBotao = getString(R.string.meusCreditos);
                bgBotao = getDrawable(R.drawable.ripple_rounded_red_button);
                bgAviso = getDrawable(R.drawable.light_red_background);
                // Opens the statement filtered to this week. The button is hidden for
                // delivery-only drivers, and the notice cannot be closed.
                btnAvisoAcao.setOnClickListener(view -> {
                    if (frameBottomSheet != null) {
                        esconderBotaoComecar();
                    }

                    Intent intent = new Intent(this, ExtratoActivity.class);
                    intent.putExtra("EXTRATO_ACTIVITY_PERIODO", PeriodoView.FiltroPeriodo.ESTA_SEMANA.getSigla());
                    startActivity(intent);
                });
                btnAvisoAcao.setVisibility(configTaxistaObj.isFaz_somente_entregas() ? View.GONE : View.VISIBLE);
                layBtnFechar.setVisibility(View.GONE);
            } else {
                // The low-credit notice's own bottom margin is set to 0, so the start button's
                // margin is measured from the notice alone.
                if (frameBottomSheet != null) {
                    if (layAvisoCreditos.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        //Seta a marginBottom para 0 para que não existam espaços conflitando com a altura do "btnComecar"
                        final ViewGroup.MarginLayoutParams avisoMargin = ((ViewGroup.MarginLayoutParams) layAvisoCreditos.getLayoutParams());
                        handler.post(() -> {
                            avisoMargin.setMargins(0, 0, 0, 0);
                            layAvisoCreditos.requestLayout();
                        });
                    }

                    if (layComecar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        //Seta a marginBottom para o tamanho do "btnComecar" + o tamanho do "layAvisoCreditos" para que o botão mude de posição ao abrir o aviso de crédito.
                        final ViewGroup.MarginLayoutParams comecarMargin = ((ViewGroup.MarginLayoutParams) layComecar.getLayoutParams());
                        handler.post(() -> {
                            comecarMargin.setMargins(0, 0, 0, layAvisoCreditos.getHeight() + getResources().getDimensionPixelSize(R.dimen.footer_height_btn_comecar));
                            layComecar.requestLayout();
                        });
                    }
                }
                chamada = getString(R.string.aviso_creditos_esgotando_chamada);
                titulo = getString(R.string.aviso_creditos_esgotando_titulo);
                mensagem = Util.getDynamicString(this,R.string.aviso_creditos_esgotando_mensagem);
                cor = ContextCompat.getColor(this, R.color.aviso_creditos_esgotando_highlight);
                textoBotao = getString(R.string.meusCreditos);
                bgBotao = getDrawable(R.drawable.ripple_rounded_orange_button);
                bgAviso = getDrawable(R.drawable.aviso_creditos_esgotando_background);
                btnAvisoAcao.setOnClickListener(view -> {
                    if (frameBottomSheet != null) {
                        esconderBotaoComecar();
                    }

                    Intent intent = new Intent(this, ExtratoActivity.class);
                    intent.putExtra("EXTRATO_ACTIVITY_PERIODO", PeriodoView.FiltroPeriodo.ESTA_SEMANA.getSigla());
                    startActivity(intent);
                });
                btnAvisoAcao.setVisibility(configTaxistaObj.isFaz_somente_entregas() ? View.GONE : View.VISIBLE);
                // Only the low-credit notice shows a close button.
                layBtnFechar.setVisibility(View.VISIBLE);
            }

            // Colour and backgrounds chosen by the branch are applied to the text, icons, close
            // button, action button and notice.
            txtAvisoChamada.setText(chamada);
            txtAvisoTitulo.setText(titulo);
            txtAvisoMensagem.setText(mensagem);
            txtAvisoChamada.setTextColor(cor);
            imgAvisoIcon.setColorFilter(cor);
            imgExpandir.setColorFilter(cor);
            btnFechar.setTextColor(cor);
            btnAvisoAcao.setText(textoBotao);
            btnAvisoAcao.setBackground(bgBotao);
            layAvisoCreditos.setBackground(bgAviso);
        }
    }

    public static void setRedirectAutorizacao(Context ctx, boolean val) {
        // Writes the one-shot authorization flag. apply() saves asynchronously.
        SharedPreferences settings = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(MainTaxistaActivity.SHARED_PREFS_REDIRECT_AUTORIZACAO, val);
        editor.apply();
    }

    public boolean getRedirectAutorizacao() {
        // Defaults to false when the flag was never written.
        SharedPreferences settings = getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        return settings.getBoolean(MainTaxistaActivity.SHARED_PREFS_REDIRECT_AUTORIZACAO, false);
    }

    @Override
    public void onAceitar(String corridaID, boolean pagamentoEmTicket, boolean ehVoucher) {
        // Loads fresh copies from storage into locals that shadow the inherited fields, so the
        // acceptance uses the saved state rather than this activity's copies.
        FcmConfigObj configObj = FcmConfigObj.carregar(this);
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
        SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);

        AceitarCorridaObj aceitarObj = new AceitarCorridaObj();
        aceitarObj.setId(corridaID);
        aceitarObj.setUser_id(configObj.getToken());
        aceitarObj.setTaxista_id(taxiObj.getTaxistaID());
        aceitarObj.setVersao(ManagerUtil.getAppVersion(this));
        // The reskinned screen always sends acceptance state 0. Corporate status comes from the
        // ticket or voucher flags passed in.
        aceitarObj.setEstadoAceite(0);

        solObj.setCorridaCoorporativa(pagamentoEmTicket || ehVoucher);
        solObj.salvar(this);

        // The reply goes to onPostAceitarCorrida, which re-applies the state and hides the offer.
        aceitarCorrida(aceitarObj);
    }

    @Override
    public void onRejeitar(String corridaID) {
        // Records only the request id locally, using the application context. Nothing is sent to
        // the server and no contextualization runs.
        RejeitarListSetupObj.getInstance().addSolicitacaoID(this.getApplicationContext(), corridaID);
    }

    @Override
    public void onFinish() {
        this.layAceitarCorrida.setVisibility(View.GONE);
        this.findViewById(R.id.incAceitarCorrida).setVisibility(View.GONE);
        this.corrida = null;
        this.aceiteFragment = null;
    }

    @Override
    protected void processarPontoApoio(UltimaPosicaoSetupObj ultimaPosicaoObj) {
        String posicaoPAStr = "";
        String areaAtual = "";
        String avisoAPI = "";

        // With no stored position, all three values stay empty and the header is hidden.
        if (ultimaPosicaoObj != null) {
            posicaoPAStr = ultimaPosicaoObj.getPosicaoFilaPA();
            areaAtual = ultimaPosicaoObj.getPontoApoio();
            avisoAPI = ultimaPosicaoObj.getTextoPunicao();
        }

        // With GPS off, the header is hidden and the suspended view keeps whatever state it had.
        if (!LocationGooglePlayRetriever.getInstance(this).isGPSEnabled(this)) {
            if (layPontoApoio.getVisibility() != View.GONE) {
                layPontoApoio.setVisibility(View.GONE);
            }
        } else {
            // A notice from the API takes precedence: it fills both the header name and the
            // suspended view, and the header is hidden. Without one, an area and a queue position
            // are both needed.
            if ((!Util.ehVazio(areaAtual) && !Util.ehVazio(posicaoPAStr)) || !Util.ehVazio(avisoAPI)) {
                if (!Util.ehVazio(avisoAPI)) {
                    txtPontoApoioNome.setText(avisoAPI);
                    laySuspenso.setVisibility(View.VISIBLE);

                    TextView txtAvisoSuspenso = laySuspenso.findViewById(R.id.txtNoNet);
                    txtAvisoSuspenso.setText(avisoAPI);
                    layPontoApoio.setVisibility(View.GONE);
                } else {
                    txtPontoApoioNome.setText(areaAtual);
                    // The position gets an ordinal mark, so "3" shows as "3º". The header appears
                    // only while the taxi is LIVRE.
                    txtPontoApoioFila.setText(posicaoPAStr + "º");

                    laySuspenso.setVisibility(View.GONE);
                    layPontoApoio.setVisibility(taxiObj.isLivre() ? View.VISIBLE : View.GONE);
                }
            } else {
                if (layPontoApoio.getVisibility() != View.GONE) {
                    layPontoApoio.setVisibility(View.GONE);
                }
                laySuspenso.setVisibility(View.GONE);
            }
        }
    }

    protected void carregarCorridasDisponiveis() {
        // Fetches the message controller if it is not yet set.
        if (mc == null) {
            mc = MessageController.getInstance(this);
        }

        if (mc.getPollingService() != null) {
            // Asks the polling service for available rides right away. Exceptions are logged and
            // not rethrown.
            try { mc.getPollingService().callServiceSolicitacaoNow();
            } catch (Exception e){ CrashUtil.logException(e);}
        }
    }

    private void showDialogAtualizacao() {
        // The taxi is saved as OCUPADO, so verificarCorridasDisponiveis shows no offer while the
        // dialog is open. The dialog's callback finishes the activity.
        mudarStatusTaxi(true);
        taxiObj.setStatus(StatusTaxiEnum.OCUPADO);
        taxiObj.salvar(this);
        Util.atualizacaoDialog(this, getString(R.string.nova_atualizacao_disponivel_descricao), (msgError,serviceObj) -> finish());
        getIntent().removeExtra(MainTaxistaActivity.INTENT_ATUALIZACAO_APP);
    }

    protected Handler getHandler() {
        // The inherited handler, used here for every post to the UI thread.
        return handler;
    }

    public boolean isAppBackground() {
        return isBackground();
    }

    public boolean isAppPaused() {
        return isPaused();
    }

    public FrameLayout getFrameBottomSheet() {
        return frameBottomSheet;
    }
}
