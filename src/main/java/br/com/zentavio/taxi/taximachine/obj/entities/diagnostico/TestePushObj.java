/*
 * Result of the diagnostic's push round trip. It is built with the success flag and run code, and
 * the error text and elapsed milliseconds are added afterwards through setters. Until
 * setTempoRespostaMs is called, the time reads 0.
 */
package br.com.zentavio.taxi.taximachine.obj.entities.diagnostico;

import java.io.Serializable;

/**
 * Result of the diagnostic's push round trip; codigo identifies the run that asked for the push.
 */
public class TestePushObj implements Serializable {
    private boolean sucesso;
    private String codigo;
    /**
     * Write-only here; it appears only in the serialized report, and Gson omits it while it is
     * null.
     */
    private String msgErro;
    private long tempoRespostaMs;

    public TestePushObj(boolean sucesso, String codigo) {
        this.sucesso = sucesso;
        this.codigo = codigo;
    }

    public boolean isSucesso() {
        return sucesso;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setMsgErro(String msgErro) {
        this.msgErro = msgErro;
    }

    public long getTempoRespostaMs() {
        return tempoRespostaMs;
    }

    public void setTempoRespostaMs(long tempoRespostaMs) {
        this.tempoRespostaMs = tempoRespostaMs;
    }
}
