/*
 * Holds the ride that AceiteFragment sets, and exposes formatted values for the layout's bindings.
 * Every getter reads corrida, so setCorrida must run before binding, as AceiteFragment does.
 */
package br.com.zentavio.taxi.taximachine.taxista.ui.aceite;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.CorridaJson;
import br.com.zentavio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zentavio.taxi.taximachine.util.Util;

/**
 * Texts of the offer shown by AceiteFragment (layout variable "viewmodel").
 */
public class AceiteViewModel extends AndroidViewModel {
    private CorridaJson corrida;

    public AceiteViewModel(Application application) {
        super(application);
    }

    public CorridaJson getCorrida() {
        return corrida;
    }

    public void setCorrida(CorridaJson corrida) {
        this.corrida = corrida;
    }

    public String getValorGanho() {
        // The currency code is loaded from the configuration on each call.
        return Util.formatarMoeda(corrida.getValorGanho(), ConfiguracaoTaxistaSetupObj.carregar(getApplication()).getSiglaMoeda());
    }

    public String getNumeroOS() {
        return getApplication().getString(R.string.os_titulo) + " " + corrida.getId();
    }

    /**
     * Zero or a negative estimate hides the distance.
     */
    public boolean isExibirEstimativaKm() {
        return corrida.getEstimativaKm() > 0;
    }

    public String getEstimativaKm() {
        return Util.formatarDistanciaKm(corrida.getEstimativaKm());
    }

    /**
     * The stop count is shown only when the route has at least one stop.
     */
    public boolean isExibirParadas() {
        return corrida.getQtdParadasRota() > 0;
    }

    public String getParadas() {
        return String.valueOf(corrida.getQtdParadasRota());
    }
}
