/*
 * A horizontal scroll view that snaps to a list of x offsets, and that can also be driven to an
 * offset with its own stepped animation. Touch input sets a pressed flag that halts the animation.
 * Lifting the finger, or a scroll step of at most densidade px while not pressed, schedules a snap
 * check 100 ms later. That check picks the nearer neighbouring offset, animates there through
 * smoothScroll and reports the offset's index to the callback. Both runnables run on one Handler
 * bound to the thread that built the view, and each is removed before it is posted again.
 */
package br.com.zentavio.taxi.taximachine.customviews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import br.com.zentavio.taxi.taximachine.servico.core.ISimpleCallback;

import java.util.Arrays;

public class HorizontalScrollViewPaginavel extends HorizontalScrollView {

    private static final int VELOCIDADE_ANIMACAO = 15;

    private Context ctx;
    private int velocidadeAnimacao;
    /**
     * Snap offsets in px, kept sorted by setPosicoes; while null, no snap is ever scheduled.
     */
    private int[] posicoes;
    private ISimpleCallback<Integer> onPosicaoAjustada;
    /**
     * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP or ACTION_CANCEL; it blocks the
     * animation, programmatic scrolls and snap scheduling.
     */
    private boolean pressionado;
    private Runnable scrollPosicaoRunnable, reajustarPosicaoRunnable;
    private Handler handler;
    /**
     * novaPosicao is the target of the running animation. densidade is both the step multiplier
     * and the largest per-change movement still treated as slow enough to snap.
     */
    private int novaPosicao, densidade;

    public HorizontalScrollViewPaginavel(Context context) {
        super(context);
        inicializarView(context);
    }

    public HorizontalScrollViewPaginavel(Context context, AttributeSet attrs) {
        super(context, attrs);
        inicializarView(context);
    }

    public HorizontalScrollViewPaginavel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inicializarView(context);
    }

    public HorizontalScrollViewPaginavel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        inicializarView(context);
    }

    private void inicializarView(Context ctx) {
        this.ctx = ctx;

        handler = new Handler();

        // Density is truncated to int, at least 1, so the step size comes from the truncated value.
        // At density 2.0 the step is 30 px; at 1.5 and at 0.75 it is 1 × 15 = 15 px.
        this.densidade = Math.max(1, (int) this.ctx.getResources().getDisplayMetrics().density);
        this.velocidadeAnimacao = this.densidade * VELOCIDADE_ANIMACAO;

        // Finds the first pair of neighbouring offsets around scrollX; a tie goes to the later
        // one. With {0, 300, 600}, scrollX 140 gives 140 < 160, so index 0 and a scroll to 0;
        // scrollX 150 gives index 1. Outside the first-to-last range, or with fewer than two
        // offsets, nothing moves and the callback is not called.
        reajustarPosicaoRunnable = () -> {
            if(this.ctx != null && getParent() != null && isAttachedToWindow() && this.posicoes != null) {
                int posicaoAtual = getScrollX();
                for(int i = 0; i < this.posicoes.length - 1; i++) {
                    int posicaoAnterior = this.posicoes[i];
                    int proximaPosicao = this.posicoes[i + 1];

                    if(posicaoAnterior <= posicaoAtual && posicaoAtual <= proximaPosicao) {
                        int indice;

                        if(posicaoAtual - posicaoAnterior < proximaPosicao - posicaoAtual) {
                            indice = i;
                            smoothScroll(posicaoAnterior);
                        } else {
                            indice = i + 1;
                            smoothScroll(proximaPosicao);
                        }

                        // The index is reported when the animation starts, not when it lands.
                        if(this.onPosicaoAjustada != null) {
                            this.onPosicaoAjustada.callback(indice);
                        }

                        break;
                    }
                }
            }
        };

        // Moves velocidadeAnimacao px every 10 ms toward novaPosicao and lands exactly once less
        // than one step remains. With a 30 px step from 0 to 100 it goes 30, 60, 90, then 100. It
        // stops while the user is touching, if novaPosicao is negative, or at the end of the
        // scroll range when novaPosicao lies beyond it.
        this.scrollPosicaoRunnable = () -> {
            if(!this.pressionado && this.novaPosicao >= 0 && this.ctx != null && isAttachedToWindow()) {
                int posicaoScrollView = getScrollX();
                int distanciaRestante = this.novaPosicao - posicaoScrollView;

                if(Math.abs(distanciaRestante) < this.velocidadeAnimacao) {
                    setScrollX(this.novaPosicao);
                } else {
                    scrollBy(distanciaRestante <= 0 ? -this.velocidadeAnimacao : this.velocidadeAnimacao, 0);
                    // The chain keeps reposting itself until it lands or can move no further;
                    // removeCallbacks is the only other way to stop it early.
                    if(getScrollX() != posicaoScrollView) {
                        handler.postDelayed(this.scrollPosicaoRunnable, 10);
                    }
                }
            }
        };
    }

    /**
     * Sorting a copy leaves the caller's array alone and lets the snap loop treat each
     * neighbouring pair as an interval; duplicates are kept, and a null array throws on clone.
     */
    public void setPosicoes(int[] posicoes) {
        this.posicoes = posicoes.clone();
        Arrays.sort(this.posicoes);
    }

    public void setOnPosicaoAjustada(ISimpleCallback<Integer> onPosicaoAjustada) {
        this.onPosicaoAjustada = onPosicaoAjustada;
    }

    /**
     * index counts into the sorted copy, not the order passed in; calls made while touched, or
     * with index not below the length, are ignored.
     */
    public void scrollToIndex(int index, boolean isAnimated) {
        if(this.posicoes != null && this.posicoes.length > index && !this.pressionado) {
            if(isAnimated) {
                smoothScroll(this.posicoes[index]);
            } else {
                // The jump cancels any pending animation and snap so they cannot pull the view
                // back. A jump wider than densidade px schedules no new snap from onScrollChanged.
                handler.removeCallbacks(this.scrollPosicaoRunnable);
                handler.removeCallbacks(this.reajustarPosicaoRunnable);
                setScrollX(this.posicoes[index]);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Each move event cancels the animation again, so the finger always wins over an
                // animation in progress.
                this.pressionado = true;
                handler.removeCallbacks(this.scrollPosicaoRunnable);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                this.pressionado = false;
                if(this.posicoes != null && this.posicoes.length > 0) {
                    handler.removeCallbacks(this.reajustarPosicaoRunnable);
                    // The delay gives a fling time to start; its scroll changes cancel this post
                    // through onScrollChanged.
                    handler.postDelayed(this.reajustarPosicaoRunnable, 100);
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Every scroll change cancels the pending snap, so a snap runs only after 100 ms without a
        // larger movement. Animation steps are at least 15 px and never qualify, but a final
        // landing step of at most densidade px can schedule a check that finds the view on an
        // offset and reports its index again.
        handler.removeCallbacks(this.reajustarPosicaoRunnable);

        if(this.posicoes != null && this.posicoes.length > 0 &&
                !this.pressionado && Math.abs(oldl - l) <= this.densidade) {
            handler.postDelayed(this.reajustarPosicaoRunnable, 100);
        }
    }

    /**
     * A negative x makes the first tick do nothing. Posting, rather than running inline, starts
     * the first step on the handler's next pass.
     */
    public void smoothScroll(int x) {
        this.novaPosicao = x;
        handler.removeCallbacks(this.scrollPosicaoRunnable);
        handler.post(this.scrollPosicaoRunnable);
    }
}
