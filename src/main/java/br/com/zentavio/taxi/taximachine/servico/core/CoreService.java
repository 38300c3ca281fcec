/*
 * Each enviar call runs one request on a new thread, and entregar brings the outcome back to the
 * main looper. Subclasses supply only the endpoint path and the reply type. They may change the
 * progress and error-dialog flags, which must be set before the flags are read. The running flag
 * links the two halves: enviar sets it and refuses further calls, and only the main-thread
 * delivery clears it again.
 */
package br.com.zentavio.taxi.taximachine.servico.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.DefaultObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.util.CrashUtil;
import br.com.zentavio.taxi.taximachine.util.Util;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Common base of the app's services: posts the request object as JSON to the server and hands the
 * answer, parsed with Gson, to the callback on the main thread as (msgErro, resposta).
 * The server address is the setting "Servidor_url" of "SHARED_PREFS".
 */
public abstract class CoreService {
    public static final String PREF_URL_SERVIDOR = "Servidor_url";
    public static final String URL_SERVIDOR_PADRAO = "https://api.taxi-system.example/";

    protected final Context ctx;
    private final ICallback callback;
    private boolean showProgress = false;
    private boolean showErrorMessage = true;
    /**
     * enviar reads and sets this flag on its calling thread, while entregar clears it on the main
     * thread.
     */
    private volatile boolean running = false;
    /**
     * This holds the dialog opened by the latest enviar, so that entregar can dismiss it.
     */
    private ProgressDialog progress;

    protected CoreService(Context ctx, ICallback callback) {
        this.ctx = ctx;
        this.callback = callback;
    }

    /** Path of the endpoint under the server address, e.g. "taxista/status". */
    protected abstract String getPath();

    /** Type the answer is parsed into. */
    protected abstract Class<? extends Serializable> getTipoResposta();

    public static String getUrlServidor(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        // When the setting is absent, URL_SERVIDOR_PADRAO is used. The stored value needs a
        // trailing slash because getPath is appended directly, e.g. base + "taxista/saldo".
        return prefs.getString(PREF_URL_SERVIDOR, URL_SERVIDOR_PADRAO);
    }

    /**
     * Only the start of enviar reads this flag, so it must be set before sending to have any
     * effect.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * entregar reads this at delivery time. With false, showing the error is left to the callback.
     */
    public void setShowErrorMessage(boolean showErrorMessage) {
        this.showErrorMessage = showErrorMessage;
    }

    public boolean isRunning() {
        return running;
    }

    /** Sends obj (may be null); false when a request of this service is still running. */
    public boolean enviar(Object obj) {
        // Each instance runs one request at a time. A second call made before the main-thread
        // delivery returns false and sends nothing.
        if (running) {
            return false;
        }
        running = true;
        if (showProgress && Util.isRunning(ctx)) {
            progress = Util.createProgressDialog(ctx, null, ctx.getString(R.string.mensagemAguarde));
            progress.show();
        }
        // The URL, the body and the driver setup are all read on the calling thread before the
        // worker starts. A null obj gives the JSON body "null".
        final String url = getUrlServidor(ctx) + getPath();
        final String corpo = new Gson().toJson(obj);
        final TaxiSetupObj taxiObj = TaxiSetupObj.carregar(ctx);
        new Thread(() -> {
            String erro = null;
            Serializable resposta = null;
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                // A connect timeout of 15 s and a read timeout of 30 s. Either timeout throws and
                // ends in the generic communication error.
                con.setConnectTimeout(15000);
                con.setReadTimeout(30000);
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                if (taxiObj.getTaxistaID() != null) {
                    con.setRequestProperty("taxista-id", taxiObj.getTaxistaID());
                }
                try (OutputStream out = con.getOutputStream()) {
                    out.write(corpo.getBytes(StandardCharsets.UTF_8));
                }
                int codigo = con.getResponseCode();
                // For status 400 and above the error stream is read, so a failure body can still
                // be parsed for its message.
                InputStream in = codigo < 400 ? con.getInputStream() : con.getErrorStream();
                // The \A delimiter makes the whole stream one token. A null stream gives "", which
                // Gson parses to null.
                String json = in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                resposta = new Gson().fromJson(json, getTipoResposta());
                // A failure message from the parsed DefaultObj wins. The generic text is used only
                // for status 400 or higher with no such message; for example, a 500 whose body
                // parses as a failed DefaultObj shows the server's text.
                if (resposta instanceof DefaultObj && !((DefaultObj) resposta).isSuccess()) {
                    erro = ((DefaultObj) resposta).getErrorMessage();
                }
                if (erro == null && codigo >= 400) {
                    erro = ctx.getString(R.string.erroComunicacaoServidor);
                }
            } catch (Exception e) {
                // Any exception here, such as a connection, timeout or parse error, is logged and
                // reported with the generic text. resposta may then still be null.
                CrashUtil.logException(e);
                erro = ctx.getString(R.string.erroComunicacaoServidor);
            }
            entregar(erro, resposta);
        }).start();
        return true;
    }

    private void entregar(final String erro, final Serializable resposta) {
        // Delivery runs on the main looper so that the dialog, the message and the callback all
        // run on the UI thread. running is cleared first, so the callback can start a new request
        // on the same instance.
        new Handler(Looper.getMainLooper()).post(() -> {
            running = false;
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            // The message is shown only if there is an error, dialogs are enabled and the context
            // passes Util.isRunning. The callback receives the error either way.
            if (erro != null && showErrorMessage && Util.isRunning(ctx)) {
                Util.showMessage(ctx, erro);
            }
            if (callback != null) {
                callback.callback(erro, resposta);
            }
        });
    }
}
