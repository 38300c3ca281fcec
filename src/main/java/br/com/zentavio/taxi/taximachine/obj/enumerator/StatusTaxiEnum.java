/*
 * Maps the taxi's free or occupied code to its constant and to a localized label.
 */
package br.com.zentavio.taxi.taximachine.obj.enumerator;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.R;

public enum StatusTaxiEnum {
    LIVRE("L", R.string.livre),
    OCUPADO("O", R.string.ocupado);

    private final String data;
    private final int texto;

    StatusTaxiEnum(String data, int texto) {
        this.data = data;
        this.texto = texto;
    }

    public String getData() {
        return data;
    }

    /**
     * Returns null for an unknown code.
     */
    public static String getText(String data, Context ctx) {
        for (StatusTaxiEnum status : values()) {
            if (status.data.equals(data)) {
                // Resolved through the given Context, so the text follows that context's current
                // locale.
                return ctx.getString(status.texto);
            }
        }
        // A null code also ends here, because equals is called on the constant's code.
        return null;
    }
}
