/*
 * Keeps the latest available and pending ride arrays from the polling results and redraws one
 * ListView for the selected tab. Rides whose id is in the stored rejected list are left out. The
 * rows and corridasExibidas are rebuilt together, so a tapped position maps back to its ride.
 * atualizarTela can also ask the polling service for an immediate fetch, and every redraw
 * refreshes the credit warning.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.CorridaJson;
import br.com.zentavio.taxi.taximachine.obj.GCM.MessageController;
import br.com.zentavio.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.zentavio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.zentavio.taxi.taximachine.obj.json.CorridasPendentesObj;
import br.com.zentavio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.util.Util;

import java.util.ArrayList;

/**
 * Ride lists of the main screen (available and pending tabs), fed by the polling results. A tap
 * opens the ride in CorridasDetalheActivity.
 */
public class CorridasFragment extends Fragment {
    /**
     * The tab shown. It starts on available rides and changes only through setTipoCorrida.
     */
    private int tipoCorrida = TipoCorridaEnum.DISPONIVEIS.getID();
    /**
     * The last successful array for each tab. It is null until a result arrives, and a successful
     * available answer with no response resets it to null.
     */
    private CorridaJson[] disponiveis;
    private CorridaJson[] pendentes;
    /**
     * The rides behind the current rows, in row order. The click listener indexes into this list
     * by position.
     */
    private final ArrayList<CorridaJson> corridasExibidas = new ArrayList<>();

    private TextView txtAvisoListaCorridas;
    private TextView txtSemCorridas;
    private ListView lvCorridas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_corridas, container, false);
        txtAvisoListaCorridas = view.findViewById(R.id.txtAvisoListaCorridas);
        txtSemCorridas = view.findViewById(R.id.txtSemCorridas);
        lvCorridas = view.findViewById(R.id.lvCorridas);
        // The position matches a ride only because atualizarTela fills this list and the adapter
        // in the same pass.
        lvCorridas.setOnItemClickListener((parent, v, posicao, id) -> abrirDetalhe(corridasExibidas.get(posicao)));
        view.findViewById(R.id.btnAbaDisponiveis).setOnClickListener(v -> {
            setTipoCorrida(TipoCorridaEnum.DISPONIVEIS.getID());
            atualizarTela(false);
        });
        view.findViewById(R.id.btnAbaPendentes).setOnClickListener(v -> {
            setTipoCorrida(TipoCorridaEnum.PENDENTES.getID());
            atualizarTela(false);
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first draw uses whatever arrays were received before the view existed.
        atualizarTela(false);
    }

    public void setTipoCorrida(int tipoCorrida) {
        this.tipoCorrida = tipoCorrida;
    }

    /** Takes a CorridasDisponiveisObj or CorridasPendentesObj from the polling. */
    public void mostrarCorridas(Object obj) {
        // Unsuccessful answers and other object types leave both arrays unchanged, but the screen
        // is still redrawn.
        if (obj instanceof CorridasDisponiveisObj && ((CorridasDisponiveisObj) obj).isSuccess()) {
            CorridasDisponiveisObj.CorridasDisponiveisJson response = ((CorridasDisponiveisObj) obj).getResponse();
            disponiveis = response != null ? response.getDisponiveis() : null;
        } else if (obj instanceof CorridasPendentesObj && ((CorridasPendentesObj) obj).isSuccess()) {
            pendentes = ((CorridasPendentesObj) obj).getResponse();
        }
        atualizarTela(false);
    }

    /** Redraws the current tab; recarregar asks the server for the lists again first. */
    public void atualizarTela(boolean recarregar) {
        // The fetch is only triggered here, and the redraw below uses the data already held. With
        // no context attached, no fetch is made.
        if (recarregar && getContext() != null) {
            MessageController.getInstance(getContext()).getPollingService().callServiceSolicitacaoNow();
        }
        // Before onCreateView there is no list to draw into, so only the stored data remains.
        if (lvCorridas == null) {
            return;
        }

        CorridaJson[] corridas = tipoCorrida == TipoCorridaEnum.PENDENTES.getID() ? pendentes : disponiveis;
        corridasExibidas.clear();
        ArrayList<String> linhas = new ArrayList<>();
        // The currency code and the rejected list are loaded again on every redraw, so changes
        // show up on the next one.
        String moeda = ConfiguracaoTaxistaSetupObj.carregar(requireContext()).getSiglaMoeda();
        RejeitarListSetupObj rejeitados = RejeitarListSetupObj.carregar(requireContext());
        if (corridas != null) {
            for (CorridaJson corrida : corridas) {
                // Rejected rides are skipped in both tabs. For example, three rides with one
                // rejected give two rows and a corridasExibidas of size two.
                if (rejeitados.isSolicitacaoIDRejected(corrida.getId())) {
                    continue;
                }
                corridasExibidas.add(corrida);
                linhas.add(corrida.getEnderecoPartida() + " - " + corrida.getBairroPartida() + "\n"
                        + Util.formatarMoeda(corrida.getValorGanho(), moeda));
            }
        }
        lvCorridas.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, linhas));
        // The empty text shows for a null array, an empty array, or when every ride was rejected.
        txtSemCorridas.setVisibility(corridasExibidas.isEmpty() ? View.VISIBLE : View.GONE);
        atualizarAvisosListaCorrida();
    }

    /** Credit warning above the list: no credit first, then credit running low. */
    public void atualizarAvisosListaCorrida() {
        // Returns without doing anything until onCreateView has set the view.
        if (txtAvisoListaCorridas == null) {
            return;
        }
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(requireContext());
        // At most one warning text is visible at a time, and the view is hidden when neither flag
        // is set.
        if (taxiObj.isAvisoCreditoSemCredito()) {
            txtAvisoListaCorridas.setText(R.string.aviso_creditos_insuficientes_chamada);
            txtAvisoListaCorridas.setVisibility(View.VISIBLE);
        } else if (taxiObj.isExibirAvisoCreditoAcionarRecarga()) {
            txtAvisoListaCorridas.setText(R.string.aviso_creditos_esgotando_chamada);
            txtAvisoListaCorridas.setVisibility(View.VISIBLE);
        } else {
            txtAvisoListaCorridas.setVisibility(View.GONE);
        }
    }

    private void abrirDetalhe(CorridaJson corrida) {
        Intent intent = new Intent(requireContext(), CorridasDetalheActivity.class);
        // The detail screen gets the current tab id under this key and the tapped ride under
        // EXTRA_INTENT.
        intent.putExtra("br.com.zentavio.taximachine.tipo.corridas", tipoCorrida);
        intent.putExtra(Intent.EXTRA_INTENT, corrida);
        startActivity(intent);
    }
}
