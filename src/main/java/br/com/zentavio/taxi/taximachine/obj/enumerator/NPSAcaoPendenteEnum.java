/*
 * Pending state of an NPS action, parsed from the constant's name.
 */
package br.com.zentavio.taxi.taximachine.obj.enumerator;

public enum NPSAcaoPendenteEnum {
    NONE,
    PENDING;

    public static NPSAcaoPendenteEnum toNPSAcaoPendenteEnum(String valor) {
        for (NPSAcaoPendenteEnum acao : values()) {
            if (acao.name().equals(valor)) {
                return acao;
            }
        }
        // Any unmatched value, null or a case difference included, falls back to NONE instead of
        // throwing.
        return NONE;
    }
}
