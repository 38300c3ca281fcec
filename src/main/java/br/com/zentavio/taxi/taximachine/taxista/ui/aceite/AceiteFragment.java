/*
 * newInstance packs the ride type, the ride and the countdown flag into arguments. onCreateView
 * reads them, binds an AceiteViewModel and loads the route through AceiteHandler. When the
 * countdown flag is set, onCreateView also starts the countdown. contarTempo reposts itself each
 * second on a main-thread Handler. finalizar is the one exit for accept, reject and timeout; the
 * finalizado flag makes it run once. Callbacks left null are skipped.
 */
package br.com.zentavio.taxi.taximachine.taxista.ui.aceite;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.databinding.AceiteFragmentBinding;
import br.com.zentavio.taxi.taximachine.obj.CorridaJson;
import br.com.zentavio.taxi.taximachine.obj.enumerator.TipoCorridaEnum;
import br.com.zentavio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.zentavio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zentavio.taxi.taximachine.util.AceiteHandler;

/**
 * Reskinned ride offer. Accept / reject go to the host through the callbacks; then, or when the
 * countdown ends, the fragment removes itself and calls OnFinishCallback.
 */
public class AceiteFragment extends Fragment {
    private static final String ARG_TIPO_CORRIDA = "ARG_TIPO_CORRIDA";
    private static final String ARG_CORRIDA = "ARG_CORRIDA";
    private static final String ARG_CONTAR_TEMPO = "ARG_CONTAR_TEMPO";

    public interface OnAceitarCallback {
        void onAceitar(String corridaID, boolean pagamentoEmTicket, boolean ehVoucher);
    }

    public interface OnRejeitarCallback {
        void onRejeitar(String corridaID);
    }

    public interface OnFinishCallback {
        void onFinish();
    }

    private OnAceitarCallback onAceitarCallback;
    private OnRejeitarCallback onRejeitarCallback;
    private OnFinishCallback onFinishCallback;

    private AceiteFragmentBinding binding;
    private CorridaJson corrida;
    /**
     * Posts to the main looper, so every countdown tick runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Next value to display; it is decremented after each display.
     */
    private int segundosRestantes;
    /**
     * Once true it stays true, which stops both the countdown and any repeated finalizar.
     */
    private boolean finalizado = false;

    public static AceiteFragment newInstance(int tipoCorrida, CorridasDisponiveisObj.CorridaDisponivelJson corrida, boolean contarTempo) {
        AceiteFragment fragment = new AceiteFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TIPO_CORRIDA, tipoCorrida);
        // Stored as a Serializable and read back in onCreateView as a CorridaJson.
        args.putSerializable(ARG_CORRIDA, corrida);
        args.putBoolean(ARG_CONTAR_TEMPO, contarTempo);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnAceitarCallback(OnAceitarCallback onAceitarCallback) {
        this.onAceitarCallback = onAceitarCallback;
    }

    public void setOnRejeitarCallback(OnRejeitarCallback onRejeitarCallback) {
        this.onRejeitarCallback = onRejeitarCallback;
    }

    public void setOnFinishCallback(OnFinishCallback onFinishCallback) {
        this.onFinishCallback = onFinishCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = AceiteFragmentBinding.inflate(inflater, container, false);
        corrida = (CorridaJson) requireArguments().getSerializable(ARG_CORRIDA);

        // Scoped to this fragment, so the ride is set on this fragment's own view model.
        AceiteViewModel viewModel = new ViewModelProvider(this).get(AceiteViewModel.class);
        viewModel.setCorrida(corrida);
        binding.setViewmodel(viewModel);
        // Applies the bound texts right away instead of on the next frame.
        binding.executePendingBindings();

        AceiteHandler aceiteHandler = new AceiteHandler();
        aceiteHandler.setContext(requireContext());
        aceiteHandler.setRvRota(binding.rvRota);
        aceiteHandler.carregarRota(corrida, 0d);

        // Scheduled rides are only shown, never accepted from here.
        boolean exibirBotoes = requireArguments().getInt(ARG_TIPO_CORRIDA) != TipoCorridaEnum.PROGRAMADAS.getID();
        binding.clBottom.setVisibility(exibirBotoes ? View.VISIBLE : View.GONE);

        binding.btnAceitar.setOnClickListener(v -> {
            if (onAceitarCallback != null) {
                onAceitarCallback.onAceitar(corrida.getId(), corrida.isPedidoViaTicket(), corrida.isPedidoViaVoucher());
            }
            // The callback runs before finalizar, so the host receives onAceitar before onFinish.
            finalizar();
        });
        binding.btnRejeitar.setOnClickListener(v -> {
            if (onRejeitarCallback != null) {
                onRejeitarCallback.onRejeitar(corrida.getId());
            }
            finalizar();
        });

        if (requireArguments().getBoolean(ARG_CONTAR_TEMPO)) {
            Integer tempoEspera = ConfiguracaoTaxistaSetupObj.carregar(requireContext()).getTempo_espera();
            // Falls back to 10 seconds when the configuration has no waiting time.
            segundosRestantes = tempoEspera != null ? tempoEspera : 10;
            contarTempo();
        }

        return binding.getRoot();
    }

    /**
     * Shows the seconds left on the accept button; at zero the offer is closed as ignored.
     */
    private void contarTempo() {
        // binding is null after onDestroyView, so a stray tick does nothing.
        if (finalizado || binding == null) {
            return;
        }
        // Example: with 10 seconds, the button shows 10 down to 0 over eleven ticks. The next tick
        // sees -1 and closes the offer.
        if (segundosRestantes < 0) {
            finalizar();
            return;
        }
        // Post-decrement: the current value is displayed, and then the counter drops by one.
        binding.btnAceitar.setText(getString(R.string.aceitar) + " (" + segundosRestantes-- + ")");
        handler.postDelayed(this::contarTempo, 1000);
    }

    private void finalizar() {
        if (finalizado) {
            return;
        }
        finalizado = true;
        // Cancels the pending countdown tick so it cannot fire after closing.
        handler.removeCallbacksAndMessages(null);

        // commitAllowingStateLoss lets the removal go through even when the timeout fires after
        // the host saved its state.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        // Called for all three exits: accept, reject and timeout.
        if (onFinishCallback != null) {
            onFinishCallback.onFinish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the ticks together with the view; the null binding stops contarTempo from
        // touching views.
        handler.removeCallbacksAndMessages(null);
        binding = null;
    }
}
