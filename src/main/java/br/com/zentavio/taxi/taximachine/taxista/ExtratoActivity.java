/*
 * The balance loads first. Only when that succeeds is the adapter built and page 1 of the
 * statement requested. pagina holds the last page asked for, and haMaisItens is taken from the
 * last answer. The scroll listener and the period picker both go through carregarExtrato.
 * carregarExtrato reuses one ObterExtratoService and drops calls while that service is running.
 * Bottom sheets for periods and credit methods share exibirLista.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.json.ObterExtratoObj;
import br.com.zentavio.taxi.taximachine.obj.json.SaldoObj;
import br.com.zentavio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.servico.ObterExtratoService;
import br.com.zentavio.taxi.taximachine.servico.ObterSaldoService;
import br.com.zentavio.taxi.taximachine.taxista.adapters.ExtratoAdapter;
import br.com.zentavio.taxi.taximachine.taxista.adapters.GestaoCreditoAdapter;
import br.com.zentavio.taxi.taximachine.taxista.adapters.IntervaloDataAdapter;
import br.com.zentavio.taxi.taximachine.util.PeriodoView;
import br.com.zentavio.taxi.taximachine.util.Util;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

/**
 * Credit balance and statement of a period (extra EXTRATO_ACTIVITY_PERIODO, a FiltroPeriodo sigla).
 * Entries come one page at a time; scrolling to the end asks for the next one until a page is
 * empty.
 */
public class ExtratoActivity extends AppCompatActivity {
    private PeriodoView.FiltroPeriodo periodo;
    private RecyclerView rvExtrato;
    private TextView txtPeriodo;
    private View pbLoading;
    private ExtratoAdapter adapter;
    private ObterExtratoService obterExtratoService;
    /**
     * Updated before the request is sent, so onExtrato reads it as the page number of the answer
     * it receives.
     */
    private int pagina = 1;
    /**
     * Stays false until a non-empty page arrives, so scrolling requests nothing before the first
     * page.
     */
    private boolean haMaisItens = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extrato);

        periodo = PeriodoView.FiltroPeriodo.getBySigla(getIntent().getStringExtra("EXTRATO_ACTIVITY_PERIODO"));
        pbLoading = findViewById(R.id.pbLoading);
        txtPeriodo = findViewById(R.id.txtPeriodo);
        txtPeriodo.setText(periodo.getTexto());
        txtPeriodo.setOnClickListener(v -> exibirPeriodos());

        rvExtrato = findViewById(R.id.rvExtrato);
        rvExtrato.setLayoutManager(new LinearLayoutManager(this));
        rvExtrato.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom. Example: page 2 returned items,
                // so reaching the end asks for page 3; an empty page 3 sets the flag false and
                // paging stops.
                if (haMaisItens && !recyclerView.canScrollVertically(1)) {
                    carregarExtrato(pagina + 1);
                }
            }
        });

        // Created once and reused for every page, so its isRunning state covers all statement
        // requests.
        obterExtratoService = new ObterExtratoService(this, (mensagem, resposta) -> onExtrato((ObterExtratoObj) resposta));
        carregarSaldo();
    }

    private void carregarSaldo() {
        pbLoading.setVisibility(View.VISIBLE);
        new ObterSaldoService(this, (mensagem, resposta) -> {
            SaldoObj saldoObj = (SaldoObj) resposta;
            // On failure the spinner is hidden, no adapter is set and no statement is requested.
            if (saldoObj == null || !saldoObj.isSuccess() || saldoObj.getResponse() == null) {
                pbLoading.setVisibility(View.GONE);
                return;
            }

            SaldoObj.SaldoJson saldo = saldoObj.getResponse();
            TaxiSetupObj taxiObj = TaxiSetupObj.carregar(this);
            // The balance and credit warning are written into the loaded TaxiSetupObj.
            taxiObj.setSaldoCreditos(saldo.getSaldo_creditos());
            taxiObj.setAviso_credito(saldo.getAviso_credito());

            String creditos = Util.formatarMoeda(saldo.getSaldo_creditos(), ConfiguracaoTaxistaSetupObj.carregar(this).getSiglaMoeda());
            adapter = new ExtratoAdapter(this, creditos, saldo.getMetodos_recarga_saque(),
                    () -> Util.showMessage(this, getString(R.string.limite_minimo_explicacao)));
            // A click on the clAdicionar view opens recharge methods; a click on any other view
            // opens withdraw methods.
            adapter.setOnClickListener(v -> exibirMetodos(v.getId() == R.id.clAdicionar));
            rvExtrato.setAdapter(adapter);
            // Requested only here, after the adapter exists, because onExtrato writes into the
            // adapter.
            carregarExtrato(1);
        }).enviar(null);
    }

    private void carregarExtrato(int pagina) {
        // Dropped calls leave pagina unchanged.
        if (obterExtratoService.isRunning()) {
            return;
        }
        this.pagina = pagina;
        pbLoading.setVisibility(View.VISIBLE);

        ObterExtratoObj obj = new ObterExtratoObj();
        obj.setPeriodo(periodo.getSigla());
        obj.setPagina(pagina);
        obterExtratoService.enviar(obj);
    }

    private void onExtrato(ObterExtratoObj extratoObj) {
        // Hidden for both successful and failed answers.
        pbLoading.setVisibility(View.GONE);
        if (extratoObj == null || !extratoObj.isSuccess()) {
            // After a failure, scrolling no longer pages. Only a reload of page 1 after a period
            // change can turn paging back on.
            haMaisItens = false;
            return;
        }

        // A null or empty response counts as zero items.
        ObterExtratoObj.ExtratoItem[] itens = Util.ehVazio(extratoObj.getResponse()) ? new ObterExtratoObj.ExtratoItem[0] : extratoObj.getResponse();
        haMaisItens = itens.length > 0;
        // Page 1 replaces all data. Example: 3 items become an array of 4, with the items at
        // indexes 1 to 3.
        if (pagina == 1) {
            // Slot 0 belongs to the adapter's header row.
            ObterExtratoObj.ExtratoItem[] dados = new ObterExtratoObj.ExtratoItem[itens.length + 1];
            System.arraycopy(itens, 0, dados, 1, itens.length);
            adapter.setDados(dados);
            adapter.notifyDataSetChanged();
        } else if (haMaisItens) {
            // The page is appended after the current last row.
            adapter.addListItem(itens, adapter.getItemCount());
        }
    }

    private void exibirPeriodos() {
        PeriodoView.FiltroPeriodo[] filtros = PeriodoView.FiltroPeriodo.values();
        ArrayList<IntervaloDataAdapter.IntervaloDataSelecao> periodos = new ArrayList<>();
        for (PeriodoView.FiltroPeriodo filtro : filtros) {
            // One row per FiltroPeriodo in values() order, with no dates; the row of the current
            // period is flagged.
            periodos.add(new IntervaloDataAdapter.IntervaloDataSelecao(filtro.getTexto(), null, null, filtro == periodo));
        }

        IntervaloDataAdapter intervaloAdapter = new IntervaloDataAdapter(this, periodos);
        BottomSheetDialog dialog = exibirLista(intervaloAdapter);
        intervaloAdapter.setOnItemClickListener(selecao -> {
            dialog.dismiss();
            // The list was built in values() order, so the list index of the selection is also its
            // enum index.
            PeriodoView.FiltroPeriodo escolhido = filtros[periodos.indexOf(selecao)];
            // Picking the current period, or picking while a page is loading, just closes the
            // sheet without reloading.
            if (escolhido != periodo && !obterExtratoService.isRunning()) {
                periodo = escolhido;
                txtPeriodo.setText(periodo.getTexto());
                carregarExtrato(1);
            }
        });
    }

    /**
     * Recharge or withdraw methods; the header only shows the buttons the server enables.
     */
    private void exibirMetodos(boolean recarga) {
        // The list always holds a single Pix entry. The recarga flag only picks its title and
        // description strings.
        GestaoCreditoAdapter.MetodoGestaoCredito metodo = new GestaoCreditoAdapter.MetodoGestaoCredito();
        metodo.setIcon_resource_id(R.drawable.ic_pix);
        metodo.setTitulo(getString(recarga ? R.string.recarga_pix : R.string.saque_pix));
        metodo.setDescricao(getString(recarga ? R.string.recarga_pix_descricao : R.string.saque_pix_descricao));

        ArrayList<GestaoCreditoAdapter.MetodoGestaoCredito> metodos = new ArrayList<>();
        metodos.add(metodo);
        exibirLista(new GestaoCreditoAdapter(this, metodos));
    }

    /**
     * Wraps the adapter in a new vertical list inside a shown bottom sheet. The dialog is returned
     * so the caller can dismiss it on selection.
     */
    private BottomSheetDialog exibirLista(RecyclerView.Adapter<?> listaAdapter) {
        RecyclerView rvLista = new RecyclerView(this);
        rvLista.setLayoutManager(new LinearLayoutManager(this));
        rvLista.setAdapter(listaAdapter);

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(rvLista);
        dialog.show();
        return dialog;
    }
}
