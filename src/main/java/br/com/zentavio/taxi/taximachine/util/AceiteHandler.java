/*
 * Fills a ride-offer screen from a CorridaJson and runs its accept countdown and slide-to-accept
 * control. The caller injects views, the Context and the ride through setters, then calls
 * popularViewsAceite, prepararEPopularTags and carregarRota to fill the text rows, the tag chips
 * and the route list. For the countdown, reiniciarTempoAceite and setSegundosRestantes prepare the
 * state, inicializarViewsAceiteCountdown draws the first value, and contarTempoAceite then reposts
 * itself every second on the shared Handler. In slide mode a 50 ms loop also advances the timer
 * bar. Both loops stop when contandoSegundosRestantes becomes false, and exibirBotaoArrastavel
 * wires the seek bar thresholds to the accept and reject callbacks.
 */
package br.com.zentavio.taxi.taximachine.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.CorridaJson;
import br.com.zentavio.taxi.taximachine.obj.EnderecoRota;
import br.com.zentavio.taxi.taximachine.obj.json.CorridasProgramadasObj;
import br.com.zentavio.taxi.taximachine.obj.json.DetalhesCorridaJson;
import br.com.zentavio.taxi.taximachine.obj.json.ParadaObj;
import br.com.zentavio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zentavio.taxi.taximachine.taxista.adapters.RotaAdapter;
import br.com.zentavio.taxi.taximachine.util.sound.SoundManager;
import br.com.zentavio.taxi.taximachine.widget.FloatingAceiteWidget;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AceiteHandler {

    /**
     * Matches dynamic-multiplier text such as "2x" or "1.5x", so a server tag with that shape is
     * dropped from the chips, since the fator field already produces its own multiplier chip.
     */
    private static final String REGEX_FATOR_DINAMICO = "^\\d+(\\.\\d+)?x$";
    /**
     * Extra pixels added to the horizontal travel of the hint animation in animarAceite, on both
     * the forward and the backward swing.
     */
    private static final int OFFSET_ICONE_ANIMACAO = 25;
    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
     * this object. Both the one-second countdown and the 50 ms timer-bar loop post to it.
     */
    private final Handler handler = new Handler();

    private TextView txtNovaSolicitacao;
    private TextView txtOS;
    private TextView txtCorridaProgramadaAviso;
    private TextView txtPagamento;
    private TextView txtValorKm;
    private TextView txtTaxaDeslocamento;
    private TextView txtObsTop;
    private TextView txtObservacao;
    private View layObservacao;
    private View layAgendamento;
    private View layPagamento;
    private ImageView imgPagamentoView;
    private androidx.recyclerview.widget.RecyclerView rvRota;
    private FlexboxLayout flexboxLayout;
    private SeekBar seekAceitar;
    private ProgressBar progressBarTemporizador;
    private TextView txtCountdown;
    private Button btnAceitar;
    private Button btnRecusar;
    private ImageView imgSeekAceitar;
    private ImageView imgSeekRejeitar;
    private View clBottomArrastavel;
    private View layBottomClicavel;
    /**
     * Seconds still shown to the driver. Each countdown tick decrements it, and the countdown ends
     * once it drops below zero.
     */
    private int segundosRestantes;
    private Context context;
    private CorridaJson corridaObj;
    /**
     * Shared stop flag for both loops: contarTempoAceite and animarProgressBarTemporizador keep
     * reposting only while it is true.
     */
    private boolean contandoSegundosRestantes;
    /**
     * elapsedRealtime at the moment the timer bar started. A value of 0 means it has not started,
     * and the next animation call captures the current time.
     */
    private long tempoInicioExibicaoAceite;
    /**
     * Running hint animations. They are kept so a touch or a progress change on the seek bar can
     * stop them.
     */
    private AnimatorSet progressBarAnimation;
    private AnimatorSet seekAceiteAnimation;
    /**
     * Set while one release of the seek bar fires accept or reject, and cleared at the end of
     * every release, so a single release triggers at most one action.
     */
    private boolean botaoArrastavelAtuou;
    /**
     * Cleared on the first touch so that the hint scheduled one second after exibirBotaoArrastavel
     * does not start once the user has begun dragging.
     */
    private boolean exibirAnimacaoSeekAceite;

    /**
     * The view setters below only store references. popularViewsAceite and the countdown methods
     * use these views without null checks, so each must be set before those calls.
     */
    public void setTxtObservacao(TextView txtObservacao) {
        this.txtObservacao = txtObservacao;
    }

    public void setTxtObsTop(TextView txtObsTop) {
        this.txtObsTop = txtObsTop;
    }

    public void setTxtNovaSolicitacao(TextView txtNovaSolicitacao) {
        this.txtNovaSolicitacao = txtNovaSolicitacao;
    }

    public void setTxtOS(TextView txtOS) {
        this.txtOS = txtOS;
    }

    public void setTxtCorridaProgramadaAviso(TextView txtCorridaProgramadaAviso) {
        this.txtCorridaProgramadaAviso = txtCorridaProgramadaAviso;
    }

    public void setTxtPagamento(TextView txtPagamento) {
        this.txtPagamento = txtPagamento;
    }

    public void setTxtValorKm(TextView txtValorKm) {
        this.txtValorKm = txtValorKm;
    }

    public void setTxtTaxaDeslocamento(TextView txtTaxaDeslocamento) {
        this.txtTaxaDeslocamento = txtTaxaDeslocamento;
    }

    public void setLayObservacao(View layObservacao) {
        this.layObservacao = layObservacao;
    }

    public void setLayAgendamento(View layAgendamento) {
        this.layAgendamento = layAgendamento;
    }

    public void setLayPagamento(View layPagamento) {
        this.layPagamento = layPagamento;
    }

    public void setImgPagamentoView(ImageView imgPagamentoView) {
        this.imgPagamentoView = imgPagamentoView;
    }

    public void setRvRota(androidx.recyclerview.widget.RecyclerView rvRota) {
        this.rvRota = rvRota;
    }

    public void setFlexboxLayout(FlexboxLayout flexboxLayout) {
        this.flexboxLayout = flexboxLayout;
    }

    public void setSeekAceitar(SeekBar seekAceitar) {
        this.seekAceitar = seekAceitar;
    }

    public void setProgressBarTemporizador(ProgressBar progressBarTemporizador) {
        this.progressBarTemporizador = progressBarTemporizador;
    }

    public void setTxtCountdown(TextView txtCountdown) {
        this.txtCountdown = txtCountdown;
    }

    public void setBtnAceitar(Button btnAceitar) {
        this.btnAceitar = btnAceitar;
    }

    public void setBtnRecusar(Button btnRecusar) {
        this.btnRecusar = btnRecusar;
    }

    public void setImgSeekAceitar(ImageView imgSeekAceitar) {
        this.imgSeekAceitar = imgSeekAceitar;
    }

    public void setImgSeekRejeitar(ImageView imgSeekRejeitar) {
        this.imgSeekRejeitar = imgSeekRejeitar;
    }

    public void setClBottomArrastavel(View clBottomArrastavel) {
        this.clBottomArrastavel = clBottomArrastavel;
    }

    public void setLayBottomClicavel(View layBottomClicavel) {
        this.layBottomClicavel = layBottomClicavel;
    }

    /**
     * Used for strings, drawables, the inflater and ConfiguracaoTaxistaSetupObj.carregar in almost
     * every method, so it must be set before any of them runs.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Read by prepararTagItens and popularViewsAceite. carregarRota does not read it and uses the
     * ride passed to it instead.
     */
    public void setCorridaObj(CorridaJson corridaObj) {
        this.corridaObj = corridaObj;
    }

    /**
     * With no ride set, prepararTagItens returns null and popularFlexbox hides the chip container.
     */
    public void prepararEPopularTags(Double distanciaEmbarque) {
        popularFlexbox(prepararTagItens(distanciaEmbarque));
    }

    /**
     * Builds a map from chip label to drawable resource id, where null means the chip has no icon.
     * Because it is a HashMap, chips appear in hash order rather than insertion order, and equal
     * labels collapse into one entry.
     */
    private Map<String, Integer> prepararTagItens(Double distanciaEmbarque) {
        if (corridaObj == null) {
            return null;
        } else {
            Map<String, Integer> tagItens = new HashMap<>();

            float avaliacaoMedia = corridaObj.getAvaliacaoMedia();
            String fator = corridaObj.getFator();
            String[] tags = corridaObj.getTags();

            // Distance in km becomes the label, for example 0.35 gives "350 m" and 2.4 gives "2.40
            // Km". A null or tiny distance gives null and no chip.
            String tagDistanciaAceite = AceiteHandler.getTextoDistanciaTagAceite(distanciaEmbarque);

            if (!Util.ehVazio(tagDistanciaAceite) && context != null) {
                tagItens.put(tagDistanciaAceite, getIconeDistanciaTagAceite());
            }
            if (avaliacaoMedia > 0) {
                // Uses the default locale, so 4.7 shows as "4.7" or as "4,7" depending on the
                // device.
                tagItens.put(String.format("%.1f", avaliacaoMedia), R.drawable.ic_star_theme);
            }
            if (!Util.ehVazio(fator)) {
                // Locale.ENGLISH forces a dot, so "1.5" becomes "1.5x". Float.parseFloat throws
                // NumberFormatException when fator is not numeric.
                tagItens.put(String.format(Locale.ENGLISH, "%.1fx", Float.parseFloat(fator)), R.drawable.ic_dinamica_theme);
            }
            if (corridaObj.isSolicitacaoViaApp()) {
                tagItens.put(context.getString(R.string.via_app), null);
            }
            if (ConfiguracaoTaxistaSetupObj.carregar(context).isFaz_somente_entregas()) {
                tagItens.put(context.getString(R.string.entrega), null);
            }

            // Server tags are merged last, so a server tag whose text equals a label computed
            // above replaces that entry's icon with null.
            tagItens.putAll(popularTags(tags));
            return tagItens;
        }
    }

    /**
     * Keeps each non-empty tag that neither looks like a multiplier nor is recognized by
     * Util.formatTipoPagamento. A tag that formats as a payment type is skipped, because the
     * payment row already shows it. A null array gives an empty map.
     */
    private Map<String, Integer> popularTags(String[] tags) {
        Map<String, Integer> tagItens = new HashMap<>();
        if (tags == null) {
            return tagItens;
        }
        for (String tag : tags) {
            if (!Util.ehVazio(tag)) {
                String tipo = Util.formatTipoPagamento(tag, "", 0, context);
                // Lowercasing lets "1.5X" match the pattern as well.
                if (!tag.toLowerCase(Locale.ROOT).matches(REGEX_FATOR_DINAMICO)) {
                    if (Util.ehVazio(tipo)) {
                        tagItens.put(tag, null);
                    }
                }
            }
        }
        return tagItens;
    }

    /**
     * Hides the container when it is missing, when the map is null or when the map is empty.
     * Otherwise it drops the previous chips and inflates one row per entry, so repeated calls
     * never stack duplicates.
     */
    private void popularFlexbox(Map<String, Integer> tags) {
        if (flexboxLayout == null || tags == null) { // garantir que a viewflexbox exista
            if (flexboxLayout != null) {
                flexboxLayout.setVisibility(View.GONE);
            }
            return;
        }

        // torna a visibilização da flexbox como visível
        flexboxLayout.setVisibility(View.VISIBLE);

        // checar se o mapa está vazio, para ocultar a view e sair do método
        if (tags.isEmpty()) {
            flexboxLayout.setVisibility(View.GONE);
            return;
        }

        // remove todas as views anteriores da flexbox
        flexboxLayout.removeAllViews();

        // obtém o inflater para o layout
        LayoutInflater inflater = LayoutInflater.from(context);

        // Shown again here because the empty-map branch above may have hidden it on this same
        // call.
        flexboxLayout.setVisibility(View.VISIBLE);

        for (Map.Entry<String, Integer> entry : tags.entrySet()) { // itera o mapa
            View tagView = inflater.inflate(R.layout.tags_row_flexbox, flexboxLayout, false); // infla a view da tag
            TextView txtTag = tagView.findViewById(R.id.txtTag); // instancia o textview
            txtTag.setText(entry.getKey()); // seta o texto
            ImageView imgTag = tagView.findViewById(R.id.imgTag); // instancia o imageview
            // A null or 0 value means the label was added without an icon, so the image is
            // collapsed.
            if (entry.getValue() != null && entry.getValue() != 0) { // caso seja adicionado o valor da tag
                imgTag.setImageResource(entry.getValue()); // insere o resId da imagem
                imgTag.setVisibility(View.VISIBLE); // deixa a imgTag como sendo visível
            } else {
                imgTag.setVisibility(View.GONE); // deixa a imgTag como sendo invisível
            }
            flexboxLayout.addView(tagView);
        }
    }

    /**
     * Returns without touching any view when the ride or the Context is missing. Otherwise it sets
     * the text and visibility of every row: observation, top value, the "new" label, order number,
     * schedule or notice, travel fee, payment and value per km.
     */
    public void popularViewsAceite(boolean isHabilitarCarteiraCredito) {
        if (corridaObj == null || context == null) {
            return;
        }

        ConfiguracaoTaxistaSetupObj configuracaoTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(context);
        String observacao = corridaObj.getObservacao();
        String tipoOperacao = corridaObj.getTipoOperacao();
        double valorSolicitacao = corridaObj.getValorGanho();
        double distanciaCorrida = corridaObj.getEstimativaKm();
        String qtdParadas = corridaObj.getQtdParadas();
        boolean isRetorno = corridaObj.isRetorno();
        String enderecoPartida = corridaObj.getEnderecoPartida();
        String id = corridaObj.getId();
        String avisoSolicitacao = corridaObj.getAvisoTaxista();
        double taxaDeslocamento = corridaObj.getTaxaDeslocamento();
        String tipoPagamento = corridaObj.getTipoPagamento();
        String nomeEmpresa = corridaObj.getNomeEmpresa();
        Float descontoTipoPagamento = corridaObj.getPercDesconto();
        // A missing discount counts as 0 percent for the payment formatting.
        float percDesconto = descontoTipoPagamento != null ? descontoTipoPagamento : 0;
        boolean isExibirValorKm = corridaObj.isExibirValorKmAceiteApp();
        double valorKm = corridaObj.getValorKm();
        String siglaMoeda = configuracaoTaxistaObj.getSiglaMoeda();

        String dataProgramada = null;
        String horaProgramada = null;
        String antecedenciaProgramada = null;

        boolean isProgramada = false;
        // Only scheduled rides carry a date, an hour and an advance notice, which feed the
        // schedule banner further down.
        if (corridaObj instanceof CorridasProgramadasObj.CorridaProgramadaJson) {
            isProgramada = true;
            CorridasProgramadasObj.CorridaProgramadaJson corridaProgramadaJson = (CorridasProgramadasObj.CorridaProgramadaJson) corridaObj;
            dataProgramada = corridaProgramadaJson.getData();
            horaProgramada = corridaProgramadaJson.getHora();
            antecedenciaProgramada = corridaProgramadaJson.getAntecedencia();
        }

        // Delivery rides change the top text and the route distance shown by carregarRota.
        boolean isEntrega = DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipoOperacao);

        // Observação
        if (Util.ehVazio(observacao)) {
            layObservacao.setVisibility(View.GONE);
        } else {
            layObservacao.setVisibility(View.VISIBLE);
            txtObservacao.setText(observacao);
        }

        // Valor/Observação do Topo.
        String valorTopo;

        // For a delivery, the top line is a summary built from value, distance, stop count and
        // return flag. For any other ride it is the formatted value, or empty when the value is 0
        // or less.
        if (isEntrega) {
            // Se for uma entrega a observação do topo irá conter os dados da entrega.
            valorTopo = Util.gerarObservacaoSolicitacao(
                    context,
                    valorSolicitacao,
                    distanciaCorrida,
                    qtdParadas,
                    isRetorno
            );
        } else {
            // Caso contrário, havendo um valor maior que zero, ele será apresentado no topo.
            valorTopo = (valorSolicitacao > 0) ? Util.formatarMoeda(valorSolicitacao, siglaMoeda) : "";
        }

        if (!Util.ehVazio(valorTopo)) {
            txtObsTop.setText(valorTopo);
            txtObsTop.setVisibility(View.VISIBLE);
        } else {
            txtObsTop.setVisibility(View.GONE);
        }

        // Nova Solicitação
        if (Util.ehVazio(enderecoPartida) || (DetalhesCorridaJson.TIPO_OPERACAO_PASSAGEIRO.equals(tipoOperacao) && !Util.ehVazio(valorTopo))) { // "NOVA" SOLICITAÇÃO/ENTREGA
            // The "new" label shows when the pickup address is empty, or when a passenger ride has
            // a non-empty top value. In every other case it is hidden.
            txtNovaSolicitacao.setVisibility(View.VISIBLE);
        } else {
            txtNovaSolicitacao.setVisibility(View.GONE);
        }

        // OS
        if (!Util.ehVazio(id)) {
            txtOS.setVisibility(View.VISIBLE);
        } else {
            txtOS.setVisibility(View.GONE);
        }
        // The text is set even when id is empty, but in that case the view was hidden just above.
        String textoOs = context.getString(R.string.os_titulo) + " " + id;
        txtOS.setText(textoOs);

        // Corrida Programada em cima.
        if (isProgramada && (dataProgramada != null && horaProgramada != null && antecedenciaProgramada != null)) {
            // Integer.parseInt throws NumberFormatException when the advance value is not numeric.
            // The banner string takes the date-hour and the advance as its two arguments.
            String dataHoraFormatada = getDataHoraFormatada(dataProgramada, horaProgramada);
            int antecedenciaProgramadaInt = Integer.parseInt(antecedenciaProgramada);

            /* Recebe a string com indices (R.string.corrida_programada_aviso) que irá concatenar,
            a dataHoraFormatada e a antecedencia. */
            txtCorridaProgramadaAviso.setText(
                    Util.getDynamicString(
                            context,
                            R.string.corrida_programada_aviso,
                            new Object[]{dataHoraFormatada, antecedenciaProgramadaInt}
                    )
            );
            layAgendamento.setVisibility(View.VISIBLE);
        } else if (!Util.ehVazio(avisoSolicitacao)) {
            // A complete scheduled ride takes priority over the server notice. Both share the same
            // banner layout, which is hidden when neither applies.
            layAgendamento.setVisibility(View.VISIBLE);
            txtCorridaProgramadaAviso.setText(avisoSolicitacao);
        } else {
            layAgendamento.setVisibility(View.GONE);
        }

        // Taxa Deslocamento
        if (taxaDeslocamento > 0) {
            // Only a positive fee shows, formatted in the configured currency and placed into the
            // ganho_pelo_deslocamento template.
            String valorDeslocamentoFormatado = Util.formatarMoeda(taxaDeslocamento, siglaMoeda);
            txtTaxaDeslocamento.setText(String.format(context.getString(R.string.ganho_pelo_deslocamento), valorDeslocamentoFormatado));
            txtTaxaDeslocamento.setVisibility(View.VISIBLE);
        } else {
            txtTaxaDeslocamento.setVisibility(View.GONE);
        }

        // Tipo de Pagamento.
        String tipoPagamentoFormatado = Util.formatTipoPagamento(tipoPagamento, nomeEmpresa, percDesconto, context);
        if (Util.ehVazio(tipoPagamentoFormatado)) {
            layPagamento.setVisibility(View.GONE);
        } else {
            layPagamento.setVisibility(View.VISIBLE);

            // Wraps the lowercased payment text in the carteira_credito_e template when the credit
            // wallet is enabled.
            if (isHabilitarCarteiraCredito) {
                tipoPagamentoFormatado = context.getString(R.string.carteira_credito_e, tipoPagamentoFormatado.toLowerCase(Locale.ROOT));
            }
            txtPagamento.setText(tipoPagamentoFormatado);
            // A resource id of 0 means the payment type has no icon, and so does a drawable that
            // fails to load. Both cases hide the image.
            int drawableResId = Util.getIconeTipoPagamento(tipoPagamento);
            if (drawableResId != 0) {
                Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
                if (drawable != null) {
                    imgPagamentoView.setImageDrawable(drawable);
                    imgPagamentoView.setVisibility(View.VISIBLE);
                } else {
                    imgPagamentoView.setVisibility(View.GONE);
                }
            } else {
                imgPagamentoView.setVisibility(View.GONE);
            }
        }
        // Valor/km
        if (!isExibirValorKm || valorKm <= 0) {
            // Hidden unless the ride enables it and the value is positive. Otherwise the formatted
            // currency gets "/km" appended.
            txtValorKm.setVisibility(View.GONE);
        } else {
            String valorKmFormatado = Util.formatarMoeda(valorKm, siglaMoeda) + "/km";
            txtValorKm.setText(valorKmFormatado);
            txtValorKm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes characters 0–2 and 3–5 of the hour, so "14:30:00" gives "14:30". A ride dated today
     * shows only the hour, and any other date shows the formatted date, " - " and the hour. An
     * empty date or hour yields "".
     */
    private static String getDataHoraFormatada(String dataProgramada, String horaProgramada) {
        if (Util.ehVazio(dataProgramada) || Util.ehVazio(horaProgramada)) {
            return "";
        }
        String hora = horaProgramada.substring(0, Math.min(horaProgramada.length(), 2)) +
                ":" +
                horaProgramada.substring(3, Math.min(horaProgramada.length(), 5));
        if (Util.getDataDiaHoje() != null && Util.getDataDiaHoje().equals(dataProgramada)) {
            return hora;
        } else {
            return Util.getDataFormatada(dataProgramada) + " - " + hora;
        }
    }

    /**
     * Builds the route list in fixed order: pickup, stops, destination. corrida must not be
     * null.
     */
    public void carregarRota(CorridaJson corrida, Double distanciaEmbarque) {
        String enderecoPartida = corrida.getEnderecoPartida();
        String bairroPartida = corrida.getBairroPartida();
        String nomeCidadeOrigem = corrida.getNomeCidadePartida();
        ArrayList<ParadaObj> paradas = corrida.getParadas();
        int qtdParadas = corrida.getQtdParadasRota();
        String enderecoDesejado = corrida.getEnderecoDesejado();
        String bairroDesejado = corrida.getBairroDesejado();
        String nomeEmpresa = corrida.getNomeEmpresa();
        double estimativaKm = corrida.getEstimativaKm();
        int estimativaMin = corrida.getEstimativaTempoMinutos();
        String tipoOperacao = corrida.getTipoOperacao();
        boolean isRetornoRota = corrida.isRetornoRota();

        ArrayList<EnderecoRota> listaRotas = new ArrayList<>();

        // The pickup row joins the address and the neighbourhood with " - ". The city is appended
        // after ", " only when it is non-empty and differs, ignoring case, from the configured
        // flag city. For example, "Rua A", "Centro" and "CityB" give "Rua A - Centro, CityB".
        if (!Util.ehVazio(enderecoPartida)) {
            EnderecoRota enderecoRota = new EnderecoRota();
            String endereco = enderecoPartida;
            if (!Util.ehVazio(bairroPartida)) {
                endereco = endereco + (Util.ehVazio(endereco) ? "" : " - ") + bairroPartida;
            }
            ConfiguracaoTaxistaSetupObj configTaxista = ConfiguracaoTaxistaSetupObj.carregar(context);
            enderecoRota.setEndereco(Util.ehVazio(nomeCidadeOrigem) || nomeCidadeOrigem.equalsIgnoreCase(configTaxista.getNomeCidadeBandeira()) ? endereco : endereco + (Util.ehVazio(endereco) ? "" : ", ") + nomeCidadeOrigem);
            enderecoRota.setTipo(EnderecoRota.ENDERECO_PARTIDA);
            listaRotas.add(enderecoRota);
        }
        // Each stop in the list becomes its own row, using the same address and neighbourhood
        // joining as the pickup.
        if (paradas != null && !paradas.isEmpty()) {
            for (ParadaObj parada : paradas) {
                EnderecoRota enderecoRota = new EnderecoRota();
                String endereco = parada.getEndereco_parada();
                if (!Util.ehVazio(parada.getBairro_parada())) {
                    endereco = endereco + (Util.ehVazio(endereco) ? "" : " - ") + parada.getBairro_parada();
                }
                enderecoRota.setEndereco(endereco);
                enderecoRota.setTipo(EnderecoRota.ENDERECO_PARADA);
                listaRotas.add(enderecoRota);
            }
        } else if (qtdParadas > 0) {
            // When the ride reports stops but carries no stop list, a single blank stop row is
            // added, so the route still shows that the ride has stops.
            EnderecoRota enderecoRota = new EnderecoRota();
            enderecoRota.setEndereco("");
            enderecoRota.setTipo(EnderecoRota.ENDERECO_PARADA);
            listaRotas.add(enderecoRota);
        }

        if (!Util.ehVazio(enderecoDesejado)) {
            EnderecoRota enderecoRota = new EnderecoRota();
            // The destination row adds " - " and the neighbourhood only when the neighbourhood is
            // non-empty.
            String endereco = Util.ehVazio(bairroDesejado) ? enderecoDesejado : enderecoDesejado + (Util.ehVazio(enderecoDesejado) ? "" : " - ") + bairroDesejado;
            enderecoRota.setEndereco(endereco);
            enderecoRota.setTipo(EnderecoRota.ENDERECO_DESTINO);
            listaRotas.add(enderecoRota);
        }

        if (!listaRotas.isEmpty()) {
            RotaAdapter rotaAdapter;
            // The distance estimate reaches the adapter only for passenger rides. Every other
            // operation type passes 0.
            rotaAdapter = new RotaAdapter(context, R.layout.list_rota_row, true, qtdParadas, listaRotas, nomeEmpresa, distanciaEmbarque, DetalhesCorridaJson.TIPO_OPERACAO_PASSAGEIRO.equals(tipoOperacao) ? estimativaKm : 0, estimativaMin, tipoOperacao, isRetornoRota);
            rvRota.setLayoutManager(new LinearLayoutManager(context));
            rvRota.setAdapter(rotaAdapter);
            rvRota.setVisibility(View.VISIBLE);
        } else {
            // With no pickup, stops or destination, the route list is hidden instead of showing an
            // empty adapter.
            rvRota.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the thumb back to progress 50 and the timer bar back to its untranslated position.
     * This runs when a drag ends between the reject and accept thresholds, and when the slide
     * control is first shown.
     */
    private void resetSlide() {
        if (seekAceitar != null) {
            seekAceitar.setProgress(50);
        }
        if (progressBarTemporizador != null) {
            progressBarTemporizador.setTranslationX(0);
        }
    }

    /**
     * Input is in km: values below 1 are shown in metres, for example 0.35 gives "350 m", and
     * larger values are shown in Km with two decimals. A null value or one below 0.01 returns
     * null, so the chip is not shown.
     */
    private static String getTextoDistanciaTagAceite(Double distanciaAteOrigemCorridaAceite) {
        if (distanciaAteOrigemCorridaAceite == null || distanciaAteOrigemCorridaAceite < 0.01) {
            return null;
        }

        return distanciaAteOrigemCorridaAceite < 1
                ? String.format("%.0f m", distanciaAteOrigemCorridaAceite * 1000)
                : String.format("%.2f Km", distanciaAteOrigemCorridaAceite);
    }

    /**
     * Delivery-only drivers get a store icon on the distance chip, and everyone else gets a person
     * icon.
     */
    private int getIconeDistanciaTagAceite() {
        return ConfiguracaoTaxistaSetupObj.carregar(context).isFaz_somente_entregas()
                ? R.drawable.ic_store3
                : R.drawable.ic_person_theme;
    }

    /**
     * The bar's progress is the number of milliseconds since the start. Because
     * inicializarViewsAceiteCountdown sets the max to TEMPO_ACEITE_SEGUNDOS × 1000, the bar fills
     * over the accept window. The method reposts itself every 50 ms while the countdown flag is
     * true. Once the flag is false, it empties the bar and clears the start time.
     */
    private void animarProgressBarTemporizador() {
        if (tempoInicioExibicaoAceite == 0) {
            tempoInicioExibicaoAceite = SystemClock.elapsedRealtime();
        }

        progressBarTemporizador.setProgress((int) (SystemClock.elapsedRealtime() - tempoInicioExibicaoAceite));

        if (contandoSegundosRestantes) {
            handler.postDelayed(this::animarProgressBarTemporizador, 50);
        } else {
            progressBarTemporizador.setProgress(0);
            tempoInicioExibicaoAceite = 0;
        }
    }

    /**
     * Must be called before contarTempoAceite, which returns immediately when the flag is false.
     * Clearing the start time makes the next bar cycle begin at 0.
     */
    public void reiniciarTempoAceite() {
        this.contandoSegundosRestantes = true;
        this.tempoInicioExibicaoAceite = 0;
    }

    public void setContandoSegundosRestantes(boolean contandoSegundosRestantes) {
        this.contandoSegundosRestantes = contandoSegundosRestantes;
    }

    public boolean isContandoSegundosRestantes() {
        return contandoSegundosRestantes;
    }

    public void setSegundosRestantes(int segundosRestantes) {
        this.segundosRestantes = segundosRestantes;
    }

    /**
     * Shows the starting seconds before the first tick. Slide mode uses the timer bar and the "Ns"
     * text. Button mode writes the aceitar string followed by the seconds in parentheses on the
     * accept button.
     */
    public void inicializarViewsAceiteCountdown(boolean arrastarParaAceitar) {
        seekAceitar.setThumb(Util.getBotaoAceiteOperacao(context, true));

        if (arrastarParaAceitar) {
            progressBarTemporizador.setMax(FloatingAceiteWidget.TEMPO_ACEITE_SEGUNDOS * 1000);
            progressBarTemporizador.setProgress(0);
            txtCountdown.setVisibility(View.VISIBLE);
            txtCountdown.setText(segundosRestantes + "s");
        } else {
            String textoBotao = context.getString(R.string.aceitar) + " (" + segundosRestantes + ")";
            btnAceitar.setText(textoBotao);
        }
    }

    /**
     * Each tick, one second after scheduling, shows the current value, decrements it and schedules
     * the next tick while the value stays at 0 or above. For example, starting from 3 it shows 3,
     * 2, 1 and 0, the value then becomes -1, and onFinish runs about four seconds after the first
     * call. Clearing the flag before a pending tick makes that tick run onCancelled instead.
     */
    public void contarTempoAceite(boolean arrastarParaAceitar, Runnable onFinish, Runnable onCancelled) {
        if (!contandoSegundosRestantes) return;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contandoSegundosRestantes) {
                    if (arrastarParaAceitar) {
                        animarProgressBarTemporizador();

                        // Post-decrement: the text shows the value before it is reduced.
                        txtCountdown.setText(segundosRestantes-- + "s");
                        txtCountdown.setVisibility(View.VISIBLE);
                    } else {
                        String textoBotao = context.getString(R.string.aceitar) + " (" + segundosRestantes-- + ")";
                        btnAceitar.setText(textoBotao);
                    }

                    // Going below zero also ends the 50 ms bar loop, because that loop reads the
                    // same flag.
                    contandoSegundosRestantes = segundosRestantes >= 0;

                    if (contandoSegundosRestantes) {
                        contarTempoAceite(arrastarParaAceitar, onFinish, onCancelled);
                    } else {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                } else if (onCancelled != null) {
                    onCancelled.run();
                }
            }
        }, 1000);
    }

    /**
     * Hint animation: the view's translationX swings toward the seek bar's x plus the offset and
     * back, then toward minus that x minus the offset and back. The set's 500 ms is applied to
     * each child, so the whole motion takes about two seconds. It returns null when disabled,
     * which the cancel code checks for.
     */
    private AnimatorSet animarAceite(View view, boolean isExibirAnimacao) {
        if (isExibirAnimacao) {
            AnimatorSet slideAnimation = new AnimatorSet();

            float posInicial = seekAceitar.getX();
            float posInvertida = seekAceitar.getX() * (-1);

            // Cria leve animação para "convidar" a slidar o botão.
            ObjectAnimator animacaoAvancar = ObjectAnimator.ofFloat(view, "translationX", posInicial + OFFSET_ICONE_ANIMACAO);
            animacaoAvancar.setRepeatMode(ValueAnimator.REVERSE);
            animacaoAvancar.setRepeatCount(1);
            ObjectAnimator animacaoVoltar = ObjectAnimator.ofFloat(view, "translationX", posInvertida - OFFSET_ICONE_ANIMACAO);
            animacaoVoltar.setRepeatMode(ValueAnimator.REVERSE);
            animacaoVoltar.setRepeatCount(1);

            slideAnimation.playSequentially(animacaoAvancar, animacaoVoltar);
            slideAnimation.setDuration(500);
            slideAnimation.start();
            return slideAnimation;
        }
        return null;
    }

    /**
     * Swaps to the tap layout. The reject button shows only when the flag passed in is true.
     */
    public void exibirBotaoClicavel(boolean arrastarParaRecusar) {
        if (arrastarParaRecusar) {
            btnRecusar.setVisibility(View.VISIBLE);
        } else {
            btnRecusar.setVisibility(View.GONE);
        }
        clBottomArrastavel.setVisibility(View.GONE);
        layBottomClicavel.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps to the slide layout and schedules the hint on both the timer bar and the seek bar one
     * second later. The hint is skipped if the user touches the control before then.
     */
    public void exibirBotaoArrastavel(Runnable onAceitar, Runnable onRejeitar) {
        clBottomArrastavel.setVisibility(View.VISIBLE);
        layBottomClicavel.setVisibility(View.GONE);

        exibirAnimacaoSeekAceite = true;
        seekAceitar.postDelayed(() -> {
            progressBarAnimation = animarAceite(progressBarTemporizador, exibirAnimacaoSeekAceite);
            seekAceiteAnimation = animarAceite(seekAceitar, exibirAnimacaoSeekAceite);
        }, 1000);

        seekAceitar.setThumb(Util.getBotaoAceiteOperacao(context, true));

        resetSlide();

        seekAceitar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, a position between the two thresholds snaps back to the middle. A
                // position above the accept threshold plays the accept sound and runs onAceitar. A
                // position below the reject threshold vibrates for 100 ms and runs onRejeitar.
                if ((seekAceitar.getProgress() >= FloatingAceiteWidget.PROGRESSO_RECUSA) && (seekAceitar.getProgress() <= FloatingAceiteWidget.PROGRESSO_ACEITE)) {
                    resetSlide();
                } else if (seekAceitar.getProgress() > FloatingAceiteWidget.PROGRESSO_ACEITE && !botaoArrastavelAtuou) {
                    // Aceitou a corrida direto no botão de aceite
                    SoundManager.play(context, "ACEITAR");
                    botaoArrastavelAtuou = true;
                    if (onAceitar != null) {
                        onAceitar.run();
                    }
                } else if ((seekAceitar.getProgress() < FloatingAceiteWidget.PROGRESSO_RECUSA) && !botaoArrastavelAtuou) {
                    SoundManager.vibrate(context, 100L, 0, 0);

                    // Recusou a corrida direto no botão de aceite
                    botaoArrastavelAtuou = true;
                    if (onRejeitar != null) {
                        onRejeitar.run();
                    }
                }
                botaoArrastavelAtuou = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Turning this off makes the pending delayed hint call animarAceite with false, so
                // no animation is created.
                exibirAnimacaoSeekAceite = false;

                if (progressBarAnimation != null) {
                    // Listeners are removed before end and cancel, so stopping the hint does not
                    // fire any animation callbacks.
                    progressBarAnimation.removeAllListeners();
                    progressBarAnimation.end();
                    progressBarAnimation.cancel();
                }

                if (seekAceiteAnimation != null) {
                    seekAceiteAnimation.removeAllListeners();
                    seekAceiteAnimation.end();
                    seekAceiteAnimation.cancel();
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Any movement of the thumb, from the user or from code, also stops the hint, so
                // the hint cannot fight the drag.
                if (progressBarAnimation != null) {
                    progressBarAnimation.removeAllListeners();
                    progressBarAnimation.end();
                    progressBarAnimation.cancel();
                }

                if (seekAceiteAnimation != null) {
                    seekAceiteAnimation.removeAllListeners();
                    seekAceiteAnimation.end();
                    seekAceiteAnimation.cancel();
                }

                // Keeps the timer bar following the thumb horizontally: its x is the thumb's
                // centre minus half of the seek bar's start padding.
                Rect bounds = seekBar.getThumb().getBounds();
                progressBarTemporizador.setX(bounds.centerX() - (float) seekBar.getPaddingStart() / 2);
            }
        });

        ((AnimationDrawable) imgSeekAceitar.getDrawable()).start();
        ((AnimationDrawable) imgSeekRejeitar.getDrawable()).start();
    }
}
