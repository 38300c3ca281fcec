/*
 * Request and answer of the referrals list. pagina is set before sending. The response then brings
 * total earnings, the date those start counting from, the referred drivers and the rewards.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import br.com.zentavio.taxi.taximachine.obj.DefaultObj;

import java.io.Serializable;
import java.util.List;

/**
 * Request (1-based page) and answer of the driver's referrals.
 */
public class IndicacoesObj extends DefaultObj {
    /**
     * An int, so it is sent as 0 when setPagina is never called.
     */
    private int pagina;
    private Indicacoes response;

    public void setPagina(int pagina) {
        this.pagina = pagina;
    }

    public Indicacoes getResponse() {
        return response;
    }

    /**
     * contabilizadoAPartir: server date from which earnings count.
     */
    public static class Indicacoes implements Serializable {
        /**
         * A missing total reads as 0.0, since the field is a primitive double.
         */
        private double ganhoTotal;
        private String contabilizadoAPartir;
        /**
         * Both lists stay null, not empty, when their keys are absent.
         */
        private List<Indicado> indicados;
        private List<Recompensa> recompensas;

        public double getGanhoTotal() {
            return ganhoTotal;
        }

        public String getContabilizadoAPartir() {
            return contabilizadoAPartir;
        }

        public List<Indicado> getIndicados() {
            return indicados;
        }

        public List<Recompensa> getRecompensas() {
            return recompensas;
        }
    }

    public static class Indicado implements Serializable {
        private String nome;
        /**
         * Sign-up date as server text, not parsed here.
         */
        private String dataCadastro;

        public String getNome() {
            return nome;
        }

        public String getDataCadastro() {
            return dataCadastro;
        }
    }

    public static class Recompensa implements Serializable {
        private String descricao;
        /**
         * A double, so the amount carries binary rounding; a missing value reads as 0.0.
         */
        private double valor;

        public String getDescricao() {
            return descricao;
        }

        public double getValor() {
            return valor;
        }
    }
}
