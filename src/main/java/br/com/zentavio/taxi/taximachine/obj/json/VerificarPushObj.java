package br.com.zentavio.taxi.taximachine.obj.json;

/**
 * Asks the server to send a test push carrying codigo back to this device.
 */
public class VerificarPushObj {
    private String codigo;

    public VerificarPushObj(String codigo) {
        this.codigo = codigo;
    }
}
