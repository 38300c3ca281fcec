/*
 * Lists notification history entries from an array in a RecyclerView and marks which are new. Each
 * row shows the date in long form through Util.getDataExtenso, an optional title, the message, a
 * new badge, and an indicator view that is hidden on the last row. Whether the badge shows depends
 * on the notification type: automatic entries use their own seen flag, and all other entries are
 * compared with the id of the last seen notification passed to the constructor.
 */
package br.com.zentavio.taxi.taximachine.taxista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.enumerator.TipoNotificacaoEnum;
import br.com.zentavio.taxi.taximachine.obj.json.HistoricoNotificacoesObj;
import br.com.zentavio.taxi.taximachine.util.Util;

public class NotificacaoAdapter extends RecyclerView.Adapter<NotificacaoAdapter.NotificacaoHolder>
{
    // aqui estamos declarando as variáveis a serem utilizadas
    private Context ctx;
    /**
     * Array from the caller; null counts as an empty list in getItemCount.
     */
    private HistoricoNotificacoesObj.NotificacaoObj[] notificacaoList;
    /**
     * Entries not of the automatic type whose id is above this value count as new.
     */
    private int idUltimaNotificacaoVista;
    private LayoutInflater layoutInflater;

    public NotificacaoAdapter(Context ctx, HistoricoNotificacoesObj.NotificacaoObj[] notificacoes, int idUltimaNotificacaoVista)
    {
        this.ctx = ctx;
        notificacaoList = notificacoes;
        this.idUltimaNotificacaoVista = idUltimaNotificacaoVista;
        this.layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public HistoricoNotificacoesObj.NotificacaoObj[] getNotificacaoList()
    {
        return notificacaoList;
    }

    @Override
    public int getItemCount()
    {
        return notificacaoList == null ? 0 : notificacaoList.length;
    }

    @NonNull
    @Override
    public NotificacaoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = layoutInflater.inflate(R.layout.notificacao_row, parent, false);
        return new NotificacaoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificacaoHolder holder, int position)
    {
        // aqui o projeto vai pegar a posicao o tamanho da lista
        boolean ehUltimo = position == notificacaoList.length - 1;

        HistoricoNotificacoesObj.NotificacaoObj notificacaoObj = notificacaoList[position];

        // aqui buscamos no nosso item posicionado na lista
        holder.txtData.setText(Util.getDataExtenso(notificacaoObj.getDataMensagem()));
        holder.txtTitulo.setText(notificacaoObj.getTitulo());
        // The title view is hidden when Util.ehVazio reports the title empty, so a row without a
        // title closes up.
        holder.txtTitulo.setVisibility(!Util.ehVazio(notificacaoObj.getTitulo()) ? View.VISIBLE : View.GONE);
        holder.txtMensagem.setText(notificacaoObj.getMensagem());

        // Calling equals on the enum value keeps a null type from throwing; a null type takes the
        // id-based branch.
        if (TipoNotificacaoEnum.AUTOMATICA.getData().equals(notificacaoObj.getTipo_notificacao()))
        {
            holder.txtNovo.setVisibility(notificacaoObj.isVisto() ? View.GONE : View.VISIBLE);
        }
        else
        {
            // Example: with idUltimaNotificacaoVista 10, id 11 shows the badge and id 10 does not.
            holder.txtNovo.setVisibility(notificacaoObj.getId() > idUltimaNotificacaoVista ? View.VISIBLE : View.GONE);
        }

        // Both branches set visibility, since a recycled row may have been the last one before.
        if (ehUltimo)
        {
            holder.viewIndicator.setVisibility(View.GONE);
        }
        else
        {
            holder.viewIndicator.setVisibility(View.VISIBLE);
        }
    }

    public static class NotificacaoHolder extends RecyclerView.ViewHolder
    {
        // aqui estamos declarando as variaveis a serem utilizadas
        private final TextView txtData;
        private final TextView txtTitulo;
        private final TextView txtMensagem;
        private final TextView txtNovo;
        private final View viewIndicator;

        public NotificacaoHolder(@NonNull View itemView)
        {
            super(itemView);

            // aqui iremos obter o valor do componente da nossa lista
            txtData = itemView.findViewById(R.id.txtData);
            txtTitulo = itemView.findViewById(R.id.txtTitulo);
            txtMensagem = itemView.findViewById(R.id.txtMensagem);
            txtNovo = itemView.findViewById(R.id.txtNovo);
            viewIndicator = itemView.findViewById(R.id.viewIndicator);
        }
    }
}
