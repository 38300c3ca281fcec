/*
 * A position maps to a reward first, then to a driver after subtracting the reward count. One
 * index past both lists is the loading row. setDados and setHaMaisIndicacoes do not refresh the
 * list. addListItem and exibirLoading do refresh it, each by notifying the whole data set.
 */
package br.com.zentavio.taxi.taximachine.taxista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.json.IndicacoesObj;
import br.com.zentavio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zentavio.taxi.taximachine.util.DateUtil;
import br.com.zentavio.taxi.taximachine.util.Util;

import java.util.ArrayList;

/**
 * Rewards first, then referred drivers, then a loading row while another page is awaited. The
 * adapter keeps its own copies of the lists: setDados replaces them, addListItem appends a page.
 */
public class IndicacoesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of both reward and referred-driver rows.
     */
    private static final int TIPO_ITEM = 0;
    /**
     * View type of the single trailing progress row.
     */
    private static final int TIPO_LOADING = 1;

    private final Context ctx;
    /**
     * The currency code is read once in the constructor, and every reward value is formatted with
     * it.
     */
    private final String moeda;
    private ArrayList<IndicacoesObj.Indicado> indicados = new ArrayList<>();
    private ArrayList<IndicacoesObj.Recompensa> recompensas = new ArrayList<>();
    /**
     * Starts true, so the loading row can appear before the first page arrives.
     */
    private boolean haMaisIndicacoes = true;
    private boolean loading;

    public IndicacoesAdapter(Context ctx) {
        this.ctx = ctx;
        this.moeda = ConfiguracaoTaxistaSetupObj.carregar(ctx).getSiglaMoeda();
    }

    /**
     * Does not notify; the caller must refresh the list afterwards.
     */
    public void setDados(ArrayList<IndicacoesObj.Indicado> indicados, ArrayList<IndicacoesObj.Recompensa> recompensas) {
        this.indicados = new ArrayList<>(indicados);
        this.recompensas = new ArrayList<>(recompensas);
    }

    /**
     * New rewards join the reward section, so they appear above all drivers, not at the end of the
     * list.
     */
    public void addListItem(ArrayList<IndicacoesObj.Indicado> indicados, ArrayList<IndicacoesObj.Recompensa> recompensas, int position) {
        this.indicados.addAll(indicados);
        this.recompensas.addAll(recompensas);
        notifyDataSetChanged();
    }

    /**
     * Does not hide a loading row that is already showing; exibirLoading must be called again for
     * that.
     */
    public void setHaMaisIndicacoes(boolean haMaisIndicacoes) {
        this.haMaisIndicacoes = haMaisIndicacoes;
    }

    /**
     * The loading row only shows while more pages may come.
     */
    public void exibirLoading(boolean exibir) {
        // Example: exibir true with haMaisIndicacoes false gives false, so the row is hidden.
        boolean novo = exibir && haMaisIndicacoes;
        // The list is notified only when visibility actually changes.
        if (novo != loading) {
            loading = novo;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Example: 2 rewards, 3 drivers and loading on give 6 rows.
        return recompensas.size() + indicados.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // That index exists only while loading is true. With 2 rewards and 3 drivers it is
        // position 5.
        return position == recompensas.size() + indicados.size() ? TIPO_LOADING : TIPO_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TIPO_LOADING) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps a plain ProgressBar.
            return new RecyclerView.ViewHolder(new ProgressBar(ctx)) {
            };
        }
        return new IndicacaoHolder(LayoutInflater.from(ctx).inflate(R.layout.list_indicacao_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind.
        if (!(holder instanceof IndicacaoHolder)) {
            return;
        }
        IndicacaoHolder item = (IndicacaoHolder) holder;
        // With 2 rewards, positions 0 and 1 are rewards, and positions 2 to 4 map to drivers 0 to
        // 2.
        if (position < recompensas.size()) {
            IndicacoesObj.Recompensa recompensa = recompensas.get(position);
            item.txtTitulo.setText(recompensa.getDescricao());
            item.txtDescricao.setText(Util.formatarMoeda(recompensa.getValor(), moeda));
        } else {
            IndicacoesObj.Indicado indicado = indicados.get(position - recompensas.size());
            item.txtTitulo.setText(indicado.getNome());
            item.txtDescricao.setText(DateUtil.getDataFormatadaLocalizada(ctx, indicado.getDataCadastro()));
        }
    }

    static class IndicacaoHolder extends RecyclerView.ViewHolder {
        private final TextView txtTitulo;
        private final TextView txtDescricao;

        IndicacaoHolder(View itemView) {
            super(itemView);
            txtTitulo = itemView.findViewById(R.id.txtTitulo);
            txtDescricao = itemView.findViewById(R.id.txtDescricao);
        }
    }
}
