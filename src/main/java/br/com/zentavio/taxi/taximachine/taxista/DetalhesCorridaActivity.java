/*
 * Screen for the stored current ride. It has a header back button and an options button that puts
 * OpcoesDetalhesCorridaFragment, built for the stored request ID, into the flOpcoes container.
 * iniciarCancelamento sends the cancel request with the stored driver ID. The mudandoStatus flag
 * blocks a second status change until the server answers, and it can also be set from outside
 * through setMudandoStatus.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.DefaultObj;
import br.com.zentavio.taxi.taximachine.obj.json.CancelarSolicitacaoObj;
import br.com.zentavio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.servico.CancelarSolicitacaoService;

/**
 * Follow-up of the stored current ride; its options (OpcoesDetalhesCorridaFragment) open on top.
 */
public class DetalhesCorridaActivity extends AppCompatActivity {
    /**
     * Set while a status request is in flight. The service callback clears it on every answer, so
     * a failed request can be retried.
     */
    private boolean mudandoStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhes_corrida);

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.detalhesCorrida);
        findViewById(R.id.btnBackHeader).setOnClickListener(v -> finish());

        findViewById(R.id.btnOpcoes).setOnClickListener(v -> {
            OpcoesDetalhesCorridaFragment fragment = OpcoesDetalhesCorridaFragment.newInstance(SolicitacaoSetupObj.carregar(this).getSolicitacaoID());
            // newInstance may return null; the options are then not shown.
            if (fragment != null) {
                // addToBackStack makes the back key remove the options first, before it finishes
                // the activity.
                getSupportFragmentManager().beginTransaction().replace(R.id.flOpcoes, fragment).addToBackStack(null).commit();
            }
        });
    }

    public void setMudandoStatus(boolean mudandoStatus) {
        this.mudandoStatus = mudandoStatus;
    }

    /**
     * Asks the server to cancel the request. When it was the current ride, it is marked as cancelled
     * by the driver and the main screen asks the server for the active ride again.
     */
    public void iniciarCancelamento(String solicitacaoId) {
        // A second tap while a cancel request is pending is ignored.
        if (mudandoStatus) {
            return;
        }
        mudandoStatus = true;

        CancelarSolicitacaoService service = new CancelarSolicitacaoService(this, (mensagem, resposta) -> {
            // Cleared before the answer is checked, so a failure also unblocks the screen.
            mudandoStatus = false;
            // A null answer or isSuccess false leaves the stored ride and the screen unchanged.
            if (resposta == null || !((DefaultObj) resposta).isSuccess()) {
                return;
            }

            // Set on any successful cancel, even when the cancelled request is not the stored one.
            MainTaxistaActivity.recontextualizacao = true;
            SolicitacaoSetupObj solObj = SolicitacaoSetupObj.carregar(this);
            // The screen closes only when the stored ride itself was cancelled. For any other
            // request ID it stays open.
            if (solicitacaoId.equals(solObj.getSolicitacaoID())) {
                solObj.setCanceladaPeloTaxista(true);
                solObj.salvar(this);
                finish();
            }
        });
        // A progress indicator is shown while the request runs.
        service.setShowProgress(true);
        service.enviar(new CancelarSolicitacaoObj(solicitacaoId, TaxiSetupObj.carregar(this).getTaxistaID()));
    }
}
