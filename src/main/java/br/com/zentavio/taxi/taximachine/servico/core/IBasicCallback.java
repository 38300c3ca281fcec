/*
 * A callback that takes no arguments and returns nothing.
 */
package br.com.zentavio.taxi.taximachine.servico.core;

public interface IBasicCallback {
    void callback();
}
