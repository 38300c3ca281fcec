/*
 * Tests the bottom sheet that asks the driver for the CNH expiry date. The setup serves the
 * fixture with statusVencimentoCNH "N", opens the main screen and waits for the sheet. It then
 * picks a date two years ahead through the date picker, checks that the localised date is shown
 * and that the update button is enabled. One test then presses the button against the working
 * backend, the other against a path the backend does not serve.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.TextView;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.util.DateUtil;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CNHNaoPreenchidaControllerTest extends MainBase {
    private BottomSheetDialog folha;
    private Button btnAtualizar;
    /**
     * The date chosen in the setup; dataEscolhidaVaiAoServidorESalva formats it again to compare
     * with what was sent.
     */
    private final Calendar data = Calendar.getInstance();

    /** The main screen's resume with CNH status "N" (allowed) from the server opens the sheet. */
    @Before
    public void abrirFolha() throws Exception {
        JsonObject d = dadosSemOfertas();
        taxista(d).addProperty("statusVencimentoCNH", "N");
        preparar(d);
        abrir();
        assertTrue(ate(() -> dialogo() instanceof BottomSheetDialog && dialogo().isShowing()));
        folha = (BottomSheetDialog) dialogo();
        btnAtualizar = folha.findViewById(R.id.btnAtualizar);
        // The button stays disabled until a date has been chosen.
        assertFalse(btnAtualizar.isEnabled());

        data.add(Calendar.YEAR, 2);
        // Clicking the field opens a DatePickerDialog, which becomes the current dialog in place
        // of the sheet.
        folha.findViewById(R.id.viewFieldCNH).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialogo();
        picker.updateDate(data.get(Calendar.YEAR), data.get(Calendar.MONTH), data.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(esperar(btnAtualizar::isEnabled));
        assertEquals(DateFormat.format(DateUtil.getFormatoDataLocalizada(ctx), data.getTime()).toString(),
                ((TextView) folha.findViewById(R.id.txtCnh)).getText().toString());
    }

    @Test
    public void dataEscolhidaVaiAoServidorESalva() {
        // The server and local storage both receive the date as yyyy-MM-dd, formatted here with
        // Locale.US so the digits do not depend on the device locale.
        String sql = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(data.getTime());
        btnAtualizar.performClick();
        assertTrue(ate(() -> !folha.isShowing()));
        assertEquals(sql, servidor("taxista", "dataVencimentoCNH"));
        // A successful update changes the stored status from "N" to "V".
        assertEquals("V", TaxiSetupObj.carregar(ctx).getStatusVencimentoCNH());
        assertEquals(sql, TaxiSetupObj.carregar(ctx).getDataVencimentoCNH());
        assertEquals(ctx.getString(R.string.dados_atualizados), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void erroDoServidorMostraDialogoEReabilitaOBotao() {
        // Prefixing the path with "fora/" sends the request to an address the backend does not
        // serve.
        apontarServidor(ctx, backend.getUrl() + "fora/");
        btnAtualizar.performClick();
        // The button is disabled while the request is running and enabled again once it fails.
        assertFalse(btnAtualizar.isEnabled());
        assertTrue(esperar(btnAtualizar::isEnabled));
        assertTrue(mensagem().startsWith("Endereço desconhecido"));
        // Exactly one showing alert carries the error message, so the failure is reported once.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof android.app.AlertDialog
                && x.isShowing() && mensagem().equals(String.valueOf(shadowOf((android.app.AlertDialog) x).getMessage()))).count());
        assertTrue(folha.isShowing());
        // On failure the sheet stays open and the stored status is still "N".
        assertEquals("N", TaxiSetupObj.carregar(ctx).getStatusVencimentoCNH());
    }
}
