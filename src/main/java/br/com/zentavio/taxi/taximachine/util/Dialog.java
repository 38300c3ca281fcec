package br.com.zentavio.taxi.taximachine.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

public class Dialog {

    /**
     * Shows the message on the next main-loop pass unless the caller has shown it by then: the
     * returned builder's create() gives back that same dialog, so both a plain call and
     * .create().show() show it once.
     */
    public static Builder message(Context ctx, String mensagem) {
        Builder builder = new Builder(ctx);
        builder.setMessage(mensagem).setPositiveButton(R.string.ok, null);
        AlertDialog dialog = builder.create();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!dialog.isShowing() && Util.isRunning(ctx)) {
                dialog.show();
            }
        });
        return builder;
    }

    /** Not shown: the caller does .create().show(). */
    public static Builder message(Context ctx, String titulo, String mensagem, boolean cancelavel,
                                  String textoPositivo, ICallback onPositivo,
                                  String textoNegativo, ICallback onNegativo) {
        Builder builder = new Builder(ctx);
        builder.setTitle(titulo).setMessage(mensagem).setCancelable(cancelavel)
                .setPositiveButton(textoPositivo, (d, w) -> {
                    if (onPositivo != null) onPositivo.callback(null, null);
                });
        if (textoNegativo != null) {
            builder.setNegativeButton(textoNegativo, (d, w) -> {
                if (onNegativo != null) onNegativo.callback(null, null);
            });
        }
        return builder;
    }

    public static class Builder extends AlertDialog.Builder {
        private AlertDialog dialog;

        public Builder(Context ctx) {
            super(ctx);
        }

        @Override
        public AlertDialog create() {
            if (dialog == null) {
                dialog = super.create();
            }
            return dialog;
        }
    }
}
