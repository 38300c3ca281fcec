/*
 * Shows the stored automatic notification's title and message in a modal, with a line about the
 * driver's account status, and reports to the server that it was viewed. onCreate fills the views
 * from TaxiSetupObj; each onResume sends the report until a reply confirms it and clears the
 * welcome flag in the stored setup. On a confirmed report the callback calls
 * apagarNotificacaoAutomatica on the stored setup. A layout listener shows a shadow over the
 * action bar and adds bottom margin to the message whenever the content can scroll.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.zentavio.taxi.taximachine.BaseActivity;
import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.DefaultObj;
import br.com.zentavio.taxi.taximachine.obj.VisualizarNotificacaoAutomaticaObj;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusTaxistaEnum;
import br.com.zentavio.taxi.taximachine.obj.json.DadosTaxistaObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.servico.VisualizarNotificacaoAutomaticaService;
import br.com.zentavio.taxi.taximachine.util.CrashUtil;
import br.com.zentavio.taxi.taximachine.util.Util;

public class ModalNotificacaoActivity extends BaseActivity {
    /**
     * Set only when the server confirms the view; until then every onResume sends the report
     * again.
     */
    private boolean notificacaoVisualizada;
    private VisualizarNotificacaoAutomaticaService visualizarNotificacaoAutomaticaService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apresentacao);

        inicializarView();

    }

    @Override
    public void onResume() {
        super.onResume();

        if(!notificacaoVisualizada)
            sinalizarNotificacaoAutomaticaVista();

        // Loaded and saved on each resume, so the welcome flag is cleared whatever the report's
        // outcome.
        TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(this);
        taxiSetupObj.setExibirBoasVindas(false);

        taxiSetupObj.salvar(this);
    }

    /**
     * Sends nothing when no notification is stored, automatic notifications are not allowed, or
     * the id is empty.
     */
    private void sinalizarNotificacaoAutomaticaVista() {
        TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(this);

        if(taxiSetupObj.getNotificacaoAutomatica() == null)
            return;

        String notificacaoId = taxiSetupObj.getNotificacaoAutomatica().getId();

        if(!taxiSetupObj.isPermitirNotificacoesAutomaticas() || Util.ehVazio(notificacaoId))
            return;

        // Service and callback are built once per activity; the callback keeps the setup object
        // loaded on that first call.
        if(visualizarNotificacaoAutomaticaService == null)
            visualizarNotificacaoAutomaticaService = new VisualizarNotificacaoAutomaticaService(this, (mensagem, resposta) -> {
                // A null reply is ignored; an error message is logged whether or not the call
                // succeeded.
                DefaultObj obj = (DefaultObj) resposta;
                if (obj != null) {
                    if (obj.isSuccess()) {
                        notificacaoVisualizada = true;
                        taxiSetupObj.apagarNotificacaoAutomatica(this);
                        taxiSetupObj.setExibirBoasVindas(false);
                    }

                    if (!Util.ehVazio(obj.getErrorMessage()))
                        CrashUtil.log(obj.getErrorMessage());
                }
            });

        VisualizarNotificacaoAutomaticaObj obj = new VisualizarNotificacaoAutomaticaObj(notificacaoId, false);
        visualizarNotificacaoAutomaticaService.enviar(obj);
    }

    private void configurarScrollView() {
        ScrollView scrollView = findViewById(R.id.scrollView);
        // Runs on every layout pass, so the shadow follows content changes; canScrollVertically(1)
        // and (-1) report content beyond the bottom or top edge.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(() ->
                exibirSombraLayerActionButton(scrollView.canScrollVertically(1) || scrollView.canScrollVertically(-1)));
    }

    private void inicializarView() {
        TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(this);

        TextView txtTituloNotificacao = findViewById(R.id.txtTituloNotificacao);
        TextView txtNotificacaoAutomatica = findViewById(R.id.txtNotificacaoAutomatica);

        atualizarMensagemStatusCondutor();

        findViewById(R.id.btnFechar).setOnClickListener(v -> finish());
        findViewById(R.id.imgClose).setOnClickListener(v -> finish());

        // Once the server has confirmed the view the notification is no longer stored; a
        // recreated screen then keeps the texts it saved (freezesText).
        DadosTaxistaObj.NotificacaoAutomatica notificacaoAuto = taxiSetupObj.getNotificacaoAutomatica();

        // With no stored notification the texts keep whatever the layout or saved state holds.
        if (notificacaoAuto != null) {
            txtTituloNotificacao.setText(notificacaoAuto.getTitulo());
            txtNotificacaoAutomatica.setText(notificacaoAuto.getMensagem());
        }

        configurarScrollView();
    }

    private void atualizarMensagemStatusCondutor() {
        TaxiSetupObj taxiSetupObj = TaxiSetupObj.carregar(this);

        StatusTaxistaEnum statusTaxista = taxiSetupObj.getStatusTaxista();
        TextView txtSituacaoStatus = findViewById(R.id.txtSituacaoStatus);

        int idMensagem = 0;

        // Only these three statuses show a line; any other status hides the status text entirely.
        switch (statusTaxista) {
            case AGUARDANDO_ATIVACAO:
                idMensagem = R.string.voce_esta_aguardando_ativacao;
                break;

            case REJEITADO:
                idMensagem = R.string.voce_foi_rejeitado;
                break;

            case ATIVO:
                idMensagem = R.string.voce_foi_ativado;
                break;

            default:
                txtSituacaoStatus.setVisibility(View.GONE);
                return;
        }

        txtSituacaoStatus.setText(getString(idMensagem));

    }

    /**
     * The shadow appears only when the content scrolls and the action bar is visible; a layout
     * without layActionBtn counts as no action bar.
     */
    private void exibirSombraLayerActionButton(boolean hasScroll){
        boolean jaExibeBtnAction = false;
        View viewShadow = findViewById(R.id.viewShadow);
        View layActionBtn = findViewById(R.id.layActionBtn);

        if(layActionBtn != null)
            jaExibeBtnAction = layActionBtn.getVisibility() == View.VISIBLE;

        viewShadow.setVisibility(hasScroll && jaExibeBtnAction  ? View.VISIBLE : View.GONE);

        View txtNotificacaoAutomatica = findViewById(R.id.txtNotificacaoAutomatica);


        // The margin is added while scrolling is possible and is not taken back when it stops.
        if(hasScroll) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtNotificacaoAutomatica.getLayoutParams();
            // DISTANCIA_SOMBRA_INFERIOR (20) is passed through Util.getPixels for this screen
            // before it becomes the bottom margin.
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) Util.getPixels(this, DISTANCIA_SOMBRA_INFERIOR));
            txtNotificacaoAutomatica.setLayoutParams(params);
        }
    }

    private static int DISTANCIA_SOMBRA_INFERIOR = 20;
}
