/*
 * Result of one reachability check: the URL tried, whether it succeeded, the error text and the
 * response time in milliseconds. All are set only through the constructor and serialized inside
 * DiagnosticoObj's JSON.
 */
package br.com.zentavio.taxi.taximachine.obj.entities.diagnostico;

import java.io.Serializable;

/**
 * Result of one reachability test of the diagnostic.
 */
public class TesteConexaoObj implements Serializable {
    private String url;
    private boolean sucesso;
    /**
     * Has no getter; it reaches the report only through Gson serialization of the enclosing
     * DiagnosticoObj.
     */
    private String msgErro;
    private long tempoRespostaMs;

    public TesteConexaoObj(String url, boolean sucesso, String msgErro, long tempoRespostaMs) {
        this.url = url;
        this.sucesso = sucesso;
        this.msgErro = msgErro;
        this.tempoRespostaMs = tempoRespostaMs;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSucesso() {
        return sucesso;
    }

    public long getTempoRespostaMs() {
        return tempoRespostaMs;
    }
}
