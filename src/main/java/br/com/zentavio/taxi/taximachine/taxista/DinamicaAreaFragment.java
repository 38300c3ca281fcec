/*
 * Three text views are looked up in onCreateView and refreshed on every onResume. The values come
 * from AreasDinamicasManager and the stored TaxiSetupObj. The host can also call
 * validarExibicaoAvisoCNHVencida and notificarDesafioCancelado directly. Both methods return
 * quietly when the views do not exist yet.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.util.dinamica.AreasDinamicasManager;

/**
 * Strip of the main screen about the driver's area: inside a high-demand area, the active
 * challenge's progress and the expired-CNH warning.
 */
public class DinamicaAreaFragment extends Fragment {
    private TextView txtAreaDinamica;
    private TextView txtDesafioAtivo;
    private TextView txtAvisoCNHVencida;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dinamica_area, container, false);
        txtAreaDinamica = view.findViewById(R.id.txtAreaDinamica);
        txtDesafioAtivo = view.findViewById(R.id.txtDesafioAtivo);
        txtAvisoCNHVencida = view.findViewById(R.id.txtAvisoCNHVencida);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean dentroArea = AreasDinamicasManager.getInstance(requireContext()).isCondutorDentroArea();
        txtAreaDinamica.setVisibility(dentroArea ? View.VISIBLE : View.GONE);

        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(requireContext());
        // Visibility depends only on a non-null challenge ID. The progress text is set even when
        // the row stays hidden.
        boolean desafioAtivo = taxiObj.getDesafioAtivoId() != null;
        txtDesafioAtivo.setText(taxiObj.getProgressoDesafioAtivo());
        txtDesafioAtivo.setVisibility(desafioAtivo ? View.VISIBLE : View.GONE);

        validarExibicaoAvisoCNHVencida();
    }

    public void validarExibicaoAvisoCNHVencida() {
        // The field is still null before onCreateView runs.
        if (txtAvisoCNHVencida == null) {
            return;
        }
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(txtAvisoCNHVencida.getContext());
        // Both conditions must hold: the permission flag is on and the status is the string "T".
        // If either fails, the warning is hidden.
        boolean cnhVencida = taxiObj.isPermitirVencimentoCNHTaxista() && "T".equals(taxiObj.getStatusVencimentoCNH());
        txtAvisoCNHVencida.setVisibility(cnhVencida ? View.VISIBLE : View.GONE);
    }

    /**
     * Only hides the row. The next onResume shows it again if the stored challenge ID is still
     * non-null.
     */
    public void notificarDesafioCancelado() {
        if (txtDesafioAtivo != null) {
            txtDesafioAtivo.setVisibility(View.GONE);
        }
    }
}
