/*
 * Builds a bottom sheet entirely in code. A vertical LinearLayout with a bold title, a description
 * and one or two buttons is set as content, then the cancel, drag and expanded settings are
 * applied and the sheet is shown. The dialog is returned already visible, so callers can dismiss
 * it or add listeners.
 */
package br.com.zentavio.taxi.taximachine.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.servico.core.IBasicCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ModalBottomSheet {

    /**
     * Short form: expanded, draggable and cancelable, with one OK button that only closes the
     * sheet and no cancel listener.
     */
    public static BottomSheetDialog show(Context ctx, String titulo, String descricao) {
        return show(ctx, titulo, descricao, true, true, ctx.getString(R.string.ok), null,
                false, null, null, true, null);
    }

    /**
     * Both buttons close the sheet after their action. The cancel listener runs only when the sheet
     * is closed by back, outside tap or swipe (possible only when cancelavel).
     */
    public static BottomSheetDialog show(Context ctx, String titulo, String descricao,
                                         boolean expandido, boolean arrastavel,
                                         String textoBtn1, IBasicCallback acaoBtn1,
                                         boolean exibirBtn2, String textoBtn2, IBasicCallback acaoBtn2,
                                         boolean cancelavel, DialogInterface.OnCancelListener onCancel) {
        BottomSheetDialog dialog = new BottomSheetDialog(ctx, R.style.BottomSheetDialog);
        // Puts 24 dp of padding around the sheet. At density 2.0 that is 48 px, and the
        // description gets 24 px above and 48 px below.
        int padding = (int) Util.getPixels(ctx, 24);

        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView txtTitulo = new TextView(ctx);
        txtTitulo.setText(titulo);
        txtTitulo.setTextSize(18);
        txtTitulo.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(txtTitulo);

        TextView txtDescricao = new TextView(ctx);
        txtDescricao.setText(descricao);
        txtDescricao.setPadding(0, padding / 2, 0, padding);
        layout.addView(txtDescricao);

        layout.addView(criarBotao(ctx, dialog, textoBtn1, acaoBtn1));
        if (exibirBtn2) {
            // textoBtn2 and acaoBtn2 are read only when exibirBtn2 is true.
            layout.addView(criarBotao(ctx, dialog, textoBtn2, acaoBtn2));
        }

        dialog.setContentView(layout);
        dialog.setCancelable(cancelavel);
        // Back and outside taps are both tied to cancelavel.
        dialog.setCanceledOnTouchOutside(cancelavel);
        dialog.setOnCancelListener(onCancel);
        BottomSheetBehavior<?> behavior = dialog.getBehavior();
        // When the sheet is not draggable, swiping down cannot close it.
        behavior.setDraggable(arrastavel);
        if (expandido) {
            // Set before show so the sheet opens fully instead of at its peek height.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        dialog.show();
        return dialog;
    }

    private static View criarBotao(Context ctx, BottomSheetDialog dialog, String texto, IBasicCallback acao) {
        Button botao = new Button(ctx);
        botao.setText(texto);
        botao.setOnClickListener(v -> {
            // The sheet is dismissed before the action runs, so the action may open another
            // dialog. Dismissing does not fire the cancel listener.
            dialog.dismiss();
            if (acao != null) acao.callback();
        });
        return botao;
    }
}
