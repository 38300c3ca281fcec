/*
 * Maps a challenge's status code from the server to the string resource of its status tag. Each
 * constant pairs one code with one label.
 */
package br.com.zentavio.taxi.taximachine.obj.enumerator;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.telas.DesafioObj;

public enum StatusDesafioEnum {
    DISPONIVEL("D", R.string.desafio_disponivel),
    PROGRAMADO("P", R.string.desafio_programado),
    ATIVO("A", R.string.desafio_em_andamento),
    AGUARDANDO_RECOMPENSA("AR", R.string.desafio_em_analise),
    RECOMPENSA_REPROVADA("RR", R.string.desafio_reprovado),
    FINALIZADO("F", R.string.desafio_concluido);

    /**
     * Compared whole, so "AR" never matches ATIVO's "A" and "RR" never matches another code.
     */
    private final String data;
    private final int label;

    StatusDesafioEnum(String data, int label) {
        this.data = data;
        this.label = label;
    }

    public String getData() {
        return data;
    }

    /**
     * String resource of the challenge's status tag, 0 for an unknown status.
     */
    public static int getLabelForStatus(DesafioObj desafio) {
        for (StatusDesafioEnum status : values()) {
            // equals is called on the constant's code, so a challenge with a null status matches
            // nothing and gets 0.
            if (status.data.equals(desafio.getStatus())) {
                return status.label;
            }
        }
        // 0 is never a valid Android resource id, so it can be told apart from every real label.
        return 0;
    }
}
