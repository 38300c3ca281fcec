/*
 * Receives CoreService's outcome: msgErro is null when there is no error, and resposta may be
 * null.
 */
package br.com.zentavio.taxi.taximachine.servico.core;

import java.io.Serializable;

public interface ICallback {
    void callback(String msgErro, Serializable resposta);
}
