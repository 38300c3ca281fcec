/*
 * Holds one driver filter option: its id, a display label, a checked state kept as an int and an
 * analysis status. Accessors map the snake_case fields to camel-case names, and clone copies all
 * four fields.
 */
package br.com.zentavio.taxi.taximachine.obj.shared;

public class FiltroTaxistaObj {

    private String label;
    private String filtro_id;
    private int checked;
    private String status_analise;

    public FiltroTaxistaObj(String filtro_id, String label, int checked, String statusAnalise) {
        this.filtro_id = filtro_id;
        this.label = label;
        this.checked = checked;
        this.status_analise = statusAnalise;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFiltroId() {
        return filtro_id;
    }

    public void setFiltroId(String filtro_id) {
        this.filtro_id = filtro_id;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public String getStatusAnalise() {
        return status_analise;
    }

    public void setStatusAnalise(String statusAnalise) {
        this.status_analise = statusAnalise;
    }

    /**
     * Builds the copy through the constructor; the fields are Strings and an int, so changing the
     * copy never affects the source.
     */
    @Override
    public FiltroTaxistaObj clone() {
        return new FiltroTaxistaObj(filtro_id, label, checked, status_analise);
    }

}
