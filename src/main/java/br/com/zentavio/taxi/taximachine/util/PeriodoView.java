package br.com.zentavio.taxi.taximachine.util;

/** Statement period choices; the sigla is the period code passed in EXTRATO_ACTIVITY_PERIODO. */
public class PeriodoView {

    public enum FiltroPeriodo {
        HOJE("H", "Hoje"),
        ESTA_SEMANA("S", "Esta semana"),
        ESTE_MES("M", "Este mês");

        private final String sigla;
        private final String texto;

        FiltroPeriodo(String sigla, String texto) {
            this.sigla = sigla;
            this.texto = texto;
        }

        public String getSigla() {
            return sigla;
        }

        public String getTexto() {
            return texto;
        }

        /** Period of the sigla; ESTA_SEMANA when unknown. */
        public static FiltroPeriodo getBySigla(String sigla) {
            for (FiltroPeriodo filtro : values()) {
                if (filtro.sigla.equals(sigla)) return filtro;
            }
            return ESTA_SEMANA;
        }
    }
}
