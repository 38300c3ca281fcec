/*
 * A result callback with separate methods for success and failure; neither carries any data.
 */
package br.com.zentavio.taxi.taximachine.servico.core;

public interface ISuccessCallback {
    void onSuccess();

    void onFailure();
}
