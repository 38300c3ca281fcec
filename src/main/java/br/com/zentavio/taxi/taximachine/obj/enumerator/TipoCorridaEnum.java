/*
 * The three ride lists, each with a fixed numeric id from 1 to 3, which getEnumFromID maps back to
 * its constant.
 */
package br.com.zentavio.taxi.taximachine.obj.enumerator;

public enum TipoCorridaEnum {
    DISPONIVEIS(1),
    PENDENTES(2),
    PROGRAMADAS(3);

    private final int id;

    TipoCorridaEnum(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public static TipoCorridaEnum getEnumFromID(int id) {
        for (TipoCorridaEnum tipo : values()) {
            if (tipo.id == id) {
                return tipo;
            }
        }
        // Any id outside 1..3, e.g. 0, gives null.
        return null;
    }
}
