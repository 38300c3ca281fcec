package br.com.zentavio.taxi.taximachine.obj;

/**
 * One row of a ride's route: pickup, stop or destination. An empty endereco on a stop stands for
 * the stops summary row.
 */
public class EnderecoRota {
    public static final int ENDERECO_PARTIDA = 1;
    public static final int ENDERECO_PARADA = 2;
    public static final int ENDERECO_DESTINO = 3;

    private int tipo;
    private String endereco;
    private String idExterno;

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    /**
     * External order number of a delivery point.
     */
    public String getIdExterno() {
        return idExterno;
    }
}
