package br.com.zentavio.taxi.taximachine.obj.telas;

/**
 * State of the offer screens: id of the offered ride the driver is looking at.
 */
public class CorridasDisponiveisTaxiObj {
    private static CorridasDisponiveisTaxiObj instance;

    private String corridaDisponivelVisualizada;

    private CorridasDisponiveisTaxiObj() {
    }

    public static synchronized CorridasDisponiveisTaxiObj getInstance() {
        if (instance == null) {
            instance = new CorridasDisponiveisTaxiObj();
        }
        return instance;
    }

    public String getCorridaDisponivelVisualizada() {
        return corridaDisponivelVisualizada;
    }

    public void setCorridaDisponivelVisualizada(String corridaDisponivelVisualizada) {
        this.corridaDisponivelVisualizada = corridaDisponivelVisualizada;
    }
}
