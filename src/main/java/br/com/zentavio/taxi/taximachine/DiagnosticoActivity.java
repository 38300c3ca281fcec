/*
 * Gates a device diagnostic behind a four-character access code, runs it through
 * DiagnosticoManager, then renders the resulting DiagnosticoObj. The four code inputs share one
 * TextWatcher and one key listener. Together they keep each input to a single uppercase letter or
 * digit, move focus forward and back, and enable the advance button only when the joined code
 * equals DiagnosticoManager.obterSenha. Starting a run swaps the panels to loading and registers a
 * completion callback that posts preencherDiagnostico through the inherited handler. The last
 * result lives in diagnosticoObj and survives recreation through both the retained
 * non-configuration instance and the saved-state bundle.
 */
package br.com.zentavio.taxi.taximachine;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import br.com.zentavio.taxi.taximachine.obj.entities.diagnostico.DiagnosticoObj;
import br.com.zentavio.taxi.taximachine.obj.entities.diagnostico.TesteConexaoObj;
import br.com.zentavio.taxi.taximachine.obj.entities.diagnostico.TestePushObj;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusTaxiEnum;
import br.com.zentavio.taxi.taximachine.obj.shared.DiagnosticoManager;
import br.com.zentavio.taxi.taximachine.util.CrashUtil;
import br.com.zentavio.taxi.taximachine.util.ManagerUtil;
import br.com.zentavio.taxi.taximachine.util.Util;
import br.com.zentavio.taxi.taximachine.util.sound.SoundManager;

public class DiagnosticoActivity extends BaseFragmentActivity {
    /**
     * Bundle key used to write the finished result in onSaveInstanceState and to read it back in
     * onRestoreInstanceState.
     */
    private static final String INTENT_DIAGNOSTICO = "diagnosticoObj";
    /**
     * Sizes camposOtp and edtsOtp; validarQtdDigitosOtp needs the joined code to reach exactly
     * this length before the code is checked.
     */
    private static final int QTD_INPUTS_OTP = 4;
    /**
     * Parallel to DiagnosticoManager.getUrlsTestesConexao and to txtTesteComunicacao1..7. Index i
     * there pairs with label i here and with view i+1, so all three must keep the same order and
     * length, seven entries each.
     */
    private static final String[] APRESENTACAO_URLS_TESTES_CONEXAO = {"google.com", "uol.com", "nytimes.com", "Sistema", "Externo", "Interno (1)", "Interno (2)"};

    private Button btnAvancar, btnNovoDiagnostico;
    private ConstraintLayout clLoading, clOtp, clSenha, clDiagnostico;
    private ConstraintLayout[] camposOtp;
    private EditText[] edtsOtp;
    private ScrollView scrollView;
    private TextView txtFalhaOtp;
    private View viewShadow;
    /**
     * Last rendered result. iniciarDiagnostico sets it to null while a run is pending, so a save
     * during a run stores nothing and a retained instance is null.
     */
    private DiagnosticoObj diagnosticoObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_diagnostico);
        // Bottom padding takes the larger of the navigation-bar and keyboard insets, so the code
        // inputs stay above the soft keyboard; e.g. bar 48 px and keyboard 800 px give 800 px. The
        // insets are returned unconsumed so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, Math.max(systemBars.bottom, imeInsets.bottom));
            return insets;
        });

        clSenha = findViewById(R.id.clSenha);
        clOtp = findViewById(R.id.clOtp);
        clLoading = findViewById(R.id.clLoading);
        clDiagnostico = findViewById(R.id.clDiagnostico);

        btnAvancar = findViewById(R.id.btnAvancar);
        // Both buttons start a fresh run; the new-diagnostic button reruns from the result panel
        // without asking for the code again.
        btnAvancar.setOnClickListener(v -> iniciarDiagnostico());
        btnAvancar.setOnTouchListener(SoundManager.touchListenerSoundButton);

        btnNovoDiagnostico = findViewById(R.id.btnNovoDiagnostico);
        btnNovoDiagnostico.setOnClickListener(v -> iniciarDiagnostico());
        btnNovoDiagnostico.setOnTouchListener(SoundManager.touchListenerSoundButton);

        // Backspace on inputs after the first: an empty input moves focus to the previous input
        // inside clOtp and replays the delete there; a filled input clears itself. The listener
        // always returns false, so the EditText's own key handling still runs afterwards.
        View.OnKeyListener onDigitoApagado = (view, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN && view instanceof EditText) {
                EditText eventEditText = (EditText) view;
                if (!eventEditText.equals(edtsOtp[0])) {
                    // getCurrentFocus is used below, so a destroyed activity is logged and the key
                    // is left unhandled.
                    if (isDestroyed()) {
                        CrashUtil.logException(new Exception("Activity nula ao obter input focado"));
                        return false;
                    } else {
                        if (Util.ehVazio(eventEditText.getText().toString())) {
                            View viewAnterior = FocusFinder.getInstance().findNextFocus(clOtp, getCurrentFocus(), View.FOCUS_BACKWARD);
                            if (viewAnterior instanceof EditText) {
                                EditText editTextAnterior = (EditText) viewAnterior;
                                if (editTextAnterior.isFocusable()) {
                                    editTextAnterior.requestFocus();
                                    editTextAnterior.setSelected(true);
                                    editTextAnterior.setSelection(editTextAnterior.getText().length());
                                    // Replaying the delete on the previous input removes its
                                    // character too, so one backspace in an empty input both steps
                                    // back and erases the previous digit.
                                    editTextAnterior.onKeyDown(keyCode, keyEvent);
                                }
                            }
                        } else {
                            eventEditText.setText("");
                        }
                    }
                }
            }
            return false;
        };

        findViewById(R.id.btnBackHeader).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.diagnostico_item_title);

        txtFalhaOtp = findViewById(R.id.txtFalhaOtp);
        // camposOtp holds the bordered containers whose background shows the error state, and
        // edtsOtp holds the EditText inside each one; index i in both arrays is the same digit.
        camposOtp = new ConstraintLayout[QTD_INPUTS_OTP];
        camposOtp[0] = findViewById(R.id.edtDigit1);
        camposOtp[1] = findViewById(R.id.edtDigit2);
        camposOtp[2] = findViewById(R.id.edtDigit3);
        camposOtp[3] = findViewById(R.id.edtDigit4);

        edtsOtp = new EditText[QTD_INPUTS_OTP];
        for (int i = 0; i < QTD_INPUTS_OTP; i++) {
            edtsOtp[i] = camposOtp[i].findViewById(R.id.edtDigito);
            edtsOtp[i].addTextChangedListener(textWatcherOtp);
            edtsOtp[i].setOnKeyListener(onDigitoApagado);
            // Plain text input, because the watcher accepts letters as well as digits.
            edtsOtp[i].setInputType(InputType.TYPE_CLASS_TEXT);
        }

        scrollView = findViewById(R.id.scrollSenha);
        viewShadow = findViewById(R.id.viewShadow);
        // View.setOnScrollChangeListener exists only from API 23; on older devices only layout
        // changes refresh the shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Posted, so configurarSombraScroll runs after this callback returns rather
                    // than inside it.
                    v.post(() -> DiagnosticoActivity.this.configurarSombraScroll());
                }
            });
        }
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.post(() -> DiagnosticoActivity.this.configurarSombraScroll());
            }
        });

        // Request code 1001. onCreate continues without waiting for the user's answer.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
        }

        // A run started by an earlier instance of this screen (e.g. before a rotation) now reports
        // here.
        if (DiagnosticoManager.isRunning()) {
            // Restores the loading state and routes the pending run's result into this new
            // instance.
            clSenha.setVisibility(View.GONE);
            clLoading.setVisibility(View.VISIBLE);
            DiagnosticoManager.setOnCompleteCallback(obj -> handler.post(() -> preencherDiagnostico(obj)));
        }
    }

    /**
     * One watcher serves all four inputs. valorAntigo holds the text of whichever input is being
     * edited, captured just before each change.
     */
    TextWatcher textWatcherOtp = new TextWatcher() {
        private String valorAntigo = "";

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            valorAntigo = s.toString();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(final Editable editable) {
            // Drops anything but ASCII letters and digits and uppercases the rest, e.g. "a-"
            // becomes "A".
            String newValorStr = editable.toString().replaceAll("[^a-zA-Z0-9]", "").toUpperCase();
            // Cada campo guarda um único caractere: mantém o novo ou, se repetido, o primeiro
            if (newValorStr.length() > 1) {
                // Examples: an input holds "7" and the user types "3", giving "73". The last char
                // "3" differs from the old "7", so "3" is kept. If "3" is inserted before the "7",
                // giving "37", the last char equals the old value, so the first char "3" is kept.
                String ultimoCaractere = newValorStr.substring(newValorStr.length() - 1);
                if (ultimoCaractere.equals(valorAntigo)) {
                    newValorStr = newValorStr.substring(0, 1);
                } else {
                    newValorStr = ultimoCaractere;
                }
                // The replace re-enters this watcher with the one-character text, and that nested
                // pass does the validation and focus move. Returning here keeps the outer pass
                // from repeating them.
                editable.replace(0, editable.length(), newValorStr);
                return;
            }
            // Replaces only when normalizing changed the text; replacing unconditionally would
            // re-enter the watcher without end.
            if (!editable.toString().equals(newValorStr)) {
                editable.replace(0, editable.length(), newValorStr);
            }
            // An incomplete code clears any error borders and message and disables the button;
            // only a full code is compared with the expected one.
            if (!validarQtdDigitosOtp()) {
                txtFalhaOtp.setVisibility(View.GONE);
                btnAvancar.setEnabled(false);
                for (ConstraintLayout l : camposOtp) {
                    l.setBackground(ContextCompat.getDrawable(DiagnosticoActivity.this, R.drawable.bg_input_stroke_1dp_normal));
                }
            } else {
                validarSenha();
            }
            // Advances only after this edit leaves one character and the last input is not
            // focused. It also needs the focused input to be non-empty, which stops a second
            // advance when an outer pass runs after the nested one.
            if (newValorStr.length() == 1 && !edtsOtp[QTD_INPUTS_OTP - 1].hasFocus()) {
                View proximaView = FocusFinder.getInstance().findNextFocus(clOtp, getCurrentFocus(), View.FOCUS_FORWARD);
                if (proximaView instanceof EditText) {
                    EditText nextEditText = (EditText) proximaView;
                    if (getCurrentFocus() instanceof EditText) {
                        EditText editTextAtual = (EditText) getCurrentFocus();
                        if (nextEditText.isFocusable() && !Util.ehVazio(editTextAtual.getText().toString())) {
                            nextEditText.requestFocus();
                            nextEditText.setSelected(true);
                            nextEditText.setSelection(nextEditText.getText().length());
                        }
                    }
                }
            }
        }
    };

    private boolean validarQtdDigitosOtp() {
        // Empty inputs add nothing to the joined string, and the watcher caps each input at one
        // character, so this is true only when all four inputs are filled.
        return concatenarDigitosOtp().length() == DiagnosticoActivity.QTD_INPUTS_OTP;
    }

    /**
     * Skips empty inputs, so "A", "", "C", "D" joins to "ACD" with length 3.
     */
    private String concatenarDigitosOtp() {
        StringBuilder senha = new StringBuilder();
        for (EditText edtCampo : edtsOtp) {
            if (!edtCampo.getText().toString().isEmpty()) {
                senha.append(edtCampo.getText().toString());
            }
        }
        return senha.toString();
    }

    /**
     * Exact, case-sensitive comparison of the uppercased input with DiagnosticoManager.obterSenha.
     * A mismatch disables the button, shows txtFalhaOtp and sets the error border on every input.
     */
    private void validarSenha() {
        final String senhaDiagnostico = DiagnosticoManager.obterSenha(this);
        final String senhaDigitada = concatenarDigitosOtp();
        final boolean senhaCorreta = senhaDigitada.equals(senhaDiagnostico);

        btnAvancar.setEnabled(senhaCorreta);
        txtFalhaOtp.setVisibility(senhaCorreta ? View.GONE : View.VISIBLE);
        for (ConstraintLayout l : camposOtp) {
            l.setBackground(ContextCompat.getDrawable(this, senhaCorreta ? R.drawable.bg_input_stroke_1dp_normal : R.drawable.bg_input_stroke_1dp_error));
        }
    }

    /**
     * Hides the keyboard and both the code and result panels so only loading shows. diagnosticoObj
     * is cleared before the new run, so the previous result is not saved or retained meanwhile.
     */
    private void iniciarDiagnostico() {
        ManagerUtil.hideSoftKeyboard(this);
        clSenha.setVisibility(View.GONE);
        clDiagnostico.setVisibility(View.GONE);
        clLoading.setVisibility(View.VISIBLE);

        diagnosticoObj = null;
        DiagnosticoManager.realizarDiagnostico(this);
        DiagnosticoManager.setOnCompleteCallback(obj -> handler.post(() -> preencherDiagnostico(obj)));
    }

    /**
     * Stores obj first so it survives recreation, then fills every result line. The loading panel
     * is swapped for the result panel only at the end. getNetworkData, getTestePush and
     * getDadosGps are dereferenced directly, so obj must carry all three.
     */
    private void preencherDiagnostico(DiagnosticoObj obj) {
        diagnosticoObj = obj;
        ((TextView) findViewById(R.id.txtDataHora)).setText(getString(R.string.diagnostico_data_hora, obj.getDataHoraInicioFormatada(this)));

        TextView txtModeloDispositivo = findViewById(R.id.txtModeloDispositivo);
        TextView txtVersaoAndroid = findViewById(R.id.txtVersaoAndroid);
        TextView txtVersaoApp = findViewById(R.id.txtVersaoApp);
        TextView txtOperadora = findViewById(R.id.txtOperadora);
        TextView txtTipoRede = findViewById(R.id.txtTipoRede);
        TextView txtIntensidadeRede = findViewById(R.id.txtIntensidadeRede);
        TextView txtTipoConexao = findViewById(R.id.txtTipoConexao);

        txtModeloDispositivo.setText(getString(R.string.diagnostico_modelo_dispositivo, obj.getModelo()));
        txtVersaoAndroid.setText(getString(R.string.diagnostico_versao_android, obj.getVersaoSO()));
        txtVersaoApp.setText(getString(R.string.diagnostico_versao_app, obj.getVersaoApp()));
        // An empty operator name is shown as the "unknown" string.
        txtOperadora.setText(getString(R.string.diagnostico_operadora, Util.ehVazio(obj.getOperadora()) ? getString(R.string.diagnostico_desconhecido) : obj.getOperadora()));

        final String tipoConexao = obj.getNetworkData().getTipoConexao();
        // Only the exact values "Wifi" and "Móvel" map to localized labels; any other connection
        // kind shows "unknown".
        txtTipoRede.setText(getString(R.string.diagnostico_tipo_rede, "Wifi".equals(tipoConexao) ? getString(R.string.diagnostico_tipo_conexao_wifi) : "M\u00f3vel".equals(tipoConexao) ? getString(R.string.diagnostico_tipo_conexao_movel) : getString(R.string.diagnostico_desconhecido)));
        txtIntensidadeRede.setText(getString(R.string.diagnostico_intensidade_rede, obj.getNetworkData().getIntensidade()));

        final String codigoConexao = obj.getNetworkData().getCodigoConexao();
        // With no connection code the line is hidden rather than shown blank.
        if (Util.ehVazio(codigoConexao)) {
            txtTipoConexao.setVisibility(View.GONE);
        } else {
            txtTipoConexao.setText(getString(R.string.diagnostico_tipo_conexao, codigoConexao));
            txtTipoConexao.setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.txtEstadoConexao)).setText(getString(R.string.diagnostico_estado_conexao, getString(StatusTaxiEnum.LIVRE.getData().equals(obj.getStatusTaxista()) ? R.string.sim : R.string.nao)));

        TextView txtTesteComunicacao1 = findViewById(R.id.txtTesteComunicacao1);
        TextView txtTesteComunicacao2 = findViewById(R.id.txtTesteComunicacao2);
        TextView txtTesteComunicacao3 = findViewById(R.id.txtTesteComunicacao3);
        TextView txtTesteComunicacao4 = findViewById(R.id.txtTesteComunicacao4);
        TextView txtTesteComunicacao5 = findViewById(R.id.txtTesteComunicacao5);
        TextView txtTesteComunicacao6 = findViewById(R.id.txtTesteComunicacao6);
        TextView txtTesteComunicacao7 = findViewById(R.id.txtTesteComunicacao7);
        TesteConexaoObj[] testesConexao = obj.getTestesConexao();
        // Must follow APRESENTACAO_URLS_TESTES_CONEXAO and DiagnosticoManager.getUrlsTestesConexao
        // index for index.
        TextView[] labelsConexao = {txtTesteComunicacao1, txtTesteComunicacao2, txtTesteComunicacao3, txtTesteComunicacao4, txtTesteComunicacao5, txtTesteComunicacao6, txtTesteComunicacao7};
        final String[] urlsTestesConexao = DiagnosticoManager.getUrlsTestesConexao(this);
        // Each expected URL is matched by exact string against the results, so results may arrive
        // in any order. A URL with no result hides its label. The loop runs over the URL array, so
        // that array must not exceed the seven labels.
        for (int i = 0; i < urlsTestesConexao.length; i++) {
            String urlEsperada = urlsTestesConexao[i];
            TesteConexaoObj testeObj = null;
            for (TesteConexaoObj testeConexao : testesConexao) {
                if (testeConexao.getUrl().equals(urlEsperada)) {
                    testeObj = testeConexao;
                    break;
                }
            }
            if (testeObj == null) {
                labelsConexao[i].setVisibility(View.GONE);
            } else {
                String apresentacaoUrl = DiagnosticoActivity.APRESENTACAO_URLS_TESTES_CONEXAO[i];
                String status = testeObj.isSucesso() ? getString(R.string.diagnostico_status_sucesso) : getString(R.string.diagnostico_status_falha);
                // Response time goes through Util.formatarTempoMs before it is put into the
                // localized line.
                String tempoResposta = Util.formatarTempoMs(testeObj.getTempoRespostaMs());
                labelsConexao[i].setText(getString(R.string.diagnostico_teste_comunicacao, apresentacaoUrl, status, tempoResposta));
                labelsConexao[i].setVisibility(View.VISIBLE);
            }
        }

        TextView txtStatusWebsocket = findViewById(R.id.txtStatusWebsocket);
        final String statusWebsocket = obj.getStatusWebsocket();
        // Maps the three DiagnosticoManager websocket constants to localized words; any other
        // value, including null, shows "unknown".
        txtStatusWebsocket.setText(getString(R.string.diagnostico_status_websocket, DiagnosticoManager.WEBSOCKET_STATUS_CONECTADO.equals(statusWebsocket) ? getString(R.string.diagnostico_status_conectado) : DiagnosticoManager.WEBSOCKET_STATUS_DESCONECTADO.equals(statusWebsocket) ? getString(R.string.diagnostico_status_desconectado) : DiagnosticoManager.WEBSOCKET_STATUS_CONECTANDO.equals(statusWebsocket) ? getString(R.string.diagnostico_status_conectando) : getString(R.string.diagnostico_desconhecido)));

        TextView txtStatusMensageria = findViewById(R.id.txtStatusMensageria);
        TestePushObj testePush = obj.getTestePush();
        // The push test line shows success or failure followed by its formatted response time.
        txtStatusMensageria.setText(getString(R.string.diagnostico_status_mensageria, testePush.isSucesso() ? getString(R.string.diagnostico_status_sucesso) : getString(R.string.diagnostico_status_falha), Util.formatarTempoMs(testePush.getTempoRespostaMs())));

        ((TextView) findViewById(R.id.txtAcuraciaGps)).setText(getString(R.string.diagnostico_acuracidade_gps, obj.getDadosGps().getAcuracia()));

        // Panels are swapped last, so loading stays on screen until every text has been set.
        clLoading.setVisibility(View.GONE);
        clSenha.setVisibility(View.GONE);
        clDiagnostico.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the bottom shadow only while more content lies below. It is hidden when the content
     * fits (range ≤ 0) or when scrollY is within margem_scroll_maximo of the end. E.g. child 1500
     * px and view 1000 px give a range of 500; with a 20 px margin the shadow hides from scrollY
     * 480.
     */
    private void configurarSombraScroll() {
        int tamanhoTotalScroll = (scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
        int posicaoAtual = scrollView.getScrollY();
        if (tamanhoTotalScroll <= 0 || posicaoAtual >= (tamanhoTotalScroll - getResources().getDimension(R.dimen.margem_scroll_maximo))) {
            viewShadow.setVisibility(View.GONE);
        } else {
            viewShadow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a finished result is written; a pending run leaves the bundle without the key.
        if (diagnosticoObj != null) {
            outState.putSerializable(DiagnosticoActivity.INTENT_DIAGNOSTICO, diagnosticoObj);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The retained object from a configuration change is preferred. The bundle copy covers
        // recreation where no retained instance exists, such as after the process was killed.
        diagnosticoObj = (DiagnosticoObj) getLastCustomNonConfigurationInstance();
        if (diagnosticoObj == null) {
            diagnosticoObj = (DiagnosticoObj) savedInstanceState.getSerializable(DiagnosticoActivity.INTENT_DIAGNOSTICO);
        }
        if (diagnosticoObj != null) {
            // Re-renders the result panel directly, skipping the code step.
            preencherDiagnostico(diagnosticoObj);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return diagnosticoObj;
    }
}
