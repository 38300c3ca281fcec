package br.com.zentavio.taxi.taximachine;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import br.com.zentavio.taxi.taximachine.obj.CorridaJson;
import br.com.zentavio.taxi.taximachine.obj.GCM.IClientReceiver;
import br.com.zentavio.taxi.taximachine.obj.GCM.MessageController;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusMainButtonEnum;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.zentavio.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.zentavio.taxi.taximachine.obj.json.AceitarCorridaObj;
import br.com.zentavio.taxi.taximachine.obj.json.AlterarStatusTaxiObj;
import br.com.zentavio.taxi.taximachine.obj.json.ObterCorridaAtivaTaxistaObj;
import br.com.zentavio.taxi.taximachine.obj.shared.FcmConfigObj;
import br.com.zentavio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.zentavio.taxi.taximachine.servico.AceitarCorridaService;
import br.com.zentavio.taxi.taximachine.servico.AlterarStatusTaxiService;
import br.com.zentavio.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.zentavio.taxi.taximachine.servico.ObterCorridaAtivaTaxistaService;
import br.com.zentavio.taxi.taximachine.taxista.CorridasFragment;
import br.com.zentavio.taxi.taximachine.taxista.DetalhesCorridaActivity;
import br.com.zentavio.taxi.taximachine.taxista.DinamicaAreaFragment;
import br.com.zentavio.taxi.taximachine.taxista.LoginTaxistaActivity;
import br.com.zentavio.taxi.taximachine.taxista.ModalNotificacaoActivity;
import br.com.zentavio.taxi.taximachine.util.ManagerUtil;
import br.com.zentavio.taxi.taximachine.util.Util;
import br.com.zentavio.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import java.io.Serializable;

/**
 * Base of the screens that work with rides: loads the driver state, drives the layout template
 * (onCreate -> setContentView() -> inicializarView()), owns the footer (status toggle, ride list)
 * and sends status changes and ride acceptances to the server.
 */
public abstract class ServicesControllerActivity extends AppCompatActivity implements IClientReceiver {
    private static final String TAG_CORRIDAS_FRAGMENT = "CORRIDAS_FRAGMENT";
    private static final String TAG_DINAMICA_AREA_FRAGMENT = "DINAMICA_AREA_FRAGMENT";

    protected FcmConfigObj configObj;
    protected TaxiSetupObj taxiObj;
    protected SolicitacaoSetupObj solObj;
    protected UltimaPosicaoSetupObj ultimaPosicaoSetupObj;
    protected MessageController mc;
    protected Handler handler;
    protected boolean isPaused;
    protected boolean loggedOut;
    protected CompoundButton tbStatusTaxi;
    protected View layListaCorridas;
    protected CorridasFragment fragmentCorridas;
    protected DinamicaAreaFragment fragmentDinamicaArea;
    protected FrameLayout frameBottomSheet;

    private boolean isStopped;
    // Id of the automatic notification this screen already opened the modal for.
    private String notificacaoAutomaticaExibidaId;

    protected abstract void setContentView();

    protected abstract void aceitarCorrida(int estadoAceite);

    protected abstract String getCorridaID();

    protected abstract String getCorridaEventoSolicitacaoID();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        mc = MessageController.getInstance(this);
        carregarDados();

        setContentView();
        inicializarView();
    }

    private void carregarDados() {
        configObj = FcmConfigObj.carregar(this);
        taxiObj = TaxiSetupObj.carregar(this);
        solObj = SolicitacaoSetupObj.carregar(this);
        ultimaPosicaoSetupObj = UltimaPosicaoSetupObj.carregar(this);
    }

    /**
     * Binds the footer and adds the ride list and dynamic-area fragments when the layout has
     * their containers; screens without them (ride detail) keep these fields null.
     */
    protected void inicializarView() {
        tbStatusTaxi = findViewById(R.id.tbStatusTaxi);
        if (tbStatusTaxi != null) {
            tbStatusTaxi.setChecked(taxiObj.isOcupado());
            tbStatusTaxi.setOnClickListener(v -> alternarStatusTaxi(tbStatusTaxi.isChecked()));
        }

        layListaCorridas = findViewById(R.id.layListaCorridas);
        if (layListaCorridas != null) {
            layListaCorridas.setOnClickListener(v -> {
                if (fragmentCorridas != null && fragmentCorridas.isVisible()) {
                    setMainButton(StatusMainButtonEnum.CORRIDA);
                } else {
                    doCorridasPressed(TipoCorridaEnum.DISPONIVEIS.getID());
                }
            });
        }

        View layComecar = findViewById(R.id.layComecar);
        if (layComecar != null) {
            layComecar.setOnClickListener(v -> mudarStatusTaxi(false));
        }

        FragmentManager fm = getSupportFragmentManager();
        if (findViewById(R.id.fragment_frame) != null) {
            fragmentCorridas = (CorridasFragment) fm.findFragmentByTag(TAG_CORRIDAS_FRAGMENT);
            if (fragmentCorridas == null) {
                fragmentCorridas = new CorridasFragment();
                fm.beginTransaction().add(R.id.fragment_frame, fragmentCorridas, TAG_CORRIDAS_FRAGMENT).hide(fragmentCorridas).commitNow();
            }
        }
        if (findViewById(R.id.frameDinamicaArea) != null) {
            fragmentDinamicaArea = (DinamicaAreaFragment) fm.findFragmentByTag(TAG_DINAMICA_AREA_FRAGMENT);
            if (fragmentDinamicaArea == null) {
                fragmentDinamicaArea = new DinamicaAreaFragment();
                fm.beginTransaction().add(R.id.frameDinamicaArea, fragmentDinamicaArea, TAG_DINAMICA_AREA_FRAGMENT).commitNow();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        carregarDados();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        mc.removeClientReceiver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    /**
     * True when a ride is accepted or in progress: the screen is about to hand over to the ride
     * screen. Reads only stored state, so it may run before onCreate.
     */
    protected boolean shouldFinishActivity() {
        return StatusSolicitacaoEnum.isSolicitacaoAtiva(this);
    }

    protected boolean canShowAlerts() {
        return !isPaused && !isFinishing();
    }

    protected boolean isPaused() {
        return isPaused;
    }

    protected boolean isBackground() {
        return isStopped;
    }

    private void alternarStatusTaxi(boolean ocupado) {
        if (ocupado) {
            // Inside a high-demand area the driver is asked first; staying free restores the toggle.
            ManagerUtil.validarCondutorDentroAreaDinamica(this, R.string.ocupado, this::atualizarFooter, () -> mudarStatusTaxi(true));
        } else {
            mudarStatusTaxi(false);
        }
    }

    /**
     * Sends the new taxi status (true = OCUPADO, false = LIVRE); the stored status changes only
     * when the server accepts it.
     */
    protected void mudarStatusTaxi(final boolean ocupado) {
        final StatusTaxiEnum novoStatus = ocupado ? StatusTaxiEnum.OCUPADO : StatusTaxiEnum.LIVRE;

        AlterarStatusTaxiObj alterarObj = new AlterarStatusTaxiObj();
        alterarObj.setTaxista_id(taxiObj.getTaxistaID());
        alterarObj.setStatus(novoStatus.getData());

        new AlterarStatusTaxiService(this, (msgErro, resposta) -> {
            if (resposta instanceof AlterarStatusTaxiObj && ((AlterarStatusTaxiObj) resposta).isSuccess()) {
                taxiObj.setStatus(novoStatus);
                taxiObj.salvar(this);
                if (!ocupado) {
                    carregarCorridasDisponiveis();
                }
            }
            atualizarFooter();
            onPostAlterarStatusTaxi(msgErro, resposta);
        }).enviar(alterarObj);
    }

    protected void onPostAlterarStatusTaxi(String msgErro, Serializable resposta) {
    }

    protected void carregarCorridasDisponiveis() {
        mc.getPollingService().callServiceSolicitacaoNow();
    }

    /**
     * Sends the acceptance. A refused one (the ride went to another driver) ends in
     * onPostDerrotaAceite; otherwise the active ride is read back from the server into solObj
     * before onPostAceitarCorrida, so the screen can follow the ride.
     */
    protected void aceitarCorrida(AceitarCorridaObj aceitarObj) {
        new AceitarCorridaService(this, (msgErro, resposta) -> {
            if (resposta instanceof AceitarCorridaObj && !((AceitarCorridaObj) resposta).isSuccess()) {
                onPostDerrotaAceite();
            } else if (resposta == null) {
                onPostAceitarCorrida(msgErro, null);
            } else {
                carregarCorridaAceita(msgErro, resposta);
            }
        }).enviar(aceitarObj);
    }

    private void carregarCorridaAceita(final String msgErro, final Serializable resposta) {
        ObterCorridaAtivaTaxistaService service = new ObterCorridaAtivaTaxistaService(this, false, (erro, obj) -> {
            if (obj instanceof ObterCorridaAtivaTaxistaObj && ((ObterCorridaAtivaTaxistaObj) obj).isSuccess()
                    && ((ObterCorridaAtivaTaxistaObj) obj).getResponse() != null) {
                solObj.updateFromRecontextualizacao(this, ((ObterCorridaAtivaTaxistaObj) obj).getResponse());
                // The offer polled before the acceptance is stale: the main screen follows the ride instead.
                CorridasDisponiveisService.setCorridasDisponiveis(null);
            }
            onPostAceitarCorrida(msgErro, resposta);
        });
        service.enviar(new ObterCorridaAtivaTaxistaObj(configObj.getToken(), taxiObj.getTaxistaID()));
    }

    protected void onPostAceitarCorrida(String msgErro, Serializable resposta) {
    }

    protected void onPostDerrotaAceite() {
        onPostAceitarCorrida(null, null);
    }

    /**
     * Distance in km from the driver's current position to the ride's pickup; 0 when either is
     * unknown.
     */
    protected Double calcularDistancia(CorridaJson corrida) {
        LocationGooglePlayRetriever.DadosGps gps = LocationGooglePlayRetriever.getInstance(this).getCurrentGPSData();
        if (corrida == null || gps.getLatitude() == null || gps.getLongitude() == null
                || Util.ehVazio(corrida.getLatPartida()) || Util.ehVazio(corrida.getLngPartida())) {
            return 0d;
        }
        try {
            float[] resultado = new float[1];
            Location.distanceBetween(gps.getLatitude(), gps.getLongitude(),
                    Double.parseDouble(corrida.getLatPartida()), Double.parseDouble(corrida.getLngPartida()), resultado);
            return resultado[0] / 1000d;
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    protected void processarPontoApoio(String pontoApoio, String posicaoFila, String aviso) {
        ultimaPosicaoSetupObj.setPontoApoio(pontoApoio);
        ultimaPosicaoSetupObj.setPosicaoFilaPA(posicaoFila);
        ultimaPosicaoSetupObj.setTextoPunicao(aviso);
        ultimaPosicaoSetupObj.salvar(this);
        processarPontoApoio(ultimaPosicaoSetupObj);
    }

    protected void processarPontoApoio(UltimaPosicaoSetupObj ultimaPosicaoObj) {
    }

    /** Opens the screen of the ongoing ride. */
    protected void acompanharSolicitacao() {
        startActivity(new Intent(this, DetalhesCorridaActivity.class));
    }

    /** Shows the ride list on the tab of the given TipoCorridaEnum id. */
    protected void doCorridasPressed(int tipoCorrida) {
        if (fragmentCorridas == null) {
            return;
        }
        fragmentCorridas.setTipoCorrida(tipoCorrida);
        getSupportFragmentManager().beginTransaction().show(fragmentCorridas).commitNowAllowingStateLoss();
        fragmentCorridas.atualizarTela(true);
    }

    /** CORRIDA: the footer's main button is back on "rides", with the list closed. */
    protected void setMainButton(StatusMainButtonEnum status) {
        if (status == StatusMainButtonEnum.CORRIDA && fragmentCorridas != null && !fragmentCorridas.isHidden()) {
            getSupportFragmentManager().beginTransaction().hide(fragmentCorridas).commitNowAllowingStateLoss();
        }
    }

    /** Status toggle and, while busy, the "Começar" button that puts the taxi back to LIVRE. */
    protected void atualizarFooter() {
        if (tbStatusTaxi != null) {
            tbStatusTaxi.setChecked(taxiObj.isOcupado());
        }
        if (taxiObj.isOcupado()) {
            exibirBotaoComecar();
        } else {
            esconderBotaoComecar();
        }
    }

    /** With an expired CNH the driver cannot go free: the toggle and "Começar" are locked and the taxi set busy. */
    protected void verificarCNHVencidaImpedindoAceite() {
        boolean cnhVencida = taxiObj.isPermitirVencimentoCNHTaxista() && "T".equals(taxiObj.getStatusVencimentoCNH());
        if (tbStatusTaxi != null) {
            tbStatusTaxi.setEnabled(!cnhVencida);
        }
        View layComecar = findViewById(R.id.layComecar);
        if (layComecar != null) {
            layComecar.setEnabled(!cnhVencida);
        }
        if (cnhVencida && taxiObj.isLivre()) {
            mudarStatusTaxi(true);
        }
    }

    protected void exibirBotaoComecar() {
        View layComecar = findViewById(R.id.layComecar);
        if (layComecar != null) {
            layComecar.setVisibility(View.VISIBLE);
        }
    }

    protected void esconderBotaoComecar() {
        View layComecar = findViewById(R.id.layComecar);
        if (layComecar != null) {
            layComecar.setVisibility(View.GONE);
        }
    }

    protected boolean isExibirModalNotificacaoAutomatica() {
        return taxiObj.hasNotificacaoAutomatica()
                && !String.valueOf(taxiObj.getNotificacaoAutomatica().getId()).equals(notificacaoAutomaticaExibidaId);
    }

    protected void exibirNotificacaoAutomatica() {
        notificacaoAutomaticaExibidaId = String.valueOf(taxiObj.getNotificacaoAutomatica().getId());
        startActivity(new Intent(this, ModalNotificacaoActivity.class));
    }

    /** Logs the driver out and opens the login screen. */
    protected void logoutTaxista(boolean manterNotificacoes) {
        taxiObj.doLogout(this);
        mc.sairApp(manterNotificacoes);
        abrirLogin();
    }

    /** Logs out at once; the message, when shown, leads to the login screen once closed. */
    protected void realizarLogoutForcado(String mensagem, boolean exibirMensagem) {
        taxiObj.doLogout(this);
        mc.sairApp(false);
        if (exibirMensagem && canShowAlerts()) {
            Util.showAbortMessage(this, mensagem, (msgErro, resposta) -> abrirLogin());
        } else {
            abrirLogin();
        }
    }

    private void abrirLogin() {
        loggedOut = true;
        Intent login = new Intent(this, LoginTaxistaActivity.class);
        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(login);
        finish();
    }
}
