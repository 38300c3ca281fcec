/*
 * Pairs an automatic-notification id with a flag about earlier notifications, both set once in the
 * constructor. The rest of the status comes from DefaultObj.
 */
package br.com.zentavio.taxi.taximachine.obj;

public class VisualizarNotificacaoAutomaticaObj extends DefaultObj {
	private String notificacaoAutomaticaId;
	/**
	 * This field is package-private, so code in the same package can change it directly even
	 * though there is no setter.
	 */
	boolean visualizarAnteriores;

	public VisualizarNotificacaoAutomaticaObj(String notificacaoAutomaticaId, boolean visualizarAnteriores) {
		this.notificacaoAutomaticaId = notificacaoAutomaticaId;
		this.visualizarAnteriores = visualizarAnteriores;
	}

	public boolean isVisualizarAnteriores() {
		return visualizarAnteriores;
	}

	public String getNotificacaoAutomaticaId() {
		return notificacaoAutomaticaId;
	}
}
