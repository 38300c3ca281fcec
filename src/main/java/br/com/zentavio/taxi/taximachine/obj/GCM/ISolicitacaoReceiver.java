package br.com.zentavio.taxi.taximachine.obj.GCM;

/**
 * Receives ride offer pushes.
 */
public interface ISolicitacaoReceiver extends IClientReceiver {
}
