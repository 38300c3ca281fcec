package br.com.zentavio.taxi.taximachine.obj.GCM;

/**
 * Receives driver or ride status pushes.
 */
public interface IStatusChangeReceiver extends IClientReceiver {
}
