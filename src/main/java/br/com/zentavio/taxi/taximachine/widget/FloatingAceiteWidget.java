package br.com.zentavio.taxi.taximachine.widget;

/**
 * Limits of the drag-to-accept control shared by the accept panels. The SeekBar runs from 0 to
 * 100 and rests at 50: released above PROGRESSO_ACEITE it accepts, below PROGRESSO_RECUSA it
 * rejects, in between it snaps back.
 */
public final class FloatingAceiteWidget {
    public static final int PROGRESSO_ACEITE = 90;
    public static final int PROGRESSO_RECUSA = 10;
    public static final int TEMPO_ACEITE_SEGUNDOS = 10;

    private FloatingAceiteWidget() {
    }
}
