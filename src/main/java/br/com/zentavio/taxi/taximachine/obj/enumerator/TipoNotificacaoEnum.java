/*
 * Notification type codes; AUTOMATICA's "A" is the code the history's tipo_notificacao is matched
 * against.
 */
package br.com.zentavio.taxi.taximachine.obj.enumerator;

public enum TipoNotificacaoEnum {
    AUTOMATICA("A");

    private final String data;

    TipoNotificacaoEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
