package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Request (periodo = PeriodoView.FiltroPeriodo sigla, 1-based pagina) and answer of the driver's
 * statement.
 */
public class ObterExtratoObj extends DefaultObj {
    private String periodo;
    private int pagina;
    private ExtratoItem[] response;

    public void setPeriodo(String periodo) {
        this.periodo = periodo;
    }

    public void setPagina(int pagina) {
        this.pagina = pagina;
    }

    public ExtratoItem[] getResponse() {
        return response;
    }

    /**
     * nome like "Corrida - 123"; valor below zero is a debit.
     */
    public static class ExtratoItem implements Serializable {
        private String nome;
        private double valor;
        private String data_hora;

        public String getNome() {
            return nome;
        }

        public double getValor() {
            return valor;
        }

        public String getData_hora() {
            return data_hora;
        }
    }
}
