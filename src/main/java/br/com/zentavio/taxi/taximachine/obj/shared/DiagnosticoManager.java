/*
 * Runs a one-off connectivity diagnosis for a logged-in driver and uploads it to the server.
 * realizarDiagnostico records device, driver, ride, websocket, GPS and network state in a
 * DiagnosticoObj. It then starts one background HTTP probe per address and asks the server for a
 * push tagged with a unique code, while a Handler timeout waits for that push. The probes, the
 * push request callback, the timeout and any outside caller all report to registrarResultadoTeste,
 * which gathers results on the single static instance. Once enough results are in, it calls the
 * optional completion callback, uploads the diagnosis and clears the instance through dispensar.
 */
package br.com.zentavio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;
import br.com.zentavio.taxi.taximachine.obj.entities.diagnostico.DiagnosticoObj;
import br.com.zentavio.taxi.taximachine.obj.entities.diagnostico.TesteConexaoObj;
import br.com.zentavio.taxi.taximachine.obj.entities.diagnostico.TestePushObj;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.zentavio.taxi.taximachine.obj.json.EnviarDiagnosticoObj;
import br.com.zentavio.taxi.taximachine.obj.json.VerificarPushObj;
import br.com.zentavio.taxi.taximachine.servico.EnviarDiagnosticoService;
import br.com.zentavio.taxi.taximachine.servico.VerificarPushService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;
import br.com.zentavio.taxi.taximachine.servico.core.ISimpleCallback;
import br.com.zentavio.taxi.taximachine.servico.core.WSManager;
import br.com.zentavio.taxi.taximachine.util.CrashUtil;
import br.com.zentavio.taxi.taximachine.util.DateUtil;
import br.com.zentavio.taxi.taximachine.util.ManagerUtil;
import br.com.zentavio.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DiagnosticoManager {

    /**
     * Completion threshold in registrarResultadoTeste: the probe results, plus one once a push
     * result is stored, must reach this count before the diagnosis is sent.
     */
    private static final int QTD_TESTES_ESPERADOS = 8; // 7 alcance + 1 push
    /**
     * Delay after which the timeout runnable records a failed push test, unless a push result was
     * already stored.
     */
    private static final int TESTE_PUSH_TIMEOUT_MS = 15 * 1000; // 15 segundos
    /**
     * Length of the code returned by gerarSenha; shorter values are padded and longer ones keep
     * only their last characters.
     */
    private static final int TAMANHO_SENHA = 4;

    /**
     * Values stored as the websocket status. realizarDiagnostico checks the connecting flag before
     * the connected flag, so a socket that is connecting is reported as Conectando.
     */
    public static final String WEBSOCKET_STATUS_CONECTANDO = "Conectando";
    public static final String WEBSOCKET_STATUS_CONECTADO = "Conectado";
    public static final String WEBSOCKET_STATUS_DESCONECTADO = "Desconectado";

    /**
     * The reachability addresses, shared with the screen's labels (same order, seven entries). The
     * setting PREF_URLS_TESTES_CONEXAO of "SHARED_PREFS" (space separated) replaces them, e.g. to
     * point the tests at this machine.
     */
    public static final String PREF_URLS_TESTES_CONEXAO = "Diagnostico_urlsTestesConexao";
    private static final String[] URLS_TESTES_CONEXAO = {"https://www.google.com/", "https://www.uol.com.br", "https://www.nytimes.com/", "https://api.taxi-system.example/site/login", "https://company-site.example", "https://1.1.1.1", "https://8.8.8.8"};

    /**
     * Snapshot for the current run, created anew by each realizarDiagnostico and filled with the
     * results once the threshold is reached.
     */
    private DiagnosticoObj diagnosticoObj;
    private Context context;
    /**
     * Set when a run starts and cleared only in the upload callback; it stops a second run and
     * makes registrarResultadoTeste ignore reports made outside a run.
     */
    private boolean isRunning = false;

    /**
     * Probe results in the order the threads finish, which need not match the address order.
     */
    private ArrayList<TesteConexaoObj> testesConexao;
    /**
     * Stays null until a push result with the current code is stored; the timeout checks it, and
     * registrarResultadoTeste rejects later push results once it is set.
     */
    private TestePushObj testePush;
    /**
     * Zero until the server accepts the push request, and a zero start gives a recorded response
     * time of 0.
     */
    private long tempoInicioTestePush;
    /**
     * Driver ID plus start millis, so a push reported for an earlier run does not match this one.
     */
    private String codigoTestePush;

    /**
     * Called once, just before the upload, on whichever thread delivered the last result.
     */
    private ISimpleCallback<DiagnosticoObj> onCompleteCallback;

    /**
     * Created with new Handler() inside realizarDiagnostico, so that method must run on a thread
     * with a Looper, and the timeout runs on that thread.
     */
    private Handler handler;
    private Runnable testePushTimeoutRunnable;

    /**
     * Null between runs; it is created on the first run and dropped by dispensar.
     */
    private static DiagnosticoManager instance;

    private DiagnosticoManager() {

    }

    public static boolean isRunning() {
        return instance != null && instance.isRunning;
    }

    /**
     * Cancels a pending push timeout and drops all run state, so the next realizarDiagnostico
     * builds a new instance.
     */
    public static void dispensar() {
        instance.handler.removeCallbacks(instance.testePushTimeoutRunnable);

        instance = null;
    }

    /**
     * Has no effect when no instance exists, so it must be called after realizarDiagnostico
     * returns true.
     */
    public static void setOnCompleteCallback(ISimpleCallback<DiagnosticoObj> callback) {
        if (instance != null) {
            instance.onCompleteCallback = callback;
        }
    }

    /**
     * Returns false and does nothing when the driver is not logged in or a run is active.
     * Otherwise it starts the run and returns true, and the results arrive later through
     * registrarResultadoTeste.
     */
    public static boolean realizarDiagnostico(final Context context) {
        TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(context);

        if (!taxiSetupObj.getLogado()) {
            return false;
        }

        if (instance != null && instance.isRunning) {
            return false;
        }

        if (instance == null) {
            instance = new DiagnosticoManager();
            // The application context outlives any screen passed in, so the static instance does
            // not keep that screen alive.
            instance.context = context.getApplicationContext();
        }

        instance.isRunning = true;
        // Reset so that results from an earlier run don't count toward this run's total.
        instance.testesConexao = new ArrayList<>();

        instance.diagnosticoObj = new DiagnosticoObj();
        instance.diagnosticoObj.setDataHoraInicio(DateUtil.getCurrentDateTimeSecondsSQLFormat());
        instance.diagnosticoObj.setModelo(ManagerUtil.getDeviceName());
        instance.diagnosticoObj.setVersaoSO(ManagerUtil.getSOVersion());
        instance.diagnosticoObj.setOperadora(ManagerUtil.getOperadora(context));
        instance.diagnosticoObj.setVersaoApp(ManagerUtil.getAppVersion(context));

        StatusTaxiEnum statusTaxiEnum = taxiSetupObj.getStatus();
        instance.diagnosticoObj.setStatusTaxista((statusTaxiEnum != null) ? statusTaxiEnum.getData() : null);

        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(context);
        instance.diagnosticoObj.setSolicitacaoAndamentoId(solicitacaoSetupObj.getSolicitacaoID());
        instance.diagnosticoObj.setSolicitacaoAndamentoStatus((solicitacaoSetupObj.getStatusSolicitacaoEnum() != null) ? solicitacaoSetupObj.getStatusSolicitacaoEnum().getData() : null);
        instance.diagnosticoObj.setSolicitacaoEsperaId(solicitacaoSetupObj.getSolicitacaoEsperaID());

        WSManager wsManager = WSManager.getInstance(context);
        boolean websocketConnected = wsManager.isConnected();
        if (wsManager.isConnecting()) {
            instance.diagnosticoObj.setStatusWebsocket(WEBSOCKET_STATUS_CONECTANDO);
        } else {
            instance.diagnosticoObj.setStatusWebsocket(websocketConnected ? WEBSOCKET_STATUS_CONECTADO : WEBSOCKET_STATUS_DESCONECTADO);
        }
        instance.diagnosticoObj.setDadosGps(LocationGooglePlayRetriever.getInstance(context).getCurrentGPSData());
        instance.diagnosticoObj.setNetworkData(ManagerUtil.getNetworkData(context));

        // Each address gets its own thread, and these calls return before any probe finishes.
        for (String url : getUrlsTestesConexao(context)) {
            realizarTesteAlcance(url);
        }
        // For example, driver "42" at millis 1000 gives "42_1000".
        final String codigo = taxiSetupObj.getTaxistaID() + "_" + System.currentTimeMillis();
        instance.codigoTestePush = codigo;

        VerificarPushService verificarPushService = new VerificarPushService(context, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable response) {
                // A failed or rejected request counts at once as the failed push result, which
                // ends the wait for the push.
                if ((response == null) || (!((DefaultObj) response).isSuccess())) {
                    CrashUtil.log(msgErro);
                    CrashUtil.logException(new Exception("Falha ao verificar push durante diagnóstico"));
                    TestePushObj testePush = new TestePushObj(false, codigo);
                    testePush.setMsgErro(msgErro);
                    registrarResultadoTeste(null, testePush);
                } else if (instance != null && codigo.equals(instance.codigoTestePush)) {
                    // The push response time is measured from here, once the server has accepted
                    // the request, if this run is still the current one.
                    instance.tempoInicioTestePush = System.currentTimeMillis();
                }
            }
        });

        instance.handler = new Handler();
        // If no push result is stored when it fires, it records a failure; a push stored earlier
        // would already have removed this callback.
        instance.testePushTimeoutRunnable = () -> {
            if (instance.testePush == null) {
                TestePushObj testePush = new TestePushObj(false, instance.codigoTestePush);
                testePush.setMsgErro("Timeout: não recebeu push esperado dentro do tempo limite (" + TESTE_PUSH_TIMEOUT_MS + " ms).");
                registrarResultadoTeste(null, testePush);
            }
        };

        // Posted before the request is sent, so the time limit covers both the request and the
        // push delivery.
        instance.handler.postDelayed(instance.testePushTimeoutRunnable, TESTE_PUSH_TIMEOUT_MS);

        // A false return means the request never went out, so the failure is recorded now instead
        // of waiting for the timeout.
        if (!verificarPushService.enviar(new VerificarPushObj(codigo))) {
            TestePushObj testePush = new TestePushObj(false, codigo);
            testePush.setMsgErro("Falha ao enviar solicitação de push para o servidor.");
            registrarResultadoTeste(null, testePush);
        }

        return true;
    }

    public static String[] getUrlsTestesConexao(Context context) {
        String urls = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).getString(PREF_URLS_TESTES_CONEXAO, null);
        return (urls != null) ? urls.split(" ") : URLS_TESTES_CONEXAO;
    }

    /**
     * Synchronized because the reachability threads, the push callback and the timeout all report
     * here concurrently. Calls made while no run is active, and push results once one is stored,
     * are ignored.
     */
    public static synchronized void registrarResultadoTeste(TesteConexaoObj testeConexaoObj, TestePushObj testePushObj) {
        if (instance == null || !instance.isRunning || (testePushObj != null && instance.testePush != null)) {
            return;
        }

        if (instance.testesConexao == null) {
            instance.testesConexao = new ArrayList<>();
        }

        if (testeConexaoObj != null) {
            instance.testesConexao.add(testeConexaoObj);
        }

        // A push result with another code is not stored, yet the completion check below still
        // runs.
        if (testePushObj != null && testePushObj.getCodigo() != null && testePushObj.getCodigo().equals(instance.codigoTestePush)) {
            // Removing the timeout here keeps it from reporting a second push result.
            instance.handler.removeCallbacks(instance.testePushTimeoutRunnable);
            long tempoFim = System.currentTimeMillis();
            long inicio = instance.tempoInicioTestePush;

            // evita números negativos
            if (inicio > tempoFim) {
                inicio = tempoFim;
            }

            // Example: an accepted request at 1000 and a result at 1350 give 350 ms. A failure
            // recorded before the server accepted the request has a start of 0 and so gets 0.
            long tempoRespostaMs = (inicio > 0) ? (tempoFim - inicio) : 0L;
            testePushObj.setTempoRespostaMs(tempoRespostaMs);
            instance.testePush = testePushObj;
        }

        // Example: 7 probe results plus a stored push give 8, which completes the run.
        int totalRealizados = instance.testesConexao.size();
        if (instance.testePush != null) {
            totalRealizados++;
        }

        if (totalRealizados < QTD_TESTES_ESPERADOS) {
            return;
        }

        instance.diagnosticoObj.setTestesConexao(instance.testesConexao.toArray(new TesteConexaoObj[0]));
        instance.diagnosticoObj.setTestePush(instance.testePush);

        if (instance.onCompleteCallback != null) {
            instance.onCompleteCallback.callback(instance.diagnosticoObj);
        }

        // String form taken once and reused both for the upload and for the failure logs.
        final String diagnosticoJson = instance.diagnosticoObj.toString();

        EnviarDiagnosticoService enviarDiagnosticoService = new EnviarDiagnosticoService(instance.context, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable response) {
                // Cleared whether or not the upload succeeded, and dispensar then drops the
                // instance.
                instance.isRunning = false;
                if ((response == null) || (!((DefaultObj) response).isSuccess())) {
                    CrashUtil.log(diagnosticoJson);
                    CrashUtil.log(msgErro);
                    CrashUtil.logException(new Exception("Falha ao enviar diagnóstico"));
                }
                dispensar();
            }
        });

        // If the upload cannot be sent, the failure is logged and the instance dropped at once, so
        // isRunning() then returns false.
        if (!enviarDiagnosticoService.enviar(new EnviarDiagnosticoObj(instance.diagnosticoObj.getDataHoraInicio(), diagnosticoJson))) {
            CrashUtil.log(diagnosticoJson);
            CrashUtil.logException(new Exception("Falha ao enviar diagnóstico"));
            dispensar();
        }
    }

    /**
     * Returns null when the stored driver ID is not an integer. The day of month is taken in UTC
     * on API 24 and later, and in the device time zone on older versions.
     */
    public static String obterSenha(Context context) {
        TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(context);

        int id;
        try {
            id = Integer.parseInt(taxiSetupObj.getTaxistaID());
        } catch (NumberFormatException e) {
            return null;
        }

        int dia;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dia = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_MONTH);
        } else {
            dia = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        }

        return gerarSenha(id, dia);
    }

    /**
     * Writes id*dia in base 36, then left-pads it with 'A' to four characters or keeps the last
     * four, and uppercases it. Example: id 42, dia 10 gives 420, which is "bo" in base 36
     * (11*36+24), then "AAbo" and finally "AABO".
     */
    public static String gerarSenha(long id, long dia) {
        String senha = Long.toString(id * dia, Character.MAX_RADIX);

        if (senha.length() < TAMANHO_SENHA) {
            senha = String.format("%" + TAMANHO_SENHA + "s", senha).replace(' ', 'A');
        } else if (senha.length() > TAMANHO_SENHA) {
            senha = senha.substring(senha.length() - TAMANHO_SENHA);
        }

        return senha.toUpperCase();
    }

    /**
     * Each probe runs on its own thread with 5-second connect and read timeouts. The response time
     * covers only connect(), not the reading of the response code. Any exception, including a
     * malformed address, records the address as unreachable with the exception message.
     */
    private static void realizarTesteAlcance(final String url) {
        new Thread(() -> {
            long tempoInicio = System.currentTimeMillis();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect();

                long tempoFim = System.currentTimeMillis();
                long responseTime = tempoFim - tempoInicio;
                // Only status 200 counts as reachable; other statuses record false along with any
                // error body.
                boolean reachable = connection.getResponseCode() == HttpURLConnection.HTTP_OK;

                String errorMessage = null;

                // The error stream exists only for error responses, so successful probes carry a
                // null message.
                if (connection.getErrorStream() != null) {
                    try {
                        errorMessage = readStream(connection.getErrorStream());
                    } catch (IOException e) {
                        errorMessage = e.getMessage();
                    }
                }

                connection.disconnect();
                registrarResultadoTeste(new TesteConexaoObj(url, reachable, errorMessage, responseTime), null);

            } catch (Exception e) {
                long tempoFim = System.currentTimeMillis();
                long responseTime = tempoFim - tempoInicio;
                registrarResultadoTeste(new TesteConexaoObj(url, false, e.getMessage(), responseTime), null);
            }
        }).start();
    }

    /**
     * Joins the lines with newlines and trims the result, which removes the final newline.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString().trim();
    }

}
