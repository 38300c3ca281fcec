/*
 * Shows the details of one ride that was picked from the available, pending or scheduled list, and
 * lets the driver accept or decline it. setContentView reads the ride type and a Serializable ride
 * from the intent and stores the ride in the one field that matches the type. Every getter then
 * reads that field by switching on tipoCorrida. inicializarView passes the views and the ride to
 * an AceiteHandler, which fills them in. Accepting builds an AceitarCorridaObj from stored
 * settings and hands it to the inherited aceitarCorrida; declining records the ride id locally.
 * Either result closes the screen.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.ServicesControllerActivity;
import br.com.zentavio.taxi.taximachine.obj.CorridaJson;
import br.com.zentavio.taxi.taximachine.obj.GCM.IChatReceiver;
import br.com.zentavio.taxi.taximachine.obj.GCM.ISolicitacaoReceiver;
import br.com.zentavio.taxi.taximachine.obj.GCM.IStatusChangeReceiver;
import br.com.zentavio.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.zentavio.taxi.taximachine.obj.json.AceitarCorridaObj;
import br.com.zentavio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.zentavio.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.zentavio.taxi.taximachine.obj.json.CorridasProgramadasObj;
import br.com.zentavio.taxi.taximachine.obj.shared.FcmConfigObj;
import br.com.zentavio.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.util.AceiteHandler;
import br.com.zentavio.taxi.taximachine.util.AnalyticsUtil;
import br.com.zentavio.taxi.taximachine.util.CrashUtil;
import br.com.zentavio.taxi.taximachine.util.ManagerUtil;
import br.com.zentavio.taxi.taximachine.util.Util;
import br.com.zentavio.taxi.taximachine.util.sound.SoundManager;
import br.com.zentavio.taxi.taximachine.widget.FloatingAceiteManager;


import java.io.Serializable;

import static br.com.zentavio.taxi.taximachine.obj.enumerator.StatusTaxiEnum.OCUPADO;
import static br.com.zentavio.taxi.taximachine.obj.enumerator.TipoCorridaEnum.DISPONIVEIS;
import static br.com.zentavio.taxi.taximachine.obj.enumerator.TipoCorridaEnum.PENDENTES;
import static br.com.zentavio.taxi.taximachine.obj.enumerator.TipoCorridaEnum.PROGRAMADAS;

/**
 * The receiver interfaces take effect only while the activity is registered through mc, from
 * onResume until onPause.
 */
public class CorridasDetalheActivity extends ServicesControllerActivity implements IStatusChangeReceiver, IChatReceiver, ISolicitacaoReceiver {

    /**
     * At most one of these three fields is set: the one whose type matches tipoCorrida. The other
     * two stay null.
     */
    private CorridasDisponiveisObj.CorridaDisponivelJson corridaEscolhidaDisponivel = null;
    private CorridasPendentesObj.CorridaPendenteJson corridaEscolhidaPendente = null;
    private CorridasProgramadasObj.CorridaProgramadaJson corridaEscolhidaProgramada = null;
    /**
     * Chooses which of the three ride fields getObjeto, getCorridaID, getTipoOperacao and
     * getValorGanho read.
     */
    private TipoCorridaEnum tipoCorrida;
    private View clBottom;

    /**
     * Owns the views of the accept panel and fills them from the ride in getObjeto.
     */
    private AceiteHandler aceiteHandler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops the floating accept manager's instance as soon as this screen is created.
        FloatingAceiteManager.getInstance(this).doStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The default is used when the extra is absent, and the id is compared ignoring case.
        String novoSolicitacaoId = intent.getExtras().getString("br.com.zentavio.taximachine.tipo.corridas.solicitacaoId", "");

        // A new intent for the pending request already on screen means it is no longer available,
        // so a notice is shown and closing the dialog finishes the activity.
        if (corridaEscolhidaPendente != null && novoSolicitacaoId.equalsIgnoreCase(corridaEscolhidaPendente.getId())) {
            exibirAvisoSolicitacaoIndisponivel();

        } else {
            // For any other request the current screen is left as it is, and only a log entry and
            // a non-fatal exception report are made.
            CrashUtil.log("Solicitacao " + novoSolicitacaoId + " é diferente da atual, que é " + (corridaEscolhidaPendente == null ? "nula" : corridaEscolhidaPendente.getId()));
            CrashUtil.logException(new Exception("Tentando atualizar solicitação diferente"));
        }
    }

    private void exibirAvisoSolicitacaoIndisponivel() {
        Util.showMessage(this, R.string.solicitacao_indisponivel_titulo, 0, R.string.solicitacao_indisponivel_mensagem, (d, r) -> finish());
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.corrida_taxista_detalhe);

        // Missing extras give 0, which the check below rejects, so a type id must be positive.
        final int tipoCorridaID = getIntent().getIntExtra("br.com.zentavio.taximachine.tipo.corridas", 0);
        tipoCorrida = TipoCorridaEnum.getEnumFromID(tipoCorridaID);

        Serializable serialExtra = getIntent().getSerializableExtra(Intent.EXTRA_INTENT);

        // Closes the screen when the ride is missing, the type id is invalid, or the object's
        // class does not match the type. For example, type PENDENTES with a CorridaDisponivelJson
        // reaches the last else and finishes.
        if (serialExtra == null || tipoCorridaID <= 0)
            this.finish();
        else if (tipoCorrida == TipoCorridaEnum.DISPONIVEIS && serialExtra instanceof CorridasDisponiveisObj.CorridaDisponivelJson)
            corridaEscolhidaDisponivel = (CorridasDisponiveisObj.CorridaDisponivelJson) serialExtra;
        else if (tipoCorrida == TipoCorridaEnum.PENDENTES && serialExtra instanceof CorridasPendentesObj.CorridaPendenteJson)
            corridaEscolhidaPendente = (CorridasPendentesObj.CorridaPendenteJson) serialExtra;
        else if (tipoCorrida == TipoCorridaEnum.PROGRAMADAS && serialExtra instanceof CorridasProgramadasObj.CorridaProgramadaJson)
            corridaEscolhidaProgramada = (CorridasProgramadasObj.CorridaProgramadaJson) serialExtra;
        else
            this.finish();
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();

        // Stops setup when the activity is already finishing, for example after the extras were
        // rejected, so that no null ride reaches the handler.
        if (isFinishing())
            return;

        clBottom = findViewById(R.id.clBottom);
        aceiteHandler = new AceiteHandler();
        aceiteHandler.setContext(this);

        //region Popular views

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
        // getObjeto picks the stored ride according to tipoCorrida.
        aceiteHandler.setCorridaObj(getObjeto());
        aceiteHandler.setClBottomArrastavel(findViewById(R.id.clBottomArrastavel));
        aceiteHandler.setLayBottomClicavel(findViewById(R.id.layBottomClicavel));
        aceiteHandler.setBtnAceitar(findViewById(R.id.btnAceitar));
        aceiteHandler.setBtnRecusar(findViewById(R.id.btnRecusar));

        // Tells the handler whether credits may be used, read from the inherited solObj.
        aceiteHandler.popularViewsAceite(solObj.podeUsarCreditos());

        // The tags get the distance that calcularDistancia works out for the same ride used by the
        // route below.
        aceiteHandler.prepararEPopularTags(calcularDistancia(getObjeto()));

        //endregion

        View btnBack = findViewById(R.id.btnBackHeader);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnTouchListener(SoundManager.touchListenerSoundButton);
        btnBack.setOnClickListener(v -> finish());

        TextView txtHead = findViewById(R.id.txtHeader);
        // The header text is looked up for the ride's operation type.
        txtHead.setText(Util.getDynamicString(this, getTipoOperacao(), R.string.detalhesCorrida));

        String horaSolicitacao = getDataHoraSolicitacao();

        // Scheduled rides return null here, so nothing is saved for them and any earlier saved
        // time is left as it was.
        if (!Util.ehVazio(horaSolicitacao))
            SolicitacaoSetupObj.setHoraSolicitacao(horaSolicitacao);

        // Reloads the taxi state from storage into the inherited taxiObj before reading its
        // status.
        taxiObj = TaxiSetupObj.carregar(this);

        // Shows the accept and decline bar only for a taxi that is not OCUPADO looking at a
        // non-scheduled ride. A free taxi viewing a scheduled ride gets no bar, and so does an
        // occupied taxi viewing an available ride.
        if (taxiObj.getStatus() != OCUPADO && tipoCorrida != PROGRAMADAS) {
            clBottom.setVisibility(View.VISIBLE);
            exibirBotaoClicavel();

        } else {
            clBottom.setVisibility(View.GONE);
        }

        findViewById(R.id.layAceitarCorrida).setVisibility(View.VISIBLE);

        aceiteHandler.carregarRota(getObjeto(), calcularDistancia(getObjeto()));
    }

    private void exibirBotaoClicavel() {
        // Passes true for available rides and false for pending ones, since scheduled rides never
        // reach this method.
        aceiteHandler.exibirBotaoClicavel(tipoCorrida != PENDENTES);

        Button btnAceitar = findViewById(R.id.btnAceitar);

        btnAceitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button tap always sends acceptance state 0.
                aceitarCorrida(0);
            }
        });

        Button btnRecusar = findViewById(R.id.btnRecusar);

        btnRecusar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejeitarCorrida();
            }
        });
    }

    private String getDataHoraSolicitacao() {

        // Available rides take their time from the first solicitation event, while pending rides
        // carry their own request time.
        if (tipoCorrida == DISPONIVEIS)
            return Util.getHoraFormatada(corridaEscolhidaDisponivel.getEventoSolicitacaos()[0].getData_hora());

        else if (tipoCorrida == PENDENTES)
            return Util.getHoraFormatada(corridaEscolhidaPendente.getData_hora_solicitacao());

        return null;
    }

    private String getTipoOperacao() {

        if (tipoCorrida == DISPONIVEIS)
            return corridaEscolhidaDisponivel.getTipoOperacao();

        else if (tipoCorrida == PENDENTES)
            return corridaEscolhidaPendente.getTipoOperacao();

        // Any type other than DISPONIVEIS or PENDENTES reads the scheduled ride. The same
        // fall-through applies in getObjeto, getValorGanho and getCorridaID.
        return corridaEscolhidaProgramada.getTipoOperacao();
    }

    private CorridaJson getObjeto() {

        if (tipoCorrida == DISPONIVEIS)
            return corridaEscolhidaDisponivel;

        else if (tipoCorrida == PENDENTES)
            return corridaEscolhidaPendente;

        return corridaEscolhidaProgramada;
    }

    /**
     * The ride's earnings value, sent to analytics on both accept and decline.
     */
    private double getValorGanho() {

        if (tipoCorrida == DISPONIVEIS)
            return corridaEscolhidaDisponivel.getValorGanho();

        else if (tipoCorrida == PENDENTES)
            return corridaEscolhidaPendente.getValorGanho();

        return corridaEscolhidaProgramada.getValorGanho();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so that notifications arrive only while the
        // screen is in the foreground.
        mc.removeClientReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A session that was logged out meanwhile closes the screen instead of registering the
        // receiver.
        if (loggedOut)
            finish();
        else {
            // Lets the screen show over the lock screen through ManagerUtil.
            ManagerUtil.unlockPhone(getWindow());
            mc.addClientReceiver(this);
        }
    }

    @Override
    public boolean notificationCallback(final Object obj) {
        // Reports true only for notifications carrying a CorridasDisponiveisObj and false for any
        // other object.
        return obj instanceof CorridasDisponiveisObj;
    }

    private void rejeitarCorrida() {

        // Gives a short vibration of 100 milliseconds as feedback for the decline.
        SoundManager.vibrate(this, 100L, 0, 0);

        AnalyticsUtil.logRideDeclineEvent(this, getValorGanho());
        //grava em lista local p/ não ficar recebendo novamente
        RejeitarListSetupObj.getInstance().addSolicitacaoID(this, getCorridaID());

        // Declining ends here, with no request sent from this method.
        this.finish();
    }

    @Override
    protected void aceitarCorrida(int estadoAceite) {

        // Each setting is loaded fresh from storage instead of using fields that may be stale.
        FcmConfigObj fcmConfObj = FcmConfigObj.carregar(this);
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
        SolicitacaoSetupObj solicitacaoObj = SolicitacaoSetupObj.carregar(this);

        AceitarCorridaObj aceitarCorridaObj = new AceitarCorridaObj();
        aceitarCorridaObj.setId(getCorridaID());
        // The user id field carries the FCM token.
        aceitarCorridaObj.setUser_id(fcmConfObj.getToken());
        aceitarCorridaObj.setTaxista_id(taxiObj.getTaxistaID());
        aceitarCorridaObj.setVersao(ManagerUtil.getAppVersion(this));
        aceitarCorridaObj.setEstadoAceite(estadoAceite);

        // Reads the flags from the available ride when it is set, and otherwise from the pending
        // ride.
        Boolean pedidoViaTicket = corridaEscolhidaDisponivel != null ? corridaEscolhidaDisponivel.isPedidoViaTicket() : corridaEscolhidaPendente.isPedidoViaTicket();
        Boolean pedidoViaVoucher = corridaEscolhidaDisponivel != null ? corridaEscolhidaDisponivel.isPedidoViaVoucher() : corridaEscolhidaPendente.isPedidoViaVoucher();

        // The ride is marked corporate when it was ordered by ticket or by voucher, and this flag
        // is saved before the request goes out.
        solicitacaoObj.setCorridaCoorporativa(pedidoViaTicket || pedidoViaVoucher);
        solicitacaoObj.salvar(this);

        AnalyticsUtil.logRideAcceptEvent(this, getValorGanho());

        // The inherited overload that takes the object sends the acceptance.
        aceitarCorrida(aceitarCorridaObj);
    }

    @Override
    protected void onPostAceitarCorrida(String msgErro, Serializable resultado) {
        // Closes the screen through handler whether or not msgErro reports an error.
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected void onPostDerrotaAceite() {
        // This outcome also closes the screen through handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected String getCorridaID() {

        if (tipoCorrida == DISPONIVEIS)
            return corridaEscolhidaDisponivel.getId();
        else if (tipoCorrida == PENDENTES)
            return corridaEscolhidaPendente.getId();

        return corridaEscolhidaProgramada.getId();
    }

    @Override
    protected String getCorridaEventoSolicitacaoID() {

        // Returns the first event's id only for available rides that have a non-empty event array.
        // Pending and scheduled rides, or an empty array, give null.
        return (tipoCorrida == DISPONIVEIS && corridaEscolhidaDisponivel.getEventoSolicitacaos() != null && corridaEscolhidaDisponivel.getEventoSolicitacaos().length > 0) ? corridaEscolhidaDisponivel.getEventoSolicitacaos()[0].getId() : null;
    }

}
