package br.com.zentavio.taxi.taximachine.util.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

/** Alert sounds (the device's default notification sound is the only pack) and vibration. */
public class SoundManager {
    private static Uri somAlerta;
    private static MediaPlayer player;

    /** Click sound when a button is pressed; the touch is not consumed. */
    public static final View.OnTouchListener touchListenerSoundButton = (v, event) -> {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.playSoundEffect(SoundEffectConstants.CLICK);
        }
        return false;
    };

    public static void configurarPacoteSomEscolhido(Context ctx) {
        somAlerta = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /** Plays the alert for somId (e.g. "ACEITAR"), stopping any sound still playing. */
    public static synchronized void play(Context ctx, String somId) {
        if (somAlerta == null) {
            configurarPacoteSomEscolhido(ctx);
        }
        eliminarLoopSom();
        player = MediaPlayer.create(ctx.getApplicationContext(), somAlerta);
        if (player != null) {
            player.setOnCompletionListener(mp -> eliminarLoopSom());
            player.start();
        }
    }

    public static synchronized void eliminarLoopSom() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Vibrates duracaoMs, repeated repeticoes more times with intervaloMs between. */
    public static void vibrate(Context ctx, long duracaoMs, int repeticoes, int intervaloMs) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        long[] padrao = new long[2 * (repeticoes + 1)];
        for (int i = 0; i <= repeticoes; i++) {
            padrao[2 * i] = i == 0 ? 0 : intervaloMs;
            padrao[2 * i + 1] = duracaoMs;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(padrao, -1));
        } else {
            vibrator.vibrate(padrao, -1);
        }
    }
}
