/*
 * Asks the driver for a licence expiry date in a bottom sheet, but only when the stored setup has
 * expiry status "N" and driver entry is allowed; otherwise the finish callback runs at once. A
 * date picker fills a text field and enables the update button. The button turns the shown date
 * into an SQL date string and sends it through the registration service. The service reply is
 * posted to the main thread: on success it saves the date and the server's status into the taxi
 * setup, runs the finish callback and closes the sheet, and on failure it shows the error. The
 * callback given to exigirDataVencimento is kept in a field that the reply handler reads.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.json.VencimentoCNHObj;
import br.com.zentavio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.servico.RegistrarVencimentoCNHService;
import br.com.zentavio.taxi.taximachine.servico.core.IBasicCallback;
import br.com.zentavio.taxi.taximachine.util.DateUtil;
import br.com.zentavio.taxi.taximachine.util.Dialog;
import br.com.zentavio.taxi.taximachine.util.Util;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Date;

public class CNHNaoPreenchidaController {

    private BottomSheetDialog bottomSheetDialog;
    private Context ctx;
    private Handler handler;
    private IBasicCallback onFinishedCallback;
    private RegistrarVencimentoCNHService registrarVencimentoCNHService;
    private Button btnAtualizar;
    private TextView txtCnh;
    private View viewFieldCNH;
    /**
     * dataFormatada holds the date in the locale display pattern; dataSQL holds the converted
     * value that was sent, which the success handler later saves, so it reflects the last button
     * press.
     */
    private String dataSQL, dataFormatada;
    private TaxiSetupObj taxiSetupObj;
    private ConfiguracaoTaxistaSetupObj configTaxistaObj;

    /**
     * Both setups are loaded once, here; the main-looper handler lets service replies touch views
     * on the UI thread.
     */
    public CNHNaoPreenchidaController(Context context){
        ctx = context;
        handler = new Handler(Looper.getMainLooper());
        taxiSetupObj = TaxiSetupObj.carregar(ctx);
        configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(ctx);
    }

    /**
     * If a sheet from an earlier call is still showing, none is built and the callback runs at
     * once; the earlier sheet's reply will then call this newly stored callback.
     */
    public void exigirDataVencimento(IBasicCallback onFinishedCallback) {
        setOnFinishedCallback(onFinishedCallback);
        if ("N".equals(taxiSetupObj.getStatusVencimentoCNH()) && taxiSetupObj.isPermitirVencimentoCNHTaxista()) {
            if (bottomSheetDialog == null || !bottomSheetDialog.isShowing()) {
                bottomSheetDialog = new BottomSheetDialog(ctx, R.style.BottomSheetDialog);
                bottomSheetDialog.setContentView(R.layout.cnh_vencida_bottom_sheet);
                btnAtualizar = bottomSheetDialog.findViewById(R.id.btnAtualizar);
                viewFieldCNH = bottomSheetDialog.findViewById(R.id.viewFieldCNH);
                txtCnh = bottomSheetDialog.findViewById(R.id.txtCnh);

                String formatoData = DateUtil.getFormatoDataLocalizada(ctx);
                // The picker opens on the server-provided current date, parsed from yyyy-MM-dd.
                Date dataAtual = Util.getDateFromString(configTaxistaObj.getDataHoje(), "yyyy-MM-dd");
                Date dataVencimentoMinima = DateUtil.getDataCNHVencimentoMinimoPossivel(1);
                Date dataVencimentoMaxima = DateUtil.getDataCNHVencimentoMaximaPossivel(10);

                DatePickerDialog dialog = DateUtil.selectDate(ctx,dataAtual,dataVencimentoMinima,
                        dataVencimentoMaxima,0, dateSelected ->{
                    // A null selection leaves the text and the button unchanged.
                    if(dateSelected != null){
                        dataFormatada = DateFormat.format(formatoData, dateSelected).toString();
                        txtCnh.setText(dataFormatada);
                        btnAtualizar.setEnabled(!Util.ehVazio(dataFormatada));
                    }
                });

                // The service is rebuilt for each new sheet and must exist before the update
                // button can be tapped.
                carregarServico(ctx);

                viewFieldCNH.setOnClickListener(v-> dialog.show());

                btnAtualizar.setOnClickListener(v -> {
                    // Disabled until the reply handler re-enables it, so repeated taps cannot send
                    // again while a request is pending.
                    btnAtualizar.setEnabled(false);
                    VencimentoCNHObj obj = new VencimentoCNHObj();
                    // Parses the displayed text back with the same locale pattern, then converts
                    // it to the SQL form.
                    dataSQL = Util.getSQLDate(Util.getDateFromString(dataFormatada,formatoData));
                    obj.setDataVencimentoCnh(dataSQL);
                    registrarVencimentoCNHService.enviar(obj);
                });

                // Back and outside taps cannot close the sheet; only a successful reply dismisses
                // it.
                bottomSheetDialog.setCancelable(false);
                bottomSheetDialog.setCanceledOnTouchOutside(false);
                bottomSheetDialog.show();
                return;
            }
        }
        onFinishedCallback.callback();
    }

    public boolean isBottomSheetShowing() {
        if(bottomSheetDialog == null){
            return false;
        }
        else{
            bottomSheetDialog.getBehavior();
            // False before the first sheet is built.
            return bottomSheetDialog.isShowing();
        }
    }

    private void setOnFinishedCallback(IBasicCallback onFinishedCallback) {
        this.onFinishedCallback = onFinishedCallback;
    }

    private void carregarServico(Context ctx){

        registrarVencimentoCNHService = new RegistrarVencimentoCNHService(ctx, (erro, resposta) -> handler.post(()->{
            // Replies that arrive after the context stops running are dropped, and the button then
            // stays disabled.
            if(!Util.isRunning(ctx)){
                return;
            }
            // Success needs a non-null reply whose isSuccess is true; the reply is cast to
            // VencimentoCNHObj.
            if(resposta != null && ((VencimentoCNHObj) resposta).isSuccess()){
                VencimentoCNHObj obj = (VencimentoCNHObj) resposta;

                // Saving the server's status means a later exigirDataVencimento call skips the
                // sheet unless that status is still "N".
                taxiSetupObj.setDataVencimentoCNH(dataSQL);
                taxiSetupObj.setStatusVencimentoCNH(obj.getResponse().getStatusVencimentoCnh());
                taxiSetupObj.salvar(ctx);

                Toast.makeText(ctx,ctx.getString(R.string.dados_atualizados),Toast.LENGTH_SHORT).show();
                onFinishedCallback.callback();

                if(bottomSheetDialog != null && bottomSheetDialog.isShowing()){
                    bottomSheetDialog.dismiss();
                }
            }
            else if(!Util.ehVazio(erro)){
                Dialog.message(ctx, erro).create().show();
            }
            // Runs after both success and failure, which allows a retry after an error.
            btnAtualizar.setEnabled(true);
        }));
    }
}
