/*
 * Shows a list of challenges as cards in a RecyclerView: each row gets the name, description,
 * status label, period and a step progress bar of requests done against the goal. onBindViewHolder
 * picks the card background, bar status and label colors from the challenge's state flags, checked
 * in a fixed order, and the two configurar helpers apply those choices to the holder. Because rows
 * are recycled, every branch resets the parts an earlier binding may have changed, and the click
 * listener is set or cleared on each bind. Taps pass the challenge id to the callback given at
 * construction.
 */
package br.com.zentavio.taxi.taximachine.taxista.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.customviews.StepProgressBar;
import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusDesafioEnum;
import br.com.zentavio.taxi.taximachine.obj.telas.DesafioObj;
import br.com.zentavio.taxi.taximachine.servico.core.ISimpleCallback;

import java.util.ArrayList;

public class DesafioAdapter extends RecyclerView.Adapter<DesafioAdapter.DesafioHolder> {
    private Context ctx;
    /**
     * Kept by reference as passed in; getDesafiosList hands back this same list, so changes made
     * through it appear only after the owner notifies the adapter.
     */
    private ArrayList<DesafioObj> desafiosList;
    private LayoutInflater layoutInflater;
    /**
     * May be null, in which case no row reacts to taps.
     */
    private ISimpleCallback<Integer> onItemSelecionado;

    public DesafioAdapter(Context ctx, ArrayList<DesafioObj> desafiosList, ISimpleCallback<Integer> onItemSelecionado) {
        this.ctx = ctx;
        this.desafiosList = desafiosList;
        this.layoutInflater = (LayoutInflater) ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.onItemSelecionado = onItemSelecionado;
    }

    public ArrayList<DesafioObj> getDesafiosList() {
        return desafiosList;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty one rather than failing.
        return desafiosList == null ? 0 : desafiosList.size();
    }

    @NonNull
    @Override
    public DesafioHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DesafioHolder(layoutInflater.inflate(R.layout.desafio_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DesafioHolder holder, int position) {
        DesafioObj obj = desafiosList.get(position);

        holder.txtNome.setText(obj.getNome());
        holder.txtHeader.setText(obj.getDescricao());
        // A label id of 0 means no label for this status, and the status text is cleared.
        if (!(StatusDesafioEnum.getLabelForStatus(obj) == 0)) holder.txtStatus.setText(StatusDesafioEnum.getLabelForStatus(obj));
        else holder.txtStatus.setText("");
        holder.txtPeriodo.setText(obj.getPeriodo(ctx));

        // With a goal of 10 and 4 requests done, the bar shows 4 of 10 steps.
        holder.stepProgressBar.setMax(obj.getQtdSolicitacoesObjetivo());
        holder.stepProgressBar.setProgress(obj.getQtdSolicitacoesRealizadas());

        // The flags are tested in order and only the first true one applies. An active challenge
        // is styled as active whatever the other flags say, and a challenge that is both awaiting
        // reward and finished gets the awaiting style.
        if(obj.isAtivo()){
            holder.itemView.setBackground(ContextCompat.getDrawable(ctx, R.drawable.background_squared_rounded_primary));
            configurarProgressBar(holder, StepProgressBar.PROGRESSO_ATIVO, null);
            configurarTagStatus(holder, R.color.primary6, R.color.white);
        }
        else {
            holder.itemView.setBackground(ContextCompat.getDrawable(ctx, R.drawable.background_squared_rounded));

            if(obj.isAguardandoRecompensa()){
                configurarTagStatus(holder, R.color.warning6, R.color.neutral8);
                configurarProgressBar(holder, StepProgressBar.PROGRESSO_AGUARDANDO, R.string.dados_desafio_processamento);
            } else if(obj.isRecompensaReprovada()){
                configurarTagStatus(holder, R.color.destructive6, R.color.white);
                configurarProgressBar(holder, StepProgressBar.PROGRESSO_REJEITADO, R.string.entre_contato_suporte);
            } else if(obj.isFinalizado()){
                // Only manual challenges get the "reward received" text. The rest get the bar's
                // default completion text back, which a reused row may have lost.
                Integer textoRecompensa = obj.isDesafioManual() ? R.string.recompensa_recebida : R.string.desafio_concluido;
                configurarTagStatus(holder, R.color.success6, R.color.white);
                configurarProgressBar(holder, StepProgressBar.PROGRESSO_ATIVO, textoRecompensa);
            } else if(obj.isProgramado()){
                // Scheduled and available challenges have no bar. configurarProgressBar makes it
                // visible again when a reused row is bound to another state.
                holder.stepProgressBar.setVisibility(View.GONE);
                configurarTagStatus(holder, null, null, R.drawable.bg_label_arredondada);
            } else if(obj.isDisponivel()){
                holder.stepProgressBar.setVisibility(View.GONE);
                configurarTagStatus(holder, null, null, R.drawable.bg_label_arredondada);
            } else {
                configurarProgressBar(holder, StepProgressBar.PROGRESSO_PAUSADO, null);
                configurarTagStatus(holder, null, null, R.drawable.bg_label_arredondada);
            }
        }

         // Rows that are awaiting or denied a reward cannot be tapped. The explicit null listener
         // stops a recycled row from keeping the tap action of the challenge it showed before.
         if (onItemSelecionado != null && !obj.isAguardandoRecompensa() && !obj.isRecompensaReprovada())
           holder.itemView.setOnClickListener(v -> onItemSelecionado.callback(obj.getId()));
         else
           holder.itemView.setOnClickListener(null);
    }

    /**
     * Makes the bar visible and sets one of the StepProgressBar status constants. It replaces the
     * completion text only when a string resource id is given; null keeps whatever text the bar
     * already has.
     */
    private void configurarProgressBar(DesafioHolder holder, int status, Integer textoConclusao){
        holder.stepProgressBar.setVisibility(View.VISIBLE);
        holder.stepProgressBar.setStatus(status);
        if (textoConclusao != null) holder.stepProgressBar.setTextoConclusao(ctx.getString(textoConclusao));
    }

    private void configurarTagStatus(DesafioHolder holder, Integer backgroundColor, Integer textColor){
        configurarTagStatus(holder, backgroundColor, textColor, null);
    }

    /**
     * A null background color removes any tint, so the drawable's own colors show. A null text
     * color leaves the current color unchanged, and a null drawable keeps the current background.
     * Example: the paused state passes null, null and the rounded label drawable, so the label
     * loses its tint and gets that drawable while keeping its previous text color.
     */
    private void configurarTagStatus(DesafioHolder holder, Integer backgroundColor, Integer textColor, Integer backgroundDrawable){
        if (backgroundColor == null) holder.txtStatus.setBackgroundTintList(null);
        else holder.txtStatus.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(ctx, backgroundColor)));
        if (textColor != null) holder.txtStatus.setTextColor(ContextCompat.getColor(ctx, textColor));
        if (backgroundDrawable != null) holder.txtStatus.setBackground(ContextCompat.getDrawable(ctx, backgroundDrawable));
    }

    /**
     * Looks up the row's views once, when the row is inflated, so that each bind only sets their
     * content.
     */
    public static class DesafioHolder extends RecyclerView.ViewHolder {
        private final TextView txtNome, txtHeader, txtStatus, txtPeriodo;
        private final StepProgressBar stepProgressBar;

        public DesafioHolder(@NonNull View itemView) {
            super(itemView);
            txtNome = itemView.findViewById(R.id.txtNome);
            txtHeader = itemView.findViewById(R.id.txtHeader);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            txtPeriodo = itemView.findViewById(R.id.txtPeriodo);
            stepProgressBar = itemView.findViewById(R.id.stepProgressBar);
        }
    }
}
