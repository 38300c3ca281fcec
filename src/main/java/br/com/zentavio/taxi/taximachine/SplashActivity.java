/*
 * Shows a full-screen splash and waits for five conditions before leaving it: a 3-second timer,
 * Google Play services, the SSL fix, the driver configuration, and the activity being in the
 * foreground. Each condition's source sets its flag and calls go(), so whichever finishes last
 * triggers navigation. go() then loads the installation id, and carregarProximaTela picks the next
 * screen from the stored driver setup. It can refresh driver data for a pending registration or
 * forced reload, log out to the login screen, or open the welcome, preferences or main screen. A
 * 10-second watchdog only logs which flags are still false.
 */
package br.com.zentavio.taxi.taximachine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import br.com.zentavio.taxi.taximachine.obj.GCM.MessageController;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusTaxistaEnum;
import br.com.zentavio.taxi.taximachine.obj.json.ObterDadosCadastroObj;
import br.com.zentavio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.FcmConfigObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.servico.core.BugFixerSSLPriorAndroid6;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;
import br.com.zentavio.taxi.taximachine.servico.core.ISuccessCallback;
import br.com.zentavio.taxi.taximachine.taxista.AtivacaoPendenteActivity;
import br.com.zentavio.taxi.taximachine.taxista.BoasVindasActivity;
import br.com.zentavio.taxi.taximachine.taxista.LoginTaxistaActivity;
import br.com.zentavio.taxi.taximachine.taxista.MainTaxistaActivity;
import br.com.zentavio.taxi.taximachine.taxista.PreferenciasCorridaActivity;
import br.com.zentavio.taxi.taximachine.util.ConfiguracaoTaxistaUtil;
import br.com.zentavio.taxi.taximachine.util.CrashUtil;
import br.com.zentavio.taxi.taximachine.util.DadosCondutorUtil;
import br.com.zentavio.taxi.taximachine.util.EnderecoUtil;
import br.com.zentavio.taxi.taximachine.util.LoginFacade;
import br.com.zentavio.taxi.taximachine.util.ManagerUtil;
import br.com.zentavio.taxi.taximachine.util.Util;
import br.com.zentavio.taxi.taximachine.util.sound.SoundManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.Serializable;

public class SplashActivity extends BaseActivity {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String INTENT_FORCAR_RECONTEXTUALIZAR_APP = "INTENT_FORCAR_RECONTEXTUALIZAR_APP";
    public static final String INTENT_ACIONAR_API_DADOS_CONDUTOR = "INTENT_ACIONAR_API_DADOS_CONDUTOR";
    /**
     * Request code of the restart PendingIntent; with FLAG_CANCEL_CURRENT a later restart with the
     * same code replaces an earlier pending one.
     */
    private static final int RESTART_INTENT_NUMBER = 20191209;

    private TaxiSetupObj taxiObj;
    private FcmConfigObj fcmConfigObj;
    private ImageView splashImage;
    private Handler handler;

    /**
     * Readiness flags checked together by go(); splashTimerFinished and gotConfigBandeira only
     * ever go from false to true, while playServicesOk and sslBugOk are recomputed on every
     * onResume.
     */
    boolean splashTimerFinished = false;
    boolean gotConfigBandeira = false;
    boolean playServicesOk = false;
    boolean sslBugOk = false;

    /**
     * True only between onResume and onPause, so go() never navigates from the background; a
     * callback arriving while paused is dropped and the next onResume retries go().
     */
    boolean isRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.splash);

        splashImage = this.findViewById(R.id.imgSplash);
        splashImage.setImageResource(R.drawable.splash);

        // Kept in a field so go()'s success path can cancel the watchdog with
        // removeCallbacksAndMessages(null).
        handler = new Handler();

        // Logs which startup step is still pending if the next screen was not opened in time
        handler.postDelayed(() -> {
            // Runs only if navigation did not already cancel it; it does not finish or navigate,
            // it only reports.
            if(!splashTimerFinished || !playServicesOk || !sslBugOk || !gotConfigBandeira) {
                String error = "";

                if(!splashTimerFinished) {
                    error += "- Splash Timer Finished is false ";
                }
                if(!playServicesOk) {
                    error += "- Play Services Ok is false ";
                }
                if(!sslBugOk) {
                    error += "- SSl Bug Ok is false ";
                }
                if(!gotConfigBandeira) {
                    error += "- Got Config Bandeira is false ";
                }

                CrashUtil.logException(new Exception("Não foi possível carregar tela de login: " + error));
            }
        }, 10000L);

        // Posted on its own Handler, so clearing the field handler never cancels this timer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                splashTimerFinished = true;

                go();
            }
        }, 3000);

        inicializarDados();
    }

    @Override
    public void onResume() {
        super.onResume();

        isRunning = true;

        // Rechecked on each resume, so returning from the Play services error dialog re-evaluates
        // availability.
        playServicesOk = checkPlayServices();
        sslBugOk = checkSSLBug();

        // Skipped once the configuration has arrived, so later resumes do not request it again.
        inicializaConfigTaxista();
        SoundManager.configurarPacoteSomEscolhido(this.getApplicationContext());

        // When Play services is available and the SSL fix asks for a restart, the process is
        // restarted instead of continuing.
        if(playServicesOk && BugFixerSSLPriorAndroid6.getNeedRestart()) {
            restartApp();
        } else {
            go();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        isRunning = false;
    }

    private void inicializarDados() {
        EnderecoUtil.setListaUFs(this);
    }

    private void inicializaConfigTaxista() {
        if (!gotConfigBandeira) {
            ConfiguracaoTaxistaUtil.forceUpdate(this, false, new ICallback() {
                @Override
                public void callback(String msgErro, Serializable resposta) {
                    // Any error message aborts the splash; on success the flag is set and go()
                    // runs through a Handler on the thread that created it.
                    if (msgErro != null) {
                        finishWithError(getString(R.string.erroAtualizarConfiguracoes));
                    } else {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                gotConfigBandeira = true;
                                go();
                            }
                        });
                    }
                }
            });
        }
    }


    public void go () {
        // Called from the timer, onResume and the config callback; returns unless every condition
        // holds, so only the last one to arrive proceeds.
        if(!isRunning || !splashTimerFinished || !playServicesOk || !sslBugOk || !gotConfigBandeira) {
            return;
        }

        // The watchdog is cancelled only after the installation id loads; on failure the error is
        // logged and the splash closes through finishWithError.
        ManagerUtil.carregarUniqueInstallationId(this, new ISuccessCallback() {
            @Override
            public void onSuccess() {
                carregarProximaTela();
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onFailure() {
                CrashUtil.logException(new Exception("Erro ao se registrar para notificações push."));
                finishWithError("Erro ao se registrar para notificações push.");
            }
        });
    }

    private boolean checkSSLBug() {
        return BugFixerSSLPriorAndroid6.doFix(this.getApplicationContext());
    }

    private void restartApp() {
        // Schedules ChooseActivity with an RTC alarm 1000 ms (1 * 1000L) from now, then ends the
        // whole process with System.exit(0), so the alarm relaunches the app.
        Intent intentReinicio = new Intent(this.getApplicationContext(), ChooseActivity.class);
        PendingIntent pendingIntentReinicio = PendingIntent.getActivity(
                this.getApplicationContext(), RESTART_INTENT_NUMBER, intentReinicio,
                PendingIntent.FLAG_CANCEL_CURRENT | ManagerUtil.getSafeImmutableFlag());
        AlarmManager alarmManager = (AlarmManager)this.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1 * 1000L, pendingIntentReinicio);
        System.exit(0);
    }

    public void finishWithError(String errorMessage) {
        // finish() runs only when the abort message reports back through its callback.
        Util.showAbortMessage(this, errorMessage, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                finish();
            }
        });
    }

    public void carregarProximaTela() {
        removerAlertDadosAtivacaoAlterados();

        if(taxiObj == null) {
            taxiObj = TaxiSetupObj.carregar(this);
        }

        if(fcmConfigObj == null) {
            fcmConfigObj = FcmConfigObj.carregar(this);
        }

        // Absent extras default to calling the driver-data API (true) and no forced reload
        // (false).
        boolean acionarApiInformacoesCondutor = getIntent().getBooleanExtra(INTENT_ACIONAR_API_DADOS_CONDUTOR, true);
        boolean forcarReloadApp = getIntent().getBooleanExtra(INTENT_FORCAR_RECONTEXTUALIZAR_APP, false);

        // First branch refreshes driver data when a reload is forced or registration is pending;
        // the status is captured before the refresh so the callback can compare old and new.
        if (forcarReloadApp || taxiObj.isStatusCadastroPendente()) {
            StatusTaxistaEnum statusAntigo = taxiObj.getStatusTaxista();

            DadosCondutorUtil.carregarDados(this,
                    acionarApiInformacoesCondutor,
                    false,
                    () -> {
                // Pending data is cleared before the refreshed status is inspected.
                taxiObj.setDadosPendentes(null, this);

                if (taxiObj.isStatusCadastroPendente()) {
                    // A driver who was ATIVO and is now pending has the services tied to active
                    // status cleared.
                    if (StatusTaxistaEnum.ATIVO.equals(statusAntigo)) {
                        MessageController.getInstance(this).limparServicosStatusAtivos();
                    }

                    tratarLoginAguardandoAtivacao();
                } else {
                    if (StatusTaxistaEnum.INATIVO.equals(taxiObj.getStatusTaxista())) {
                        tratarStatusInativo();
                    } else {
                        // The extra is removed before recursing, and the refreshed status is not
                        // pending here, so the recursive call takes the second or third branch
                        // instead of looping.
                        getIntent().removeExtra(INTENT_FORCAR_RECONTEXTUALIZAR_APP);
                        carregarProximaTela();
                    }
                }

                // Removed only after the screen handlers ran, so tratarStatusInativo and
                // tratarLoginAguardandoAtivacao still read the original forced-reload value for
                // their warning extras.
                getIntent().removeExtra(INTENT_FORCAR_RECONTEXTUALIZAR_APP);
                        });
        } else if (!taxiObj.getLogado() || !ManagerUtil.checkAppPermissions(this) ||
                Util.ehVazio(taxiObj.getNome())) {
            // Logged out, missing app permissions or an empty name all end in logout and the login
            // screen.
            tratarStatusInativo();
        } else {
            atualizarTokenSeVersaoMudou();

            // Only active drivers are diverted to the welcome or preferences screen; the return
            // skips loading the main screen.
            if (taxiObj.isStatusAtivo()) {
                if (taxiObj.isExibirBoasVindas(this)) {
                    carregarBoasVindas();
                    return;
                } else if (taxiObj.hasNotificacaoAutomatica()) {
                    carregarPreferencias();
                    return;
                }
           }

            taxiObj.setExibirAvisoCredito(true);

            // The main screen opens only after driver data loads, and the splash finishes so back
            // does not return to it.
            DadosCondutorUtil.carregarDados(this, acionarApiInformacoesCondutor, false, () -> {
                CrashUtil.log("Abrindo a MainTaxistaActivity pela classe SplashActivity::carregarProximaTela()");

                Intent intentMain = new Intent(this, MainTaxistaActivity.class);
                intentMain.putExtra("br.com.zentavio.taximachine.MainTaxistaActivity", true);
                startActivity(intentMain);

                finish();
            });
        }
    }

    private void carregarPreferencias() {
        Intent preferencias = new Intent(this, PreferenciasCorridaActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing task, including this splash, which is why
        // no finish() follows.
        preferencias.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        preferencias.putExtra("CHAMADO_APOS_INTRODUCAO", true);
        startActivity(preferencias);
    }

    private void tratarLoginAguardandoAtivacao() {
        ObterDadosCadastroObj.ObterDadosCadastroJson dadosCadastroJson = ObterDadosCadastroObj.ObterDadosCadastroJson.carregar(this);
        // When the stored registration data disallows login while awaiting activation, the driver
        // is handled as inactive.
        if (!dadosCadastroJson.isPermitirLoginAguardandoAtivacao()) {
            tratarStatusInativo();
            return;
        }

        Intent intentAtivacao = new Intent(this, AtivacaoPendenteActivity.class);
        intentAtivacao.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The status-change warning is added only when automatic notifications are not permitted;
        // its value mirrors the forced-reload extra.
        if (!taxiObj.isPermitirNotificacoesAutomaticas()) {
            intentAtivacao.putExtra("INTENT_EXIBIR_AVISO_STATUS_ALTERADO",
                    getIntent().getBooleanExtra(INTENT_FORCAR_RECONTEXTUALIZAR_APP, false));
        }

        startActivity(intentAtivacao);
        overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
    }

    private void tratarStatusInativo() {
        // Logout and leaving the message controller happen before the login screen starts, so it
        // opens with no session.
        taxiObj.doLogout(this);
        MessageController.getInstance(this).sairApp(false);

        Intent intentLogin = new Intent(this, LoginTaxistaActivity.class);
        // True only when this splash was started with a forced reload, so the login screen can
        // warn that the registration was deactivated.
        intentLogin.putExtra("INTENT_EXIBIR_AVISO_CADASTRO_INATIVADO",
                getIntent().getBooleanExtra(INTENT_FORCAR_RECONTEXTUALIZAR_APP, false));
        startActivity(intentLogin);

        finish();
    }

    private void carregarBoasVindas() {
        Intent boasVindas = new Intent(this, BoasVindasActivity.class);
        boasVindas.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(boasVindas);

        finish();
    }

    private void removerAlertDadosAtivacaoAlterados() {
        final String PREFS_NAME = "SHARED_PREFS";
        final String RECONTEXTUALIZAR_ATIVACAO = "RECONTEXTUALIZAR_ATIVACAO";

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // The contains check avoids an editor write when the key is already absent.
        if (prefs.contains(RECONTEXTUALIZAR_ATIVACAO)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(RECONTEXTUALIZAR_ATIVACAO);
            editor.apply();
        }
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false. A user-resolvable error shows the
        // resolution dialog, and any other error is logged as unsupported; both cases also log an
        // exception with the result code.
        if (resultCode != ConnectionResult.SUCCESS) {
            apiAvailability.makeGooglePlayServicesAvailable(this);
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                CrashUtil.log("GooglePlayServices: Este dispositivo não é suportado.");
            }

            CrashUtil.logException(new Exception("GooglePlayServices is not available, code " + resultCode));

            return false;
        }

        return true;
    }

    private void atualizarTokenSeVersaoMudou() {
        String versaoAtual = taxiObj.getVersao();
        String novaVersao = ManagerUtil.getAppVersion(this);

        boolean impedirRenovacao = ConfiguracaoTaxistaSetupObj.carregar(this).isImpedirRenovacaoAposAtualizacao();

        // Renewal needs three things: the config must not block it, the stored version must differ
        // from the running one (e.g. stored 1.0 and app 1.1), and the security session must be
        // active.
        if (!impedirRenovacao && !novaVersao.equals(versaoAtual) && taxiObj.isSessaoSegurancaAtiva()) {
            LoginFacade.getInstance().renovarSessionToken(SplashActivity.this, new ICallback() {
                @Override
                public void callback(String msgErro, Serializable resposta) {
                    if (!Util.ehVazio(msgErro)) {
                        CrashUtil.log("Erro ao renovar token de sessão: " + msgErro);
                        CrashUtil.logException(new Exception("SegurancaLogin: Erro ao renovar o token de sessão após atualização de versão do app."));
                    }
                }
            });

            // The new version is saved right after the request is sent, not in the callback, so
            // each version change triggers one renewal attempt whatever its outcome.
            taxiObj.salvarVersao(this, novaVersao);
        }
    }

}
