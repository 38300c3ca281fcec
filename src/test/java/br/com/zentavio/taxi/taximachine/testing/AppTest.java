package br.com.zentavio.taxi.taximachine.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusTaxistaEnum;
import br.com.zentavio.taxi.taximachine.obj.shared.DiagnosticoManager;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.servico.CorridasDisponiveisService;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.util.ManagerUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import stubs.BackendStub;

/** Base of the tests that run the app against the backend replacement (stubs/). */
public abstract class AppTest {
    public static final String DADOS_EXEMPLO = "stubs/dados-exemplo.json";

    protected Context ctx;
    protected BackendStub backend;

    /** The example data, to be changed by a test before {@link #iniciar(JsonObject)}. */
    public static JsonObject dados() throws IOException {
        return dados(DADOS_EXEMPLO);
    }

    public static JsonObject dados(String caminho) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(caminho)),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Stores the data's driver as the app's own login would have (a device where it logged in). */
    protected TaxiSetupObj logar(JsonObject dados) {
        JsonObject t = dados.getAsJsonObject("taxista");
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(ctx);
        taxiObj.setTaxistaID(t.get("id").getAsString());
        taxiObj.setNome(t.get("nome").getAsString());
        taxiObj.setStatusTaxista(StatusTaxistaEnum.getEnumData(t.get("status").getAsString()));
        taxiObj.setLogado(true);
        if (dados.has("sessionToken")) {
            taxiObj.setSessionToken(dados.get("sessionToken").getAsString());
        }
        taxiObj.salvar(ctx);
        taxiObj.salvarVersao(ctx, ManagerUtil.getAppVersion(ctx));
        return taxiObj;
    }

    /** Starts the server with the data and points the app at it (as a fresh process would see it). */
    protected BackendStub iniciar(JsonObject dados) throws IOException {
        limparSingletons();
        Net.clear();
        ctx = RuntimeEnvironment.getApplication();
        backend = BackendStub.iniciar(new StringReader(dados.toString()));
        apontarServidor(ctx, backend.getUrl());
        return backend;
    }

    @After
    public void pararServidor() {
        if (backend != null) {
            backend.parar();
            assertEquals("no traffic leaves this machine", "[]", Net.blocked().toString());
        }
        limparSingletons();
    }

    /** Also points the diagnostic's 7 reachability tests at the server's "alcance/1".."alcance/7". */
    public static void apontarServidor(Context ctx, String url) {
        String alcance = "";
        for (int i = 1; i <= 7; i++) {
            alcance += " " + url + "alcance/" + i;
        }
        ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .putString(CoreService.PREF_URL_SERVIDOR, url)
                .putString(DiagnosticoManager.PREF_URLS_TESTES_CONEXAO, alcance.trim()).commit();
    }

    /** Runs the main looper (and lets the services' threads answer) until cond holds or 10 s pass. */
    public static boolean esperar(BooleanSupplier cond) {
        return esperar(cond, 10000);
    }

    public static boolean esperar(BooleanSupplier cond, long ms) {
        long fim = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /**
     * Robolectric keeps the app's static fields between tests of one sandbox while it clears the
     * SharedPreferences: every cached singleton (a static field of its own class) is dropped, as in
     * a new process.
     */
    public static void limparSingletons() {
        File raiz = new File("target/classes");
        limpar(raiz, raiz);
        CorridasDisponiveisService.setCorridasDisponiveis(null); // stored offer: a static of another type
    }

    private static void limpar(File raiz, File f) {
        if (f.isDirectory()) {
            for (File filho : f.listFiles()) {
                limpar(raiz, filho);
            }
            return;
        }
        String nome = raiz.toPath().relativize(f.toPath()).toString();
        if (!nome.startsWith("br/com/zentavio/") || !nome.endsWith(".class") || nome.endsWith("R.class")
                || nome.contains("R$")) {
            return;
        }
        try {
            Class<?> c = Class.forName(nome.replace('/', '.').replace(".class", ""), false,
                    AppTest.class.getClassLoader());
            for (Field campo : c.getDeclaredFields()) {
                int m = campo.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && campo.getType() == c) {
                    campo.setAccessible(true);
                    campo.set(null, null);
                }
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            // not loadable outside the app: nothing cached
        }
    }
}
