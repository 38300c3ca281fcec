/*
 * A compound progress bar that inflates its own layout of a filled segment, a pending segment, a
 * marker image, an end image and a text. Styled attributes are read once at construction. Each
 * setter clamps its value and calls atualizarProgresso, which redraws everything from the fields.
 * Progress below max shows two segments weighted by the fraction done, with counts. Progress at
 * max, or an empty range, switches to a completed look coloured and iconed by status, with
 * textoConclusao as the text.
 */
package br.com.zentavio.taxi.taximachine.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.util.CrashUtil;

public class StepProgressBar extends ConstraintLayout {

    /**
     * Status codes. While running, any value other than PROGRESSO_ATIVO gets the paused colour and
     * icon; once complete, only PROGRESSO_REJEITADO and PROGRESSO_AGUARDANDO get their own
     * colours, and every other value uses concludedColor.
     */
    public static final int PROGRESSO_PAUSADO = 0;
    public static final int PROGRESSO_ATIVO = 1;
    public static final int PROGRESSO_AGUARDANDO = 2;
    public static final int PROGRESSO_REJEITADO = 3;

    private int min, max, progress, progressColor, pausedColor, status, concludedColor,
            waitingColor, rejectedColor;
    private String textoConclusao;
    private View viewProgConcluido, viewProgPendente;
    private TextView txtProgresso;
    private ImageView imgProgresso, imgEnd;

    public StepProgressBar(@NonNull Context context) {
        super(context);
        inicializarView(context, null, 0);
    }

    public StepProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inicializarView(context, attrs, 0);
    }

    public StepProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inicializarView(context, attrs, defStyleAttr);
    }

    public StepProgressBar(@NonNull  Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inicializarView(context, attrs, defStyleAttr);
    }

    private void inicializarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true the returned view is this layout itself, so the child lookups
        // search this view's own children.
        View layout = inflater.inflate(R.layout.view_step_progress_bar, this, true);

        this.viewProgConcluido = layout.findViewById(R.id.viewProgConcluido);
        this.viewProgPendente = layout.findViewById(R.id.viewProgPendente);
        this.txtProgresso = layout.findViewById(R.id.txtProgresso);
        this.imgProgresso = layout.findViewById(R.id.imgProgresso);
        this.imgEnd = layout.findViewById(R.id.imgEnd);

        // Without attrs every field keeps its Java default: min, max and progress are 0 and the
        // colours are 0, which is transparent. Because max equals min, the bar starts in the
        // completed state with a null text.
        if(attrs != null) {
            // índices dos atributos em R.styleable.StepProgressBar
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.StepProgressBar);
            this.min = attributes.getInt(R.styleable.StepProgressBar_min, 0);
            this.progress = attributes.getInt(R.styleable.StepProgressBar_progress, 0);
            this.max = attributes.getInt(R.styleable.StepProgressBar_max, 100);
            this.status = attributes.getInt(R.styleable.StepProgressBar_status, PROGRESSO_PAUSADO);
            // max is raised to min when the XML gives it lower; min 5 and max 3 become 5..5, which
            // draws as completed.
            this.max  = Math.max(this.min, this.max);
            this.textoConclusao = attributes.getString(R.styleable.StepProgressBar_textoConclusao);
            this.progressColor = attributes.getColor(R.styleable.StepProgressBar_progressColor, Color.BLACK);
            this.pausedColor = attributes.getColor(R.styleable.StepProgressBar_pausedColor, Color.BLACK);
            this.concludedColor = attributes.getColor(R.styleable.StepProgressBar_concludedColor, Color.BLACK);
            this.waitingColor = attributes.getColor(R.styleable.StepProgressBar_waitingColor, Color.BLACK);
            this.rejectedColor = attributes.getColor(R.styleable.StepProgressBar_rejectedColor, Color.BLACK);
            // recycle must come after the last read from the TypedArray.
            attributes.recycle();
        } else {
            CrashUtil.logException(new Exception("Attrs da StepProgressBar nulos"));
        }

        atualizarProgresso();
    }

    private void atualizarProgresso() {
        // For example, progress 120 in 0..100 becomes 100, and -5 becomes 0.
        this.progress = Math.min(this.max, Math.max(this.min, this.progress));

        // Checking max == min here keeps the fraction below from dividing by zero.
        if(this.progress == this.max || this.max == this.min) {
            int corProgressoFinalizado = getCorProgressoFinalizado();
            // In the completed state the filled segment takes all the width: weights 1 and 0.
            this.viewProgConcluido.setVisibility(View.VISIBLE);
            this.viewProgConcluido.setBackgroundColor(corProgressoFinalizado);
            this.imgProgresso.setVisibility(View.GONE);
            this.imgEnd.setImageResource(
                    this.status == PROGRESSO_REJEITADO ? R.drawable.ic_progresso_parado : R.drawable.ic_checkmark_rounded);
            this.imgEnd.setImageTintList(ColorStateList.valueOf(corProgressoFinalizado));
            ((ConstraintLayout.LayoutParams) this.viewProgConcluido.getLayoutParams()).horizontalWeight = 1;
            ((ConstraintLayout.LayoutParams) this.viewProgPendente.getLayoutParams()).horizontalWeight = 0;
            this.txtProgresso.setText(this.textoConclusao);
        } else {
            this.imgProgresso.setVisibility(View.VISIBLE);
            this.imgProgresso.setImageTintList(ColorStateList.valueOf(this.status == PROGRESSO_ATIVO ? this.progressColor : this.pausedColor));
            this.imgProgresso.setImageResource(
                    this.status == PROGRESSO_ATIVO ? R.drawable.ic_checkmark_rounded : R.drawable.ic_progresso_parado);
            this.viewProgPendente.setVisibility(View.VISIBLE);
            // At progress == min the filled segment is hidden, matching its weight of 0.
            this.viewProgConcluido.setVisibility(this.progress > this.min ? View.VISIBLE : View.GONE);
            this.viewProgConcluido.setBackgroundColor(this.status == PROGRESSO_ATIVO ? this.progressColor : this.pausedColor);
            this.imgEnd.setImageResource(R.drawable.step_progress_bar_end);
            this.imgEnd.setImageTintList(null);
            // For min 2, max 10 and progress 4, the fraction is 2 / 8 = 0.25, so the weights are
            // 0.25 and 0.75.
            float porcentagem = (float) (this.progress - this.min) / (this.max - this.min);
            ((ConstraintLayout.LayoutParams) this.viewProgConcluido.getLayoutParams()).horizontalWeight = porcentagem;
            ((ConstraintLayout.LayoutParams) this.viewProgPendente.getLayoutParams()).horizontalWeight = 1 - porcentagem;
            // The text shows the raw values, not values relative to min: the same case reads
            // "4/10". String.format uses the default locale.
            this.txtProgresso.setText(String.format("%d/%d", this.progress, this.max));
        }
    }

    /**
     * Picks the colour for both the filled segment and the end icon once progress reaches max.
     */
    private int getCorProgressoFinalizado() {
        if(this.status == PROGRESSO_REJEITADO) {
            return this.rejectedColor;
        } else if(this.status == PROGRESSO_AGUARDANDO) {
            return this.waitingColor;
        }

        return this.concludedColor;
    }

    /**
     * The comparison uses the requested value, but the stored min is capped at max. With max 10,
     * setMin(15) stores 10 and the bar draws as completed.
     */
    public void setMin(int min) {
        if(this.min != min) {
            this.min = Math.min(min, this.max);
            atualizarProgresso();
        }
    }

    public int getMin() {
        return this.min;
    }

    /**
     * Clamped to min..max before redrawing; a request equal to the current progress skips the
     * redraw.
     */
    public void setProgress(int progress) {
        if(this.progress != progress) {
            this.progress = Math.min(this.max, Math.max(this.min, progress));
            atualizarProgresso();
        }
    }

    public int getProgress() {
        return this.progress;
    }

    /**
     * max cannot fall below min; setMax(3) with min 5 stores 5 and completes the bar.
     */
    public void setMax(int max) {
        if(this.max != max) {
            this.max = Math.max(max, this.min);
            atualizarProgresso();
        }
    }

    public int getMax() {
        return this.max;
    }

    /**
     * Redraws even when the status is unchanged.
     */
    public void setStatus(int status) {
        this.status = status;
        atualizarProgresso();
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Visible only in the completed state; below max the text shows counts instead.
     */
    public void setTextoConclusao(String textoConclusao) {
        this.textoConclusao = textoConclusao;
        atualizarProgresso();
    }
}
