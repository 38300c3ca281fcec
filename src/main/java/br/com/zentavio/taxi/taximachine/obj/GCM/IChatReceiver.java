package br.com.zentavio.taxi.taximachine.obj.GCM;

/**
 * Receives chat pushes.
 */
public interface IChatReceiver extends IClientReceiver {
}
