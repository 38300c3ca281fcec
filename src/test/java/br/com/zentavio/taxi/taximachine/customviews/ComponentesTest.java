/*
 * Exercises two custom views inside a bare AppCompatActivity. The step progress bar is inflated
 * from the challenge row layout and checked for its counter text, its completed strip and its icon
 * tints at each status, both in progress and at the maximum. The paging horizontal scroll view is
 * checked for where it snaps when a touch is released and for the indices it reports. The activity
 * is rebuilt before each test, and cor resolves colours against it, so cor only works once abrir
 * has run.
 */
package br.com.zentavio.taxi.taximachine.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.testing.AppTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ComponentesTest extends AppTest {
    private AppCompatActivity act;

    @Before
    public void abrir() {
        // setup() drives the activity through create, start and resume, so views added later can
        // be laid out.
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Resolves a colour resource to its ARGB int, the form that tint lists and ColorDrawable
     * return, so the two can be compared directly.
     */
    private int cor(int res) {
        return ContextCompat.getColor(act, res);
    }

    @Test
    public void coresDoStepProgressBarPorStatus() {
        // the challenge row's bar, with the colours and texts of its attributes
        StepProgressBar barra = LayoutInflater.from(act).inflate(R.layout.desafio_row, null).findViewById(R.id.stepProgressBar);
        View concluido = barra.findViewById(R.id.viewProgConcluido);
        ImageView progresso = barra.findViewById(R.id.imgProgresso), fim = barra.findViewById(R.id.imgEnd);
        TextView texto = barra.findViewById(R.id.txtProgresso);
        // Before any setter is called the bar shows "0/100", so it starts at progress 0 of a
        // maximum of 100, with the completed strip hidden and the progress icon in the neutral
        // colour.
        assertEquals("0/100", texto.getText().toString());
        assertEquals(View.GONE, concluido.getVisibility());
        assertEquals(cor(R.color.neutral5), progresso.getImageTintList().getDefaultColor());

        barra.setMax(4);
        barra.setProgress(1);
        // Both arrays are indexed by the status value itself, so the loop relies on
        // PROGRESSO_PAUSADO through PROGRESSO_REJEITADO being four consecutive ints from 0 to 3;
        // only index 1 uses the primary colour while in progress.
        int[] andamento = {R.color.neutral5, R.color.primary6, R.color.neutral5, R.color.neutral5};
        int[] completo = {R.color.success6, R.color.success6, R.color.warning6, R.color.destructive6};
        for (int status = StepProgressBar.PROGRESSO_PAUSADO; status <= StepProgressBar.PROGRESSO_REJEITADO; status++) {
            // Reset on every pass because the previous pass left the bar at its maximum of 4.
            barra.setProgress(1);
            barra.setStatus(status);
            assertEquals("1/4", texto.getText().toString());
            assertEquals(cor(andamento[status]), ((ColorDrawable) concluido.getBackground()).getColor());
            assertEquals(cor(andamento[status]), progresso.getImageTintList().getDefaultColor());
            // While unfinished, the end icon carries no tint list at all, whatever the status.
            assertNull(fim.getImageTintList());

            // Reaching the maximum replaces the counter with "Concluído", hides the progress icon
            // and gives both the strip and the end icon the completion colour of the current
            // status.
            barra.setProgress(4);
            assertEquals("Concluído", texto.getText().toString());
            assertEquals(View.GONE, progresso.getVisibility());
            assertEquals(cor(completo[status]), ((ColorDrawable) concluido.getBackground()).getColor());
            assertEquals(cor(completo[status]), fim.getImageTintList().getDefaultColor());
        }
    }

    /** At ldpi (density 0.75) too, the snap animates to its offset. */
    @Test
    @Config(qualifiers = "ldpi")
    public void paginavelAjustaAoDeslocamentoMaisProximo() {
        HorizontalScrollViewPaginavel hsv = new HorizontalScrollViewPaginavel(act);
        View conteudo = new View(act);
        // 3000 px of content in a 300 px wide viewport gives a maximum scroll of 3000 - 300 =
        // 2700, which the last check depends on.
        conteudo.setMinimumWidth(3000);
        hsv.addView(conteudo);
        act.setContentView(hsv, new ViewGroup.LayoutParams(300, 10));
        // Idling the looper lets the layout pass run, so the width and the scroll range are set
        // before scrolling.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(300, hsv.getWidth());
        // The offsets are given unsorted, yet the reported indices 0, 1 and 2 and scrollToIndex(1)
        // landing on 300 show that indices count through the offsets in ascending order.
        hsv.setPosicoes(new int[]{600, 0, 300});
        List<Integer> ajustes = new ArrayList<>();
        hsv.setOnPosicaoAjustada(ajustes::add);
        // released at x: snaps to the nearest offset (the later one on a tie)
        int[][] casos = {{140, 0}, {150, 300}, {470, 600}};
        for (int[] c : casos) {
            hsv.scrollTo(c[0], 0);
            // An ACTION_UP at the current scroll x, with y 5 and no meta state, is what triggers
            // the snap.
            hsv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, c[0], 5, 0));
            // Two seconds of looper time let the snap animation finish before the position is
            // read.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(c[1], hsv.getScrollX());
        }
        assertEquals(Arrays.asList(0, 1, 2), ajustes);
        // With false the jump is immediate, so no looper idling is needed before reading the
        // position.
        hsv.scrollToIndex(1, false);
        assertEquals(300, hsv.getScrollX());
        // an offset past the end of the scroll range: the animation stops at the end
        hsv.setPosicoes(new int[]{0, 2800});
        hsv.scrollToIndex(1, true);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The offset 2800 lies past the 2700 maximum, so the animation stops at 2700, and no task
        // remains scheduled afterwards, so it does not keep rescheduling itself.
        assertEquals(2700, hsv.getScrollX());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
