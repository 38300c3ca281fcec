package br.com.zentavio.taxi.taximachine.obj.GCM;

/**
 * Receives support point pushes.
 */
public interface IPontoApoioReceiver extends IClientReceiver {
}
