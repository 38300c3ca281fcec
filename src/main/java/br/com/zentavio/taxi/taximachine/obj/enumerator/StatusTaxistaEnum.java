/*
 * Account status codes of the driver as the server sends them. getEnumData maps each code back to
 * its constant.
 */
package br.com.zentavio.taxi.taximachine.obj.enumerator;

public enum StatusTaxistaEnum {
    ATIVO("A"),
    INATIVO("I"),
    AGUARDANDO_ATIVACAO("AA"),
    REJEITADO("R");

    private final String data;

    StatusTaxistaEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * An unknown code counts as INATIVO.
     */
    public static StatusTaxistaEnum getEnumData(String data) {
        for (StatusTaxistaEnum status : values()) {
            // "AA" is compared whole, so it never reads as ATIVO's "A".
            if (status.data.equals(data)) {
                return status;
            }
        }
        // A null code also becomes INATIVO, so callers never receive null.
        return INATIVO;
    }
}
