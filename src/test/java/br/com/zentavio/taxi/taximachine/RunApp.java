/*
 * Follows the app's screens without a device. After starting the backend and optionally logging
 * in, it advances the main looper and real time in a fixed number of rounds. In each round it
 * takes whichever activity was started next, first from the application, then from the current
 * screen, and builds it. Screens left open beneath a new one are photographed on the way. At the
 * end the visible view tree of the last screen, or of its showing dialog, is printed and saved.
 * main runs the same test outside Maven and exits with 0 or 1.
 */
package br.com.zentavio.taxi.taximachine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zentavio.taxi.taximachine.testing.AppTest;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the backend replacement with a data file (-Ddados=..., the example by default),
 * launches the manifest's launcher activity, lets the splash run its course and follows each
 * screen it opens; prints the screen reached (or the dialog shown on it) and writes
 * target/screenshots/run-app.png.
 * -Dlogado=true (default) starts as a device where the data file's driver logged in before.
 * Run: mvn -q test -Dtest=RunApp [-Ddados=path] [-Dlogado=false]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp extends AppTest {

    @Test
    public void run() throws Exception {
        // DADOS_EXEMPLO applies when -Ddados is not given.
        JsonObject dados = AppTest.dados(System.getProperty("dados", DADOS_EXEMPLO));
        iniciar(dados);
        // Any value other than "true", in any case, skips the login.
        if (Boolean.parseBoolean(System.getProperty("logado", "true"))) {
            logar(dados);
        }
        Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity atual = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Always 100 rounds, each with 100 ms of looper time plus a short real wait; it does not
        // stop early when nothing new starts.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // The condition never holds, so the call lasts its full limit of 50, giving background
            // threads time before the next check.
            esperar(() -> false, 50);
            Intent proxima = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (proxima == null) {
                proxima = shadowOf(atual).getNextStartedActivity();
            }
            // An intent with no component, such as a system action, is only reported; the current
            // screen stays.
            if (proxima != null && proxima.getComponent() == null) {
                System.out.println("-> (outside the app) " + proxima.getAction());
            } else if (proxima != null) {
                System.out.println("-> " + proxima.getComponent().getShortClassName());
                if (!atual.isFinishing()) {
                    // the screen stays below the new one: keep a picture of it too
                    fotografar(atual.getWindow().getDecorView(), "run-app-" + atual.getClass().getSimpleName());
                }
                // The new screen is built from the intent's class name and gets the same intent,
                // so it receives the extras.
                atual = Robolectric.buildActivity(
                        (Class<? extends Activity>) Class.forName(proxima.getComponent().getClassName()), proxima)
                        .setup().get();
            }
        }
        // Runs any work still queued before the final screen is captured.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen reached: " + atual.getClass().getSimpleName()
                + (atual.isFinishing() ? " (finishing)" : ""));
        View raiz = atual.getWindow().getDecorView();
        // The latest dialog created anywhere; it replaces the root only while it is still showing.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {
            System.out.println("dialog shown on it:");
            raiz = dialogo.getWindow().getDecorView();
        }
        dump(raiz, "  ");
        fotografar(raiz, "run-app");
    }

    private static void fotografar(View raiz, String nome) throws Exception {
        // Each side is at least 1, since createBitmap rejects zero sizes, which a view that was
        // never laid out would have.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, raiz.getWidth()), Math.max(1, raiz.getHeight()),
                Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(bmp));
        File png = new File("target/screenshots/" + nome + ".png");
        // Creates target/screenshots under the working directory on first use.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        // Views that are not visible are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String texto = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + texto);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(RunApp.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
