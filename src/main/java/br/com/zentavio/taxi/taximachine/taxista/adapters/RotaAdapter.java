/*
 * Builds the rows of a trip route, one per EnderecoRota, each with a title, the address, an icon
 * and a dotted connector down to the next row. onBindViewHolder picks the title and icon from the
 * point type (start, stop or destination), the stop count, the operation type and the return flag,
 * and adds distance and time text from the values passed to the constructor. Delivery rows take an
 * order number from the point's external id through formatarTituloComNumeroPedido.
 * adicionarPontilhado fills the connector with dots once the row's height is known, in a global
 * layout callback. Rows whose title comes out empty have their content hidden.
 */
package br.com.zentavio.taxi.taximachine.taxista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.EnderecoRota;
import br.com.zentavio.taxi.taximachine.obj.json.DetalhesCorridaJson;
import br.com.zentavio.taxi.taximachine.util.Util;

import java.util.ArrayList;

public class RotaAdapter extends RecyclerView.Adapter<RotaAdapter.RotaHolder>
{
    Context ctx;
    LayoutInflater mInflater;

    /**
     * Layout resource inflated for every row; it also decides between themed and black icons in
     * onBindViewHolder.
     */
    private int rowLayout;
    /**
     * When false, the row's padding is set to zero at each bind; when true, the layout's own
     * padding is left as is.
     */
    private boolean incluirPadding;
    /**
     * Stop count taken from the constructor, not counted from listPercurso; it chooses singular,
     * plural or empty stop titles.
     */
    private int paradas;
    private ArrayList<EnderecoRota> listPercurso;
    private String empresa;
    /**
     * Formatted and shown next to the start point.
     */
    private double distanciaEmbarqueColeta;
    /**
     * Formatted and appended to the destination title.
     */
    private double distanciaEstimativa;
    /**
     * Minutes; zero or less hides the time estimate.
     */
    private int tempoEstimadoMin;
    private String tipoOperacao;
    /**
     * When set, a delivery destination is titled with the return string instead of its order
     * number.
     */
    private boolean retorno;

    /**
     * rowLayout picks the inflated row and the icon set. The two route layouts use themed
     * drawables, any other layout the black ones.
     */
    public RotaAdapter(Context ctx, int rowLayout, boolean incluirPadding, int paradas, ArrayList<EnderecoRota> listPercurso, String empresa, double distanciaEmbarqueColeta, double distanciaEstimativa, int tempoEstimadoMin, String tipoOperacao, boolean retorno)
    {
        this.ctx = ctx;
        this.rowLayout = rowLayout;
        this.incluirPadding = incluirPadding;
        this.listPercurso = listPercurso;
        this.empresa = empresa;
        this.paradas = paradas;
        this.distanciaEmbarqueColeta = distanciaEmbarqueColeta;
        this.distanciaEstimativa = distanciaEstimativa;
        this.tempoEstimadoMin = tempoEstimadoMin;
        this.tipoOperacao = tipoOperacao;
        this.retorno = retorno;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // aqui estamos declarando os objetos do nosso layout a serem utilizados
    public static class RotaHolder extends RecyclerView.ViewHolder
    {
        private ConstraintLayout clRota;

        private ConstraintLayout clParada;

        private TextView txtTitulo;
        private TextView txtDistancia;
        private TextView txtEndereco;

        /**
         * Absent in some row layouts, so it is null-checked before each use.
         */
        private TextView txtNumPedido;

        private AppCompatImageView imgIcone;

        private LinearLayout layDotted;
        private LinearLayout layLinear;

        private TextView txtEstimativaTempo;

        /**
         * Kept per holder and set once the dots are added, so the layout callback adds them only
         * one time for this view.
         */
        private boolean pontilhadoGerado = false;

        public RotaHolder(@NonNull View itemView)
        {
            super(itemView);

            clRota = itemView.findViewById(R.id.clRota);
            clParada = itemView.findViewById(R.id.clParada);
            txtTitulo = itemView.findViewById(R.id.txtTitulo);
            txtDistancia = itemView.findViewById(R.id.txtDistancia);
            txtEndereco = itemView.findViewById(R.id.txtEndereco);
            txtNumPedido = itemView.findViewById(R.id.txtNumPedido);
            imgIcone = itemView.findViewById(R.id.imgIcone);
            layDotted = itemView.findViewById(R.id.layDotted);
            layLinear = itemView.findViewById(R.id.layLinear);

            txtEstimativaTempo = itemView.findViewById(R.id.txtTempo);
        }
    }

    @NonNull
    @Override
    public RotaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Every row uses rowLayout; viewType is not read.
        View view = mInflater.inflate(rowLayout, parent, false);
        return new RotaHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RotaHolder holder, int position)
    {
        // Default pin icon for a row whose type matches none of the branches; the themed icon goes
        // with the two route layouts.
        int icone = rowLayout == R.layout.list_rota_row_detalhes_corrida || rowLayout == R.layout.list_rota_row ? R.drawable.ic_pin_theme : R.drawable.ic_pin;

        if (!incluirPadding)
            holder.clRota.setPadding(0, 0, 0, 0);

        // A reused row starts without the time estimate, distance and order number that only
        // some point types show.
        holder.txtEstimativaTempo.setVisibility(View.GONE);
        holder.txtDistancia.setVisibility(View.GONE);
        if (holder.txtNumPedido != null)
            holder.txtNumPedido.setVisibility(View.GONE);

        // aqui buscamos o texto referente ao endereco
        String endereco;
        // Start point: the title is the company name when set, otherwise a boarding label, or a
        // pickup label for delivery operations.
        if (listPercurso.get(position).getTipo() == EnderecoRota.ENDERECO_PARTIDA)
        {
            icone = R.drawable.ic_trade_theme;
            if (!Util.ehVazio(empresa))
            {
                endereco = empresa;
                icone = rowLayout == R.layout.list_rota_row_detalhes_corrida || rowLayout == R.layout.list_rota_row ? R.drawable.ic_trade_theme : R.drawable.ic_trade;
            }
            else if (!DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipoOperacao))
            {
                endereco = ctx.getString(R.string.embarque);
                icone = rowLayout == R.layout.list_rota_row_detalhes_corrida || rowLayout == R.layout.list_rota_row ? R.drawable.ic_person_theme : R.drawable.ic_person_solid_black;
            }
            else
            {
                endereco = ctx.getString(R.string.coleta);
                icone = rowLayout == R.layout.list_rota_row_detalhes_corrida || rowLayout == R.layout.list_rota_row ? R.drawable.ic_trade_theme : R.drawable.ic_trade;
            }

            String distanciaColeta = Util.formatarDistanciaKm(distanciaEmbarqueColeta);
            if (!Util.ehVazio(distanciaColeta))
            {
                // E.g. a formatted distance X gives "- (X)"; an empty format hides the view
                // instead.
                String textoDistancia = "- " + "(" + distanciaColeta + ")";

                holder.txtDistancia.setText(textoDistancia);
                holder.txtDistancia.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.txtDistancia.setVisibility(View.GONE);
            }
        }
        else if (listPercurso.get(position).getTipo() == EnderecoRota.ENDERECO_PARADA)
        {
            // A stop without address text gets a summary title from paradas: one stop uses the
            // singular string, more use the plural, and zero gives an empty title that hides the
            // row content.
            if (listPercurso.get(position).getEndereco().isEmpty())
            {
                if (paradas == 1)
                {
                    if (DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipoOperacao))
                        endereco = ctx.getString(R.string.parada, paradas);
                    else
                        endereco = ctx.getString(R.string.corrida_destino, paradas);
                }
                else if (paradas > 1)
                {
                    if (DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipoOperacao))
                        endereco = ctx.getString(R.string.paradas, paradas);
                    else
                        endereco = ctx.getString(R.string.corrida_destinos, paradas);
                }
                else
                {
                    endereco = "";
                }
            }
            else
            {
                // With an address, delivery stops are titled by order number and, when this stop
                // is the last row, also show the total time; other operations get a numbered
                // destination title.
                if (paradas > 0)
                {
                    if (DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipoOperacao))
                    {
                        endereco = listPercurso.get(position).getIdExterno();
                        endereco = formatarTituloComNumeroPedido(endereco, position, holder);

                        if (position == listPercurso.size() - 1 && tempoEstimadoMin > 0)
                        {
                            String tempoEstimativa = "- " + ctx.getString(R.string.tempo_total_estimado, tempoEstimadoMin);
                            holder.txtEstimativaTempo.setText(tempoEstimativa);
                            holder.txtEstimativaTempo.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // The number is the list position, e.g. the row at position 2 reads as
                        // destination 2.
                        endereco = ctx.getString(R.string.numero_destino, position);
                    }
                }
                else
                {
                    endereco = "";
                }
            }

            // aqui definimos o icone conforme o layout
            icone = rowLayout == R.layout.list_rota_row_detalhes_corrida || rowLayout == R.layout.list_rota_row ? R.drawable.ic_pin_theme : R.drawable.ic_pin;
        }
        else if (listPercurso.get(position).getTipo() == EnderecoRota.ENDERECO_DESTINO)
        {
            // Delivery destination: order-number title, replaced entirely by the return string
            // when retorno is set.
            if (DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipoOperacao))
            {
                endereco = listPercurso.get(position).getIdExterno();
                endereco = formatarTituloComNumeroPedido(endereco, position, holder);

                if (retorno)
                    endereco = ctx.getString(R.string.retorno);
            }
            else
            {
                if (paradas > 0)
                    endereco = ctx.getString(R.string.ultimo_destino);
                else
                    endereco = ctx.getString(R.string.destino);
            }

            // The distance is appended to the title, e.g. title T and distance X give "T - (X)".
            String distancia = Util.formatarDistanciaKm(distanciaEstimativa);
            if (!Util.ehVazio(distancia))
                endereco += " - " + "(" + distancia + ")";

            if (tempoEstimadoMin > 0)
            {
                // The dash goes before the time only when no distance was appended, so one
                // separator appears either way.
                String tempoEstimativa = Util.ehVazio(distancia) ? "- " : "";
                tempoEstimativa += ctx.getString(R.string.tempo_total_estimado, tempoEstimadoMin);
                holder.txtEstimativaTempo.setText(tempoEstimativa);
                holder.txtEstimativaTempo.setVisibility(View.VISIBLE);
            }

            // aqui definimos o icone conforme o layout
            icone = rowLayout == R.layout.list_rota_row_detalhes_corrida || rowLayout == R.layout.list_rota_row ? R.drawable.ic_destination_solid_theme : R.drawable.ic_destination_solid_black;
        }
        else
        {
            endereco = "";
        }

        // aqui definimos o valor do icone
        if (position == listPercurso.size() - 1 && listPercurso.get(position).getTipo() != EnderecoRota.ENDERECO_PARTIDA)
            icone = rowLayout == R.layout.list_rota_row_detalhes_corrida || rowLayout == R.layout.list_rota_row ? R.drawable.ic_destination_solid_theme : R.drawable.ic_destination_solid_black;

        // aqui bindamos o valor das variáveis e do layout
        if (holder.layLinear != null)
            holder.layLinear.setVisibility(position == listPercurso.size() - 1 ? View.INVISIBLE : View.VISIBLE);

        adicionarPontilhado(holder, position);

        // An empty title hides the row content, e.g. a stop summary when paradas is 0.
        if (Util.ehVazio(endereco))
            holder.clRota.setVisibility(View.GONE);
        else
            holder.clRota.setVisibility(View.VISIBLE);

        holder.txtTitulo.setText(endereco);
        holder.txtEndereco.setText(listPercurso.get(position).getEndereco());

        holder.imgIcone.setImageResource(icone);
    }

    /**
     * With a non-empty id and an order-number view, shows the id in txtNumPedido, hides the
     * distance and returns the position followed by a suffix and " - " as the title; otherwise
     * returns the numbered stop string for the position.
     */
    private String formatarTituloComNumeroPedido(String endereco, int position, @NonNull RotaHolder holder)
    {
        if (!Util.ehVazio(endereco) && holder.txtNumPedido != null)
        {
            holder.txtNumPedido.setVisibility(View.VISIBLE);
            holder.txtNumPedido.setText(ctx.getString(R.string.num_pedido, endereco));
            holder.txtDistancia.setVisibility(View.GONE);

            endereco = position + "\u00ba - ";
        }
        else
        {
            endereco = ctx.getString(R.string.numero_parada, position);
        }

        return endereco;
    }

    @Override
    public int getItemCount()
    {
        return listPercurso == null ? 0 : listPercurso.size();
    }

    /**
     * The last row has no next point, so its connector is hidden while keeping its space.
     */
    private void adicionarPontilhado(@NonNull RotaHolder holder, int position)
    {
        // aqui verificamos se o componente pontilhado existe
        if (holder.layDotted == null)
            return;

        // aqui verificamos se é a última posição da lista
        if (position == listPercurso.size() - 1)
        {
            holder.layDotted.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.layDotted.setVisibility(View.VISIBLE);

            // aqui obtemos a altura do layout pontilhado apos o layout
            ViewTreeObserver viewTreeObserver = holder.layDotted.getViewTreeObserver();

            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // declaramos o valor da quantidade de pontos dentro do valor em pixels distribuindo entre indexes
                    if (holder.pontilhadoGerado)
                    {
                        holder.layDotted.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        return;
                    }

                    holder.pontilhadoGerado = true;

                    int alturaDisponivel = holder.layDotted.getMeasuredHeight();
                    int alturaDot = (int) ctx.getResources().getDimension(R.dimen.ponto_cinza_aceite);
                    int alturaEspacamento = (int) ctx.getResources().getDimension(R.dimen.espacamento_pontos_aceite);
                    // Steps that fit are the height over dot plus spacing, minus one, floored;
                    // e.g. 100 px with 8 px dots and 12 px gaps gives floor(5 - 1) = 4, then 2
                    // more are added, making 6 gap-dot pairs.
                    int itens = (int) Math.floor((double) alturaDisponivel / (alturaDot + alturaEspacamento) - 1.0);

                    // A row shorter than one step gives a negative count; it is clamped to zero so
                    // the two extra pairs are still added.
                    if (itens < 0)
                        itens = 0;

                    itens = itens + 2;

                    // One dot goes first and each pass adds a gap then a dot, so the column starts
                    // and ends with a dot.
                    LayoutInflater.from(ctx).inflate(R.layout.ponto_cinza_imageview, holder.layDotted);
                    for (int i = 0; i < itens; i++)
                    {
                        // aqui adicionamos no layout de pontilhado o espacamento e o ponto
                        LayoutInflater.from(ctx).inflate(R.layout.espacamento, holder.layDotted);
                        LayoutInflater.from(ctx).inflate(R.layout.ponto_cinza_imageview, holder.layDotted);
                    }

                    // The observer taken at bind time dies once the row is attached, so the listener
                    // is removed from the view's current one. Removing from an observer that is no
                    // longer alive throws, so liveness is checked first.
                    if (holder.layDotted.getViewTreeObserver().isAlive())
                        holder.layDotted.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }
}
