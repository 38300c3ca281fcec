/*
 * Shows the driver's referral earnings: the total, the date from which earnings are counted, and a
 * paged list of referred drivers and rewards. onCreate hides the content behind a spinner, builds
 * the recycler and the scroll listener, then requests page 1. Each reply either updates the total
 * and notice and appends its referrals and rewards to the two lists used by the adapter, or shows
 * the error panel. Reaching the bottom of the scroll view asks for the next page, but only after
 * the first reply has arrived, while the last page still returned referrals, and when no request
 * is running.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zentavio.taxi.taximachine.BaseFragmentActivity;
import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.json.IndicacoesObj;
import br.com.zentavio.taxi.taximachine.servico.ProgressoIndicacoesService;
import br.com.zentavio.taxi.taximachine.taxista.adapters.IndicacoesAdapter;
import br.com.zentavio.taxi.taximachine.util.DateUtil;
import br.com.zentavio.taxi.taximachine.util.Dialog;
import br.com.zentavio.taxi.taximachine.util.Util;

import java.util.ArrayList;

public class MinhasIndicacoesActivity extends BaseFragmentActivity {
    private TextView txtValorTotal;
    private TextView txtAviso;
    private View pbLoading;
    private RecyclerView rvIndicacoes;
    private NestedScrollView nestedScrollView;
    private View clMsgErro;
    private View txtSemIndicados;
    private IndicacoesAdapter adapter;
    /**
     * Accumulated across every page loaded; handed to the adapter through setDados in
     * instanciarRecyclerIndicacoes and again when it starts empty.
     */
    private ArrayList<IndicacoesObj.Indicado> listIndicados = new ArrayList<>();
    private ArrayList<IndicacoesObj.Recompensa> listRecompensas = new ArrayList<>();
    private ProgressoIndicacoesService progressoIndicacoesService;

    /**
     * Cleared by the first reply that reaches the callback, success or failure; until then
     * scrolling never asks for another page.
     */
    private boolean primeiraVezCarregando = true;
    /**
     * Page number sent with each request, starting at 1 and incremented just before a
     * scroll-triggered load.
     */
    private int pagina = 1;

    /**
     * True after a page that returned referrals, false after an empty one, which ends the paging.
     */
    private boolean haMaisItensParaCarregar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progresso_indicacoes);

        clMsgErro = findViewById(R.id.clMsgErro);
        txtSemIndicados = findViewById(R.id.txtSemIndicados);
        pbLoading = findViewById(R.id.pbLoading);
        txtValorTotal = findViewById(R.id.txtValorTotal);
        txtAviso = findViewById(R.id.txtAviso);

        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.minhas_indicacoes);

        findViewById(R.id.btnBackHeader).setOnClickListener(v -> finish());

        nestedScrollView = findViewById(R.id.nestedScrollView);

        // The content stays hidden until the callback's exibirLoading(false) on the first reply.
        exibirLoading(true);
        // Must run before carregarListaIndicados, which calls the adapter at once.
        instanciarRecyclerIndicacoes();
        carregarListaIndicados();
    }

    private void exibirLoading(boolean show) {
        if (show) {
            nestedScrollView.setVisibility(View.GONE);
            pbLoading.setVisibility(View.VISIBLE);
        } else {
            nestedScrollView.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
        }
    }

    private void instanciarRecyclerIndicacoes() {
        rvIndicacoes = findViewById(R.id.rvIndicacoes);
        rvIndicacoes.setLayoutManager(new LinearLayoutManager(this));
        adapter = new IndicacoesAdapter(this);
        adapter.setDados(listIndicados, listRecompensas);
        rvIndicacoes.setAdapter(adapter);

        // The recycler lives inside this NestedScrollView, so the end of the list is detected from
        // the outer scroll position.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Chegou ao fim da rolagem: carrega a próxima página
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    // The bottom test above matches when scrollY equals content height minus
                    // viewport height, e.g. 2400 - 1800 = 600 px; this guard then blocks a request
                    // before the first reply, after an empty page, or while one is in flight.
                    if (!primeiraVezCarregando && haMaisItensParaCarregar && !progressoIndicacoesService.isRunning()) {
                        pagina++;
                        carregarListaIndicados();
                    }
                }
            }
        });
    }

    /**
     * Ignored while a request is running; otherwise shows the adapter's loading row and sends a
     * request for the current page. The service and its callback are built once and reused for
     * every page.
     */
    private void carregarListaIndicados() {
        if ((progressoIndicacoesService != null) && (progressoIndicacoesService.isRunning())) {
            return;
        }

        adapter.exibirLoading(true);

        if (progressoIndicacoesService == null) {
            progressoIndicacoesService = new ProgressoIndicacoesService(this, (mensagem, resposta) -> {
                // The reply can arrive after the screen has closed; its views are then left alone.
                if (!isActivityRunning()) {
                    return;
                }

                primeiraVezCarregando = false;
                exibirLoading(false);

                IndicacoesObj indicacoesObj = (IndicacoesObj) resposta;

                if (indicacoesObj != null && indicacoesObj.isSuccess()) {
                    esconderAvisoErro();

                    int positionStart = adapter.getItemCount()-1;

                    IndicacoesObj.Indicacoes indicacoes = indicacoesObj.getResponse();

                    // Total and notice are rewritten from every successful page, so the latest
                    // reply wins.
                    txtValorTotal.setText(Util.formatarMoeda(indicacoes.getGanhoTotal(), configTaxistaObj.getSiglaMoeda()));

                    String dataContabiliza = DateUtil.getDataFormatadaLocalizada(this, indicacoes.getContabilizadoAPartir());

                    txtAviso.setText(Util.getDynamicString(this, R.string.contabilizamos_ganhos_partir, dataContabiliza));

                    // An empty page stops paging and removes the loading row; the empty-state text
                    // appears only when nothing was ever loaded, e.g. page 1 coming back empty.
                    if (Util.ehVazio(indicacoes.getIndicados())) {
                        haMaisItensParaCarregar = false;
                        adapter.setHaMaisIndicacoes(false);
                        adapter.exibirLoading(false);

                        if (Util.ehVazio(listIndicados) && Util.ehVazio(listRecompensas)) {
                            txtSemIndicados.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    } else {
                        haMaisItensParaCarregar = true;
                        txtSemIndicados.setVisibility(View.GONE);

                        // The batch is copied so the same items can be appended to listIndicados
                        // and also passed to the adapter.
                        ArrayList<IndicacoesObj.Indicado> indicadosBuscados = new ArrayList(indicacoes.getIndicados());

                        listIndicados.addAll(indicadosBuscados);

                        // A page without rewards passes an empty list on instead of null.
                        ArrayList<IndicacoesObj.Recompensa> recompensasBuscadas = Util.ehVazio(indicacoes.getRecompensas()) ? new ArrayList<>() : new ArrayList(indicacoes.getRecompensas());
                        if (!Util.ehVazio(indicacoes.getRecompensas())) {
                            listRecompensas.addAll(recompensasBuscadas);
                        }

                        adapter.exibirLoading(false);

                        // When items are already shown the batch is appended with a range insert;
                        // otherwise the adapter gets the full lists and redraws everything.
                        if (adapter.getItemCount() > 0) {
                            adapter.notifyItemRangeInserted(positionStart, indicadosBuscados.size());
                            adapter.addListItem(indicadosBuscados, recompensasBuscadas, adapter.getItemCount());
                        } else {
                            adapter.setDados(listIndicados, listRecompensas);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A failed or null reply hides the list behind the error panel and shows the
                    // server's message only when one came back.
                    exibirAvisoErro();
                    if (!Util.ehVazio(mensagem)) {
                        Dialog.message(this, mensagem);
                    }
                }
                // Reached on failure and after a non-empty page; the empty-page branch returned
                // earlier after hiding the row itself.
                adapter.exibirLoading(false);
            });
        }

        IndicacoesObj indicacoesObj = new IndicacoesObj();
        indicacoesObj.setPagina(pagina);

        // The service's own progress display is off because the screen shows its spinner and the
        // adapter's loading row.
        progressoIndicacoesService.setShowProgress(false);
        progressoIndicacoesService.enviar(indicacoesObj);
    }

    /**
     * The error panel and the scroll container are swapped, so only one of them is visible.
     */
    private void exibirAvisoErro() {
        nestedScrollView.setVisibility(View.GONE);
        clMsgErro.setVisibility(View.VISIBLE);
    }

    private void esconderAvisoErro() {
        nestedScrollView.setVisibility(View.VISIBLE);
        clMsgErro.setVisibility(View.GONE);
    }
}
