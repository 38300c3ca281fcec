/*
 * Fragment of extra options for one ride request inside DetalhesCorridaActivity: a technical
 * sheet, a chat with the central, and a cancel action. It is created for one request id, which may
 * be the current request or the waiting one, and reads the stored request and driver setup once in
 * onCreate. The cancel row's label and visibility depend on which of the two requests the id
 * matches and on the bandeira's cancel rule. Each row disables itself on tap to stop repeated
 * taps, and onResume enables all three again; the chat row fetches the driver's conversations and
 * opens the first one that is not a group.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.enumerator.PermitirCancelamentoEnum;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zentavio.taxi.taximachine.obj.json.Conversa;
import br.com.zentavio.taxi.taximachine.obj.json.ListaConversasObj;
import br.com.zentavio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.servico.mensageria.ListaConversasService;
import br.com.zentavio.taxi.taximachine.taxista.msgs.MensagensActivity;
import br.com.zentavio.taxi.taximachine.util.CrashUtil;
import br.com.zentavio.taxi.taximachine.util.Dialog;
import br.com.zentavio.taxi.taximachine.util.Util;
import br.com.zentavio.taxi.taximachine.util.sound.SoundManager;

public class OpcoesDetalhesCorridaFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the request id.
     */
    private static final String SOLICITACAO_ID = "SOLICITACAO_ID";

    private View clFichaTecnica;
    private View clChatCentral;
    private View clCancelarSolicitacao;

    private SolicitacaoSetupObj solObj;
    private TaxiSetupObj taxiObj;

    private String solicitacaoId;

    private ListaConversasService listaConversasService;

    /**
     * Returns null for an empty id, so callers must check the result before adding it.
     */
    public static OpcoesDetalhesCorridaFragment newInstance(String solicitacaoId) {
        if (Util.ehVazio(solicitacaoId)) {
            return null;
        }

        OpcoesDetalhesCorridaFragment fragment = new OpcoesDetalhesCorridaFragment();
        Bundle args = new Bundle();
        args.putString(SOLICITACAO_ID, solicitacaoId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            solicitacaoId = getArguments().getString(SOLICITACAO_ID);
        }

        // Snapshots loaded once; later changes to the stored setup are not seen until the fragment
        // is created again.
        solObj = SolicitacaoSetupObj.carregar(getContext());
        taxiObj = TaxiSetupObj.carregar(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_opcoes_detalhes_corrida, container, false);

        // Without a context the bare layout is returned with no listeners and the row fields left
        // unset.
        if (getContext() == null) {
            return rootView;
        }

        clFichaTecnica = rootView.findViewById(R.id.clFichaTecnica);
        clChatCentral = rootView.findViewById(R.id.clChatCentral);
        clCancelarSolicitacao = rootView.findViewById(R.id.clCancelarSolicitacao);

        // The label depends on whether the id is the current or the waiting request; any other id
        // keeps the layout's default text.
        if (solicitacaoId.equals(solObj.getSolicitacaoID())){
            TextView txtCancelarSolicitacao = rootView.findViewById(R.id.txtCancelarSolicitacao);
            txtCancelarSolicitacao.setText(Util.getDynamicString(getContext(), R.string.cancelarCorrida));
        } else if (solicitacaoId.equals(solObj.getSolicitacaoEsperaID())){
            TextView txtCancelarSolicitacao = rootView.findViewById(R.id.txtCancelarSolicitacao);
            txtCancelarSolicitacao.setText(Util.getDynamicString(getContext(), R.string.cancelar_corrida_espera));
        }

        TextView txtHeader = rootView.findViewById(R.id.txtHeader);
        txtHeader.setText(getString(R.string.mais_detalhes));

        rootView.findViewById(R.id.btnOpcoes).setVisibility(View.GONE);

        rootView.findViewById(R.id.btnBackHeader).setOnTouchListener(SoundManager.touchListenerSoundButton);
        // The back press is posted 200 ms later and skipped if the fragment has lost its activity
        // by then.
        rootView.findViewById(R.id.btnBackHeader).setOnClickListener(view -> {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            }, 200);
        });

        // The sheet row is hidden only when a bandeira exists and turns the sheet off; with no
        // bandeira it is shown.
        clFichaTecnica.setVisibility(solObj.getBandeira_chamada() != null && !solObj.getBandeira_chamada().getExibirFichaTecnica() ? View.GONE:View.VISIBLE);

        clFichaTecnica.setOnTouchListener(SoundManager.touchListenerSoundButton);
        clFichaTecnica.setOnClickListener(view -> {
            if (getActivity() == null) {
                return;
            }

            // Disabled to block a second tap while the sheet opens; onResume enables it again on
            // return.
            clFichaTecnica.setEnabled(false);

            Intent intent = new Intent(getContext(), FichaTecnicaActivity.class);
            // Passes the id this fragment was opened for, the current or the waiting request.
            intent.putExtra(FichaTecnicaActivity.INTENT_SOLICITACAO_ID, solicitacaoId);
            getActivity().startActivity(intent);
        });

        clChatCentral.setOnTouchListener(SoundManager.touchListenerSoundButton);
        clChatCentral.setOnClickListener(view -> {
            // Enabled again by the callback on any outcome but a successful open, or by onResume.
            clChatCentral.setEnabled(false);
            abrirConversaCentral();
        });

        clCancelarSolicitacao.setOnTouchListener(SoundManager.touchListenerSoundButton);

        clCancelarSolicitacao.setVisibility(isPermitirCancelamento() ? View.VISIBLE:View.GONE);
        // After 200 ms, and only while attached to a running activity, cancellation is handed to
        // the host, which must be a DetalhesCorridaActivity, and the fragment is popped.
        clCancelarSolicitacao.setOnClickListener(view -> view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((isAdded()) && (getActivity() != null) && (Util.isRunning(getActivity()))) {
                    clCancelarSolicitacao.setEnabled(false);

                    if (getActivity() != null) {
                        ((DetalhesCorridaActivity) getActivity()).setMudandoStatus(false);
                        ((DetalhesCorridaActivity) getActivity()).iniciarCancelamento(solicitacaoId);
                        getActivity().onBackPressed();
                    }
                }
            }
        }, 200));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores rows that a tap disabled before another screen or dialog took over.
        clFichaTecnica.setEnabled(true);
        clChatCentral.setEnabled(true);
        clCancelarSolicitacao.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The views are released with the hierarchy; the chat callback checks clChatCentral for
        // null because a reply can arrive after this.
        clFichaTecnica = null;
        clChatCentral = null;
        clCancelarSolicitacao = null;
    }

    /**
     * Does nothing without a context or activity; each tap sends a new request for the driver's
     * conversations with the service's progress display shown.
     */
    private void abrirConversaCentral() {
        if ((getContext() == null) || (getActivity() == null)) {
            return;
        }

        if (listaConversasService == null) {
            listaConversasService = new ListaConversasService(getContext(), (mensagem, resposta) -> {
                // The reply can arrive after the fragment has been detached.
                if ((getContext() == null) || (getActivity() == null)) {
                    return;
                }

                if (resposta != null) {
                    ListaConversasObj listaConversasObj = (ListaConversasObj)resposta;
                    if (listaConversasObj.isSuccess()) {
                        // A conversa com a central é a primeira que não é de grupo
                        Conversa conversaPrivativa = null;
                        // For a list of group, private A, private B, conversation A is opened.
                        for (Conversa conversa : listaConversasObj.getResponse()) {
                            if (!conversa.isGrupo()) {
                                conversaPrivativa = conversa;
                                break;
                            }
                        }

                        if (conversaPrivativa != null) {
                            CrashUtil.log("OpcoesDetalhesCorridaFragment::abrirConversaCentral() - conversa != null");

                            Intent intent = new Intent(getActivity(), MensagensActivity.class);
                            intent.putExtra("br.com.zentavio.taximachine", conversaPrivativa);
                            intent.putExtra("br.com.zentavio.taximachine.message_chat_push", Boolean.FALSE);
                            // The messages screen is not kept in the back stack once the driver
                            // leaves it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                            return;
                        }

                        // A successful list with no private conversation shows this notice and
                        // then falls through to re-enable the row.
                        Dialog.message(getContext(), Util.getDynamicString(getContext(), R.string.conversaPrivativaNaoDisponivel));
                    }
                }

                // Reached on failure, on a null response, or when no private conversation exists.
                // A successful open returns earlier, so no message is shown then. The chat row is
                // enabled again so the driver can retry.
                if (clChatCentral != null) {
                    clChatCentral.setEnabled(true);
                }
                if (!Util.ehVazio(mensagem)) {
                    Dialog.message(getContext(), mensagem);
                }
            });
        }

        ListaConversasObj listaConversasObj = new ListaConversasObj();
        listaConversasObj.setTaxista_id(taxiObj.getTaxistaID());

        listaConversasService.setShowProgress(true);
        listaConversasService.enviar(listaConversasObj);
    }

    /**
     * Current request with a bandeira: NAO_PERMITIR_CANCELAR gives false,
     * PERMITIR_CANCELAR_ATE_INICIAR gives false only while the status is EM_ANDAMENTO, and any
     * other value gives true. Waiting request with a bandeira: false only for
     * NAO_PERMITIR_CANCELAR. Every other case allows cancelling, e.g. a current request without a
     * bandeira.
     */
    private boolean isPermitirCancelamento() {
        if (solObj.getSolicitacaoID().equals(solicitacaoId) && solObj.getBandeira_chamada() != null) {
            String permitirCancelamento = solObj.getBandeira_chamada().getPermitirCancelamentoTaxista();
            if (PermitirCancelamentoEnum.NAO_PERMITIR_CANCELAR.getIndice().equals(permitirCancelamento)) {
                return false;
            } else if (PermitirCancelamentoEnum.PERMITIR_CANCELAR_ATE_INICIAR.getIndice().equals(permitirCancelamento)) {
                // Statuses are compared by their data values rather than by enum identity.
                return !StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getStatusSolicitacaoEnum().getData());
            }
        } else if (solObj.getSolicitacaoEsperaID().equals(solicitacaoId) && solObj.getSolicitacaoEspera() != null &&
                solObj.getSolicitacaoEspera().getBandeira_chamada() != null) {
            String permitirCancelamento = solObj.getSolicitacaoEspera().getBandeira_chamada().getPermitirCancelamentoTaxista();
            return !PermitirCancelamentoEnum.NAO_PERMITIR_CANCELAR.getIndice().equals(permitirCancelamento);
        }

        return true;
    }
}
