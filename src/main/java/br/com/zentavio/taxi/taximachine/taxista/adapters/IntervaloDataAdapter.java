/*
 * Shows a list of date-range choices in a RecyclerView, one row per IntervaloDataSelecao, with
 * checked entries highlighted. onCreateViewHolder inflates list_opcoes_row. onBindViewHolder reads
 * the entry at the position, sets its text and check marks, and hands the entry and the current
 * listener to the holder, which sends a row tap to that listener. The adapter keeps the caller's
 * list reference, so changes to it show only after the caller notifies the adapter.
 */
package br.com.zentavio.taxi.taximachine.taxista.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zentavio.taxi.taximachine.R;

import java.util.ArrayList;

public class IntervaloDataAdapter extends RecyclerView.Adapter<IntervaloDataAdapter.IntervaloDataHolder>
{
    // aqui estamos declarando as variaveis a serem utilizadas
    private LayoutInflater mInflater;
    private Context ctx;
    /**
     * The caller's list, not a copy; each entry's checked flag decides how its row is drawn.
     */
    private ArrayList<IntervaloDataSelecao> listPeriodosIntervalos;

    /**
     * Null until setOnItemClickListener is called; a tap on a row bound while it is null does
     * nothing.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener
    {
        /**
         * Receives the entry object held in the list for the tapped row, so the receiver can
         * change its checked flag in place.
         */
        void onItemClick(IntervaloDataSelecao dataSelecao);
    }

    public IntervaloDataAdapter(Context ctx, ArrayList<IntervaloDataSelecao> listPeriodosIntervalos)
    {
        this.ctx = ctx;
        this.listPeriodosIntervalos = listPeriodosIntervalos;
        // The inflater is fetched from ctx once and reused for every row.
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public IntervaloDataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = mInflater.inflate(R.layout.list_opcoes_row, parent, false);
        return new IntervaloDataHolder(view);
    }

    public IntervaloDataSelecao getItem(int position)
    {
        // Indexes the list directly, so a position outside it throws IndexOutOfBoundsException.
        return listPeriodosIntervalos.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull IntervaloDataHolder holder, int position)
    {
        final IntervaloDataSelecao intervaloDataSelecao = getItem(position);

        // aqui populamos os dados do intervalo
        holder.txtPeriodoIntervalo.setText(intervaloDataSelecao.getTexto());

        // Both branches set the check views and the text colour, so a recycled row never keeps the
        // look of the entry it showed before.
        if (intervaloDataSelecao.isChecked())
        {
            holder.imgCheck.setVisibility(View.VISIBLE);
            holder.viewCheck.setVisibility(View.VISIBLE);
            holder.txtPeriodoIntervalo.setTextColor(ContextCompat.getColor(ctx, R.color.primary6));
        }
        else
        {
            holder.imgCheck.setVisibility(View.GONE);
            holder.viewCheck.setVisibility(View.GONE);

            // The mask isolates the night bits of uiMode from the other mode bits; unchecked text
            // uses neutral0 when they read as night and neutral8 otherwise.
            if ((ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
            {
                holder.txtPeriodoIntervalo.setTextColor(ContextCompat.getColor(ctx, R.color.neutral0));
            }
            else
            {
                holder.txtPeriodoIntervalo.setTextColor(ContextCompat.getColor(ctx, R.color.neutral8));
            }
        }

        // The listener is captured at bind time, so rows bound before setOnItemClickListener keep
        // the earlier one until they are bound again.
        holder.bind(intervaloDataSelecao, listener);
    }

    @Override
    public int getItemCount()
    {
        // A null list shows as empty rather than failing.
        if (listPeriodosIntervalos == null)
            return 0;

        return listPeriodosIntervalos.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener  = listener;
    }

    /**
     * Caches the row's child views, looked up once for each inflated row.
     */
    public static class IntervaloDataHolder extends RecyclerView.ViewHolder
    {
        // aqui estamos declarando os objetos do nosso layout a serem utilizados
        private ConstraintLayout clRow;
        private TextView txtPeriodoIntervalo;
        private ImageView imgCheck;
        private View viewCheck;

        public IntervaloDataHolder(@NonNull View itemView)
        {
            super(itemView);

            clRow = itemView.findViewById(R.id.clRow);

            txtPeriodoIntervalo = itemView.findViewById(R.id.txtOpcao);
            imgCheck = itemView.findViewById(R.id.imgCheck);
            viewCheck = itemView.findViewById(R.id.viewCheck);
        }

        public void bind(final IntervaloDataSelecao intervaloDataSelecao, final OnItemClickListener listener)
        {
            // Replaces any earlier click listener on the row at each bind, so a recycled row
            // reports its current entry.
            itemView.setOnClickListener(view ->
            {
                if (listener != null)
                    listener.onItemClick(intervaloDataSelecao);
            });
        }
    }

    /**
     * Holds one choice: the text shown, start and end dates kept as strings in whatever format the
     * caller supplies, and the checked flag the adapter reads.
     */
    public static class IntervaloDataSelecao
    {
        private String texto;

        private String dataInicial;

        private String dataFinal;

        private boolean checked;

        public IntervaloDataSelecao()
        {
            super();
        }

        public IntervaloDataSelecao(String texto, String dataInicial, String dataFinal, boolean checked)
        {
            this.texto = texto;
            this.dataInicial = dataInicial;
            this.dataFinal = dataFinal;
            this.checked = checked;
        }

        public String getTexto()
        {
            return texto;
        }

        public void setTexto(String texto)
        {
            this.texto = texto;
        }

        public String getDataInicial()
        {
            return dataInicial;
        }

        public void setDataInicial(String dataInicial)
        {
            this.dataInicial = dataInicial;
        }

        public String getDataFinal()
        {
            return dataFinal;
        }

        public void setDataFinal(String dataFinal)
        {
            this.dataFinal = dataFinal;
        }

        public boolean isChecked()
        {
            return checked;
        }

        public void setChecked(boolean checked)
        {
            this.checked = checked;
        }

        public String getIntervalo()
        {
            // Joins the two dates with " - ", e.g. start A and end B give "A - B"; a null date
            // appears as the text null.
            return this.dataInicial + " - " + this.dataFinal;
        }
    }
}
