/*
 * Base class for the main-screen tests. preparar starts the stub backend, stores the configuration
 * and logs in, in that order. abrir then builds the screen with the splash extra and any boolean
 * extras. aberta drains the activities the application started into abertas, so a test can take
 * them by class name or action in any order, and each intent is taken once. ate waits while moving
 * the main looper's clock forward. servidor and mudarServidor read and change the backend's JSON
 * state under its lock, and the dialog helpers find the alert or sheet currently on screen.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zentavio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.testing.AppTest;
import br.com.zentavio.taxi.taximachine.util.DadosCondutorUtil;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Opens the main screen as the splash does, against the server replacement. */
abstract class MainBase extends AppTest {
    /**
     * Intents drained from the application but not yet taken. A fresh list comes with each test
     * instance.
     */
    private final List<Intent> abertas = new ArrayList<>();

    /** The example data without ride offers. */
    static JsonObject dadosSemOfertas() throws IOException {
        JsonObject d = dados();
        d.add("corridasDisponiveis", new JsonArray());
        return d;
    }

    static JsonObject taxista(JsonObject d) {
        return d.getAsJsonObject("taxista");
    }

    /** Server up, driver logged in, configuration stored as the splash fetched it. */
    TaxiSetupObj preparar(JsonObject d) throws IOException {
        // The configuration is stored before login. The TaxiSetupObj returned is the one logar
        // gives back.
        iniciar(d);
        configurar(d.getAsJsonObject("configuracao"));
        return logar(d);
    }

    void configurar(JsonObject cfg) {
        // Parses the JSON and stores it. Tests edit cfg and call this again, then resume, to
        // change the configuration partway through.
        ConfiguracaoTaxistaSetupObj.atualizar(ctx, new Gson().fromJson(cfg, ConfiguracaoTaxistaSetupObj.class));
    }

    /**
     * Each extra named is set to true. setup runs create, start and resume before this returns.
     */
    ActivityController<MainTaxistaActivity> abrir(String... extras) {
        Intent it = new Intent(ctx, MainTaxistaActivity.class).putExtra("br.com.zentavio.taximachine.MainTaxistaActivity", true);
        for (String e : extras) {
            it.putExtra(e, true);
        }
        return Robolectric.buildActivity(MainTaxistaActivity.class, it).setup();
    }

    /** Takes the started screen of this class (or action) from the started ones; null if none. */
    Intent aberta(String nome) {
        // getNextStartedActivity consumes each intent it returns. Moving them into abertas keeps
        // intents that one call did not match for later calls.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            abertas.add(i);
        }
        for (Intent i : abertas) {
            // Explicit intents match on their class name, and implicit ones on their action, such
            // as ACTION_MAIN for the home screen.
            if (nome.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction())) {
                // The loop returns right after the removal, so the list is not iterated after it
                // changes.
                abertas.remove(i);
                return i;
            }
        }
        return null;
    }

    Intent aberta(Class<?> c) {
        return aberta(c.getName());
    }

    /** esperar, moving the main looper's clock on (the screen posts delayed work). */
    static boolean ate(BooleanSupplier cond) {
        return esperar(() -> {
            // Each check moves the clock 100 ms, so delayed posts run while the condition is
            // polled.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return cond.getAsBoolean();
        });
    }

    static void retomar(ActivityController<?> c) {
        // Pausing and then resuming re-runs onResume, which the tests use to make the screen check
        // its state again.
        c.pause().resume();
    }

    static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest message dialog showing (progress aside). */
    static AlertDialog alerta() {
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back. ProgressDialog is an AlertDialog subclass, so it
        // is skipped by name.
        for (int i = ds.size() - 1; i >= 0; i--) {
            if (ds.get(i) instanceof AlertDialog && !(ds.get(i) instanceof ProgressDialog) && ds.get(i).isShowing()) {
                return (AlertDialog) ds.get(i);
            }
        }
        return null;
    }

    static String mensagem() {
        // Gives "" when no alert shows, so the string comparisons inside ate never get a null.
        return alerta() == null ? "" : String.valueOf(shadowOf(alerta()).getMessage());
    }

    /** The view with this text in the latest dialog while it shows. */
    static View naFolha(String texto) {
        Dialog d = dialogo();
        // Gives null when there is no dialog or the latest one was dismissed.
        return d == null || !d.isShowing() ? null : procurar(d.getWindow().getDecorView(), texto);
    }

    private static View procurar(View v, String texto) {
        // getText may return a styled CharSequence, so contentEquals compares its characters. The
        // first match in depth-first order wins.
        if (v instanceof TextView && texto.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = procurar(((ViewGroup) v).getChildAt(i), texto);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A value of the server's state, e.g. servidor("taxista", "statusVencimentoCNH"). */
    String servidor(String... caminho) {
        synchronized (backend) {
            JsonElement e = backend.getEstado();
            for (String c : caminho) {
                // Each name steps one level into the state object.
                e = e.getAsJsonObject().get(c);
            }
            // A missing final field and a JSON null both give null. Any other value comes back as
            // getAsString.
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    /** Changes the driver's data on the server; the screen's next resume fetches it again. */
    void mudarServidor(String campo, String valor, ActivityController<?> c) {
        synchronized (backend) {
            // The change is made under the backend lock before the resume that reads it back.
            taxista(backend.getEstado()).addProperty(campo, valor);
        }
        DadosCondutorUtil.limparDiaUltimaConsulta(ctx);
        retomar(c);
    }
}
