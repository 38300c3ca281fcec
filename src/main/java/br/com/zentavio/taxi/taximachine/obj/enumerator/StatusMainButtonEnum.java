/*
 * Main-button state with CORRIDA as its only constant.
 */
package br.com.zentavio.taxi.taximachine.obj.enumerator;

public enum StatusMainButtonEnum {
    CORRIDA
}
