/*
 * Lists the driver's credit statement. Row 0 is a header with the current balance, top-up and
 * withdraw buttons, the minimum balance and low-credit warnings, and every later row is one
 * transaction. The header and transaction layouts live in the same inflated row, and
 * onBindViewHolder shows one and hides the other by position. Settings are loaded once in the
 * constructor and read on each header bind. The owner supplies the items through setDados or
 * addListItem and the balance text through the constructor or setCreditos. Button taps go through
 * onClick to the listener set with setOnClickListener, and the info icon calls the tooltip
 * callback.
 */
package br.com.zentavio.taxi.taximachine.taxista.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.json.ObterExtratoObj;
import br.com.zentavio.taxi.taximachine.obj.json.SaldoObj;
import br.com.zentavio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.servico.core.IBasicCallback;
import br.com.zentavio.taxi.taximachine.util.Util;

import com.google.android.gms.common.util.ArrayUtils;

public class ExtratoAdapter extends RecyclerView.Adapter<ExtratoAdapter.ExtratoHolder> implements View.OnClickListener {
    /**
     * Position 0 is drawn as the header, so the element at index 0 is never shown as a
     * transaction; every other element shows at its own index.
     */
    private ObterExtratoObj.ExtratoItem[] dados;
    private LayoutInflater mInflater;
    private ConfiguracaoTaxistaSetupObj configTaxistaObj;
    private TaxiSetupObj taxiObj;
    private View.OnClickListener listener;
    /**
     * Already formatted text, shown as is in the header.
     */
    private String creditos;
    private Context ctx;
    /**
     * Currency code read once at construction and used to format every transaction amount.
     */
    private String moeda;
    private SaldoObj.MetodosRecargaSaqueObj metodosRecargaSaque;
    private IBasicCallback callbackTooltip;

    public ExtratoAdapter(Context ctx, String creditos, SaldoObj.MetodosRecargaSaqueObj metodosRecargaSaque, IBasicCallback callbackTooltip) {
        this.ctx = ctx;
        this.creditos = creditos;
        this.metodosRecargaSaque = metodosRecargaSaque;
        this.callbackTooltip = callbackTooltip;
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(this.ctx);
        taxiObj = TaxiSetupObj.carregar(this.ctx);
        moeda = configTaxistaObj.getSiglaMoeda();
    }

    /**
     * Only swaps the array. No change notification is sent, so the owner must refresh the list
     * itself.
     */
    public void setDados(ObterExtratoObj.ExtratoItem[] dados) {
        this.dados = dados;
    }

    /**
     * Appends to the current array and announces dados.length rows inserted at position. position
     * is expected to be the old length: with 10 rows and 5 new, position 10 covers rows 10 to 14.
     */
    public void addListItem(ObterExtratoObj.ExtratoItem[] dados, int position) {
        this.dados = ArrayUtils.concat(this.dados, dados);
        this.notifyItemRangeInserted(position, dados.length);
    }

    /**
     * Receives taps on both header buttons; the View passed in tells which one was tapped.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ExtratoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExtratoHolder(mInflater.inflate(R.layout.list_extrato_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ExtratoHolder holder, int position) {
        // Both layouts exist in every row, so each branch must set both visibilities. Otherwise a
        // recycled row moving between the header and a transaction would show the wrong one.
        if (position == 0) {
            holder.clToolbarContent.setVisibility(View.VISIBLE);
            holder.clContent.setVisibility(View.GONE);
            holder.txtCreditoAtualValue.setText(creditos);
            validarBotoesRecargaSaque(holder);
            // The adapter itself is the listener and forwards the tap to the external one in
            // onClick.
            holder.clAdicionar.setOnClickListener(this);
            holder.clRetirar.setOnClickListener(this);
            // A null minimum balance hides the whole minimum-limit line.
            if (configTaxistaObj.getSaldo_minimo_corrida_presencial() != null) {
                String limiteMinimo = ctx.getString(R.string.limite_minimo_valor, Util.formatarMoeda(configTaxistaObj.getSaldo_minimo_corrida_presencial(), configTaxistaObj.getSiglaMoeda()));
                holder.txtLimiteMinimo.setText(limiteMinimo);
                holder.layLimiteMinimo.setVisibility(View.VISIBLE);
            } else {
                holder.layLimiteMinimo.setVisibility(View.GONE);
            }
            holder.imgInfo.setOnClickListener( view -> { callbackTooltip.callback(); });

            // The no-credit warning wins when both flags are set. With neither flag set, only the
            // warning text is hidden.
            if (taxiObj.isAvisoCreditoSemCredito()) {
                holder.txtCreditoAtualValue.setTextColor(ContextCompat.getColor(ctx, R.color.red));
                holder.imgAvisoCreditos.setColorFilter(ContextCompat.getColor(ctx, R.color.red), PorterDuff.Mode.SRC_IN);

                holder.txtTituloRepasse.setText(ctx.getString(R.string.saldo_insuficiente));
                holder.txtLimiteMinimoAviso.setText((Util.getDynamicString(ctx, R.string.aviso_saldo_creditos_insuficientes)));
                holder.txtLimiteMinimoAviso.setVisibility(View.VISIBLE);
                holder.imgAvisoCreditos.setVisibility(View.VISIBLE);
            } else if (taxiObj.isAvisoCreditoAcionarRecarga()) {
                holder.txtCreditoAtualValue.setTextColor(ContextCompat.getColor(ctx, R.color.aviso_creditos_esgotando_highlight));
                holder.imgAvisoCreditos.setColorFilter(ContextCompat.getColor(ctx, R.color.aviso_creditos_esgotando_highlight), PorterDuff.Mode.SRC_IN);

                holder.txtTituloRepasse.setText(ctx.getString(R.string.saldo_esgotando));
                holder.txtLimiteMinimoAviso.setText((Util.getDynamicString(ctx, R.string.aviso_saldo_creditos_esgotando)));
                holder.txtLimiteMinimoAviso.setVisibility(View.VISIBLE);
                holder.imgAvisoCreditos.setVisibility(View.VISIBLE);
            } else {
                holder.txtLimiteMinimoAviso.setVisibility(View.GONE);
            }

        } else {
            holder.clToolbarContent.setVisibility(View.GONE);
            holder.clContent.setVisibility(View.VISIBLE);

            ObterExtratoObj.ExtratoItem item = dados[position];
            // A name such as "A - B" becomes title "A" with "B" on a second line, and any text
            // after a second separator is not shown. A name without the separator keeps a single
            // line, and the second line is hidden.
            if (item.getNome().contains(" - ")) {
                String[] partesNome = item.getNome().split(" - ");
                holder.txtTitulo.setText(partesNome[0]);
                holder.txtOS.setText(partesNome[1]);
                holder.txtOS.setVisibility(View.VISIBLE);
            } else {
                holder.txtTitulo.setText(item.getNome());
                holder.txtOS.setVisibility(View.GONE);
            }
            holder.txtValor.setText(Util.formatarMoeda(item.getValor(), moeda));
            holder.txtDataHora.setText(Util.formataDataHoraExtrato(item.getData_hora()));
            // Only negative amounts count as outgoing. An amount of -12.50 gets the neutral style
            // and an up arrow, while 0 and positive amounts get the green style and a down arrow.
            if (item.getValor() < 0.0) {
                holder.txtValor.setTextAppearance(R.style.SemanticTextColor);
                holder.imgStatus.setImageDrawable(ctx.getDrawable(R.drawable.ic_arrow_up_gray));
            } else {
                holder.txtValor.setTextAppearance(R.style.SemanticGreenTextColor);
                holder.imgStatus.setImageDrawable(ctx.getDrawable(R.drawable.ic_arrow_down_green));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The header takes the place of index 0, so the count is just the array length; a null
        // array gives no rows.
        return dados == null ? 0 : dados.length;
    }

    public static class ExtratoHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout clToolbarContent, clContent, clAdicionar, clRetirar;
        private View viewEspacoBotoes;
        private TextView txtCreditoAtualValue, txtTitulo, txtOS, txtValor, txtDataHora, txtTituloRepasse, txtLimiteMinimoAviso, txtLimiteMinimo;
        private ConstraintLayout layLimiteMinimo;
        private ImageView imgStatus, imgInfo;
        private AppCompatImageView imgAvisoCreditos;

        public ExtratoHolder(View itemView) {
            super(itemView);
            clToolbarContent = itemView.findViewById(R.id.clToolbarContent);
            clContent = itemView.findViewById(R.id.clContent);
            clAdicionar = itemView.findViewById(R.id.clAdicionar);
            clRetirar = itemView.findViewById(R.id.clRetirar);
            viewEspacoBotoes = itemView.findViewById(R.id.viewEspacoBotoes);
            txtTituloRepasse = itemView.findViewById(R.id.txtTituloRepasse);
            imgInfo = itemView.findViewById(R.id.imgInfo);
            imgAvisoCreditos = itemView.findViewById(R.id.imgAvisoCarteira);
            txtCreditoAtualValue = itemView.findViewById(R.id.txtCreditoAtualValue);
            txtLimiteMinimoAviso = itemView.findViewById(R.id.txtLimiteMinimoAviso);
            txtLimiteMinimo = itemView.findViewById(R.id.txtLimiteMinimo);
            layLimiteMinimo = itemView.findViewById(R.id.layLimiteMinimo);
            txtTitulo = itemView.findViewById(R.id.txtTitulo);
            txtValor = itemView.findViewById(R.id.txtValor);
            txtDataHora = itemView.findViewById(R.id.txtDataHora);
            txtOS = itemView.findViewById(R.id.txtOS);
            imgStatus = itemView.findViewById(R.id.imgStatus);
        }
    }

    /**
     * Forwards header-button taps; with no listener set, they are ignored.
     */
    @Override
    public void onClick(View view) {
        if (listener != null)
            listener.onClick(view);
    }

    /**
     * Only hides views. Null settings hide both buttons, and both flags false also hide both. A
     * false withdraw flag hides the withdraw button, and a false top-up flag hides the top-up
     * button and the spacer between the two. With both flags true, the layout's visibility stays
     * as it was.
     */
    private void validarBotoesRecargaSaque(ExtratoHolder holder) {

        // Se não houver nenhum tipo de saque e/ou recarga habilitado, não exibir os botões
        if (metodosRecargaSaque == null) {
            holder.clAdicionar.setVisibility(View.GONE);
            holder.clRetirar.setVisibility(View.GONE);
        } else {
            if (!metodosRecargaSaque.getExibirRecarga() && !metodosRecargaSaque.getExibirSaque()) {
                holder.clAdicionar.setVisibility(View.GONE);
                holder.clRetirar.setVisibility(View.GONE);
            } else if (!metodosRecargaSaque.getExibirSaque()) {
                holder.clRetirar.setVisibility(View.GONE);
            } else if (!metodosRecargaSaque.getExibirRecarga()) {
                holder.clAdicionar.setVisibility(View.GONE);
                holder.viewEspacoBotoes.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the balance formatted with the configured currency. No notification is sent here, so
     * the header shows the new value the next time row 0 is bound.
     */
    public void setCreditos(float saldoCreditos) {
        this.creditos = Util.formatarMoeda(saldoCreditos, configTaxistaObj.getSiglaMoeda());
    }
}
