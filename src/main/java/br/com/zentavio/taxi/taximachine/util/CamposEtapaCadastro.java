package br.com.zentavio.taxi.taximachine.util;

import java.util.ArrayList;
import java.util.List;

/** Registration steps still pending for the logged driver (kept in memory). */
public class CamposEtapaCadastro {
    private static final List<String> etapasPendentes = new ArrayList<>();

    public static void limparEtapasPendentes() {
        etapasPendentes.clear();
    }
}
