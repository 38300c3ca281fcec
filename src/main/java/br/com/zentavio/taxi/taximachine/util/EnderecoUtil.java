/*
 * Holds the 27 Brazilian state abbreviations in a static array that is filled once, on the first
 * setListaUFs call.
 */
package br.com.zentavio.taxi.taximachine.util;

import android.content.Context;

public class EnderecoUtil {
    private static String[] listaUFs;

    /** Loads the Brazilian state codes (UFs) into memory. */
    public static void setListaUFs(Context ctx) {
        // Later calls keep the same array.
        if (listaUFs == null) {
            listaUFs = new String[]{"AC", "AL", "AM", "AP", "BA", "CE", "DF", "ES", "GO", "MA", "MG", "MS", "MT", "PA",
                    "PB", "PE", "PI", "PR", "RJ", "RN", "RO", "RR", "RS", "SC", "SE", "SP", "TO"};
        }
    }
}
