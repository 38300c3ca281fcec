/*
 * A generic callback that hands one value of type T to the receiver.
 */
package br.com.zentavio.taxi.taximachine.servico.core;

public interface ISimpleCallback<T> {
    void callback(T obj);
}
