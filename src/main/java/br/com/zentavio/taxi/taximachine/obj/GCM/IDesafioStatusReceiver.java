package br.com.zentavio.taxi.taximachine.obj.GCM;

/**
 * Receives challenge status pushes.
 */
public interface IDesafioStatusReceiver extends IClientReceiver {
}
