package br.com.zentavio.taxi.taximachine.obj.enumerator;

/**
 * Cancel policy of a fleet category; any other index allows cancelling.
 */
public enum PermitirCancelamentoEnum {
    NAO_PERMITIR_CANCELAR("2"),
    PERMITIR_CANCELAR_ATE_INICIAR("3");

    private final String indice;

    PermitirCancelamentoEnum(String indice) {
        this.indice = indice;
    }

    public String getIndice() {
        return indice;
    }
}
