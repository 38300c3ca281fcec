/*
 * Holds one challenge as received from the server. Its is... checks each compare status with one
 * StatusDesafioEnum code, and getPeriodo turns the two stored date strings into one readable
 * range.
 */
package br.com.zentavio.taxi.taximachine.obj.telas;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusDesafioEnum;
import br.com.zentavio.taxi.taximachine.util.DateUtil;

import java.io.Serializable;

/**
 * One challenge ("desafio") of the driver: reach qtdSolicitacoesObjetivo rides between dataInicio
 * and dataFim (server date format). status holds a StatusDesafioEnum code.
 */
public class DesafioObj implements Serializable {
    private Integer id;
    private String nome;
    private String descricao;
    private String status;
    private boolean desafioManual;
    private int qtdSolicitacoesObjetivo;
    /**
     * This is the server's count toward qtdSolicitacoesObjetivo. Nothing in this class compares
     * the two values or caps this one at the goal.
     */
    private int qtdSolicitacoesRealizadas;
    private String dataInicio;
    private String dataFim;

    public Integer getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getStatus() {
        return status;
    }

    public int getQtdSolicitacoesObjetivo() {
        return qtdSolicitacoesObjetivo;
    }

    public int getQtdSolicitacoesRealizadas() {
        return qtdSolicitacoesRealizadas;
    }

    /**
     * Each date goes through DateUtil.getDataFormatadaLocalizada, and the two results are joined
     * with " - ", so a start and an end give "start - end" in the device's locale.
     */
    public String getPeriodo(Context ctx) {
        return DateUtil.getDataFormatadaLocalizada(ctx, dataInicio) + " - " + DateUtil.getDataFormatadaLocalizada(ctx, dataFim);
    }

    public boolean isDesafioManual() {
        return desafioManual;
    }

    /**
     * The enum side calls equals, so a null status makes every is... check return false instead of
     * throwing.
     */
    public boolean isAtivo() {
        return StatusDesafioEnum.ATIVO.getData().equals(status);
    }

    public boolean isDisponivel() {
        return StatusDesafioEnum.DISPONIVEL.getData().equals(status);
    }

    public boolean isProgramado() {
        return StatusDesafioEnum.PROGRAMADO.getData().equals(status);
    }

    public boolean isAguardandoRecompensa() {
        return StatusDesafioEnum.AGUARDANDO_RECOMPENSA.getData().equals(status);
    }

    public boolean isRecompensaReprovada() {
        return StatusDesafioEnum.RECOMPENSA_REPROVADA.getData().equals(status);
    }

    public boolean isFinalizado() {
        return StatusDesafioEnum.FINALIZADO.getData().equals(status);
    }
}
