package br.com.zentavio.taxi.taximachine.obj.GCM;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.entities.diagnostico.TestePushObj;
import br.com.zentavio.taxi.taximachine.obj.shared.DiagnosticoManager;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.zentavio.taxi.taximachine.servico.CorridasPendentesService;
import br.com.zentavio.taxi.taximachine.util.ManagerUtil;
import br.com.zentavio.taxi.taximachine.util.Util;

import java.util.ArrayList;

/**
 * Hands pushes and polling results to the screens registered as receivers (the resumed ones).
 * While any is registered, the available and pending rides are polled from the server.
 */
public class MessageController {
    private static final long INTERVALO_POLLING_MS = 15000L;

    private static MessageController instance;

    private final Context ctx;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<IClientReceiver> receivers = new ArrayList<>();
    private final PollingService pollingService = new PollingService();

    private MessageController(Context ctx) {
        this.ctx = ctx;
    }

    public static synchronized MessageController getInstance(Context ctx) {
        if (instance == null) {
            instance = new MessageController(ctx.getApplicationContext());
        }
        return instance;
    }

    public void addClientReceiver(IClientReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
        if (receivers.size() == 1) {
            pollingService.callServiceSolicitacaoNow();
        }
    }

    public void removeClientReceiver(IClientReceiver receiver) {
        receivers.remove(receiver);
        if (receivers.isEmpty()) {
            pollingService.parar();
        }
    }

    public PollingService getPollingService() {
        return pollingService;
    }

    private void entregar(Object obj) {
        if (obj == null) {
            return;
        }
        for (IClientReceiver receiver : new ArrayList<>(receivers)) {
            receiver.notificationCallback(obj);
        }
    }

    /**
     * Dispatches a push (from FCM on a worker thread, or replayed locally with mensagemLocal
     * true). The diagnostic push goes straight to DiagnosticoManager; any other one reaches the
     * registered screens on the main thread.
     */
    public void notificationMessageFromGCMArrived(Context context, final PushPayloadObj payload, boolean mensagemLocal) {
        if (PushObjFactory.isDiagnostico(payload)) {
            DiagnosticoManager.registrarResultadoTeste(null, new TestePushObj(true, payload.getCodigo()));
            return;
        }
        handler.post(() -> entregar(payload));
    }

    public void showCancellationMessageOnCurrentActivity(final String responsavel, final String motivo) {
        handler.post(() -> {
            String mensagem = ctx.getString(R.string.corrida_cancelada_mensagem, responsavel, motivo);
            for (IClientReceiver receiver : receivers) {
                if (receiver instanceof Context && Util.isRunning((Context) receiver)) {
                    Util.showMessage((Context) receiver, mensagem);
                    return;
                }
            }
            Toast.makeText(ctx, mensagem, Toast.LENGTH_LONG).show();
        });
    }

    /** Stops what only runs for an active, logged-in driver: polling and the stored offer. */
    public void limparServicosStatusAtivos() {
        pollingService.parar();
        CorridasDisponiveisService.setCorridasDisponiveis(null);
    }

    public void sairApp(boolean manterNotificacoes) {
        limparServicosStatusAtivos();
        receivers.clear();
        if (!manterNotificacoes) {
            ManagerUtil.cancelAllNotification(ctx);
        }
    }

    /**
     * Asks the server for the available and pending rides every INTERVALO_POLLING_MS while a
     * screen is registered and the logged-in taxi is LIVRE.
     */
    public class PollingService {
        private final Runnable tarefa = this::consultar;

        public void callServiceSolicitacaoNow() {
            handler.removeCallbacks(tarefa);
            consultar();
        }

        private void consultar() {
            if (receivers.isEmpty()) {
                return;
            }
            TaxiSetupObj taxiObj = TaxiSetupObj.carregar(ctx);
            if (taxiObj.getLogado() && taxiObj.isLivre()) {
                new CorridasDisponiveisService(ctx, (msgErro, resposta) -> entregar(resposta)).enviar(null);
                new CorridasPendentesService(ctx, (msgErro, resposta) -> entregar(resposta)).enviar(null);
            }
            handler.postDelayed(tarefa, INTERVALO_POLLING_MS);
        }

        private void parar() {
            handler.removeCallbacks(tarefa);
        }
    }
}
