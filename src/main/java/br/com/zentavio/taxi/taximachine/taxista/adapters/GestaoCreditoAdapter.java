/*
 * Lists credit-management options, one row per MetodoGestaoCredito, each showing its title,
 * description and icon and running its own click action when tapped. The owner builds the entries
 * and passes them in the constructor or through setDados. onBindViewHolder copies each entry's
 * fields into the recycled row's views.
 */
package br.com.zentavio.taxi.taximachine.taxista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.zentavio.taxi.taximachine.R;

import java.util.ArrayList;

public class GestaoCreditoAdapter extends RecyclerView.Adapter<GestaoCreditoAdapter.MetodoHolder> {
    Context ctx;
    LayoutInflater mInflater;
    /**
     * Kept by reference as passed in; a null list shows no rows.
     */
    private ArrayList<MetodoGestaoCredito> dados;

    public GestaoCreditoAdapter(Context ctx, ArrayList<MetodoGestaoCredito> dados) {
        this.ctx = ctx;
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dados = dados;
    }

    /**
     * Only replaces the list; the owner must notify the adapter for the change to appear.
     */
    public void setDados(ArrayList<MetodoGestaoCredito> dados){
        this.dados = dados;
    }

    @Override
    public GestaoCreditoAdapter.MetodoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GestaoCreditoAdapter.MetodoHolder( mInflater.inflate(R.layout.list_metodo_item, parent, false) );
    }
    @Override
    public void onBindViewHolder(GestaoCreditoAdapter.MetodoHolder holder, int position) {
        holder.txtTitulo.setText(dados.get(position).titulo);
        holder.txtDescricao.setText(dados.get(position).descricao);
        // icon_resource_id must name a drawable resource; its default of 0 is not a valid resource
        // id.
        holder.imgIcone.setImageDrawable(ctx.getDrawable(dados.get(position).icon_resource_id));
        // Set on every bind, even when null, so a recycled row never keeps the previous entry's
        // action.
        holder.view.setOnClickListener(dados.get(position).getOnClickListener());
    }

    @Override
    public int getItemCount() {
        return dados == null ? 0: dados.size();
    }

    public static class MetodoHolder extends RecyclerView.ViewHolder{
        TextView txtTitulo, txtDescricao;
        ImageView imgIcone;
        /**
         * The whole row, kept so that the entry's click listener covers the full row.
         */
        View view;

        public MetodoHolder(View itemView) {
            super(itemView);
            view = itemView;
            txtTitulo = itemView.findViewById( R.id.txtTitulo );
            txtDescricao = itemView.findViewById( R.id.txtDescricao );
            imgIcone = itemView.findViewById( R.id.imgIcone );
        }
    }

    /**
     * Plain data for one row: the icon drawable id, the two texts and the action to run on tap,
     * all set by the owner through the setters.
     */
    public static class MetodoGestaoCredito {
        private int icon_resource_id;
        private String titulo, descricao;
        private View.OnClickListener onClickListener;

        public int getIcon_resource_id() {
            return icon_resource_id;
        }

        public void setIcon_resource_id(int icon_resource_id) {
            this.icon_resource_id = icon_resource_id;
        }

        public String getTitulo() {
            return titulo;
        }

        public void setTitulo(String titulo) {
            this.titulo = titulo;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}
