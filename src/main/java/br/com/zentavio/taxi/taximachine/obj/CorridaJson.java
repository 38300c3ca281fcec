/*
 * Holds the data for one ride. The snake_case fields carry the raw values, and the camelCase
 * accessors expose them. Most accessors read or write a single field. A few derive their result
 * instead: the four payment checks compare tipo_pagamento with one-letter codes, getNomeEmpresa
 * reaches into the nested empresa object, and getAvisoTaxista filters the stored warning through
 * Util using the payment type, company name and category. Those derived getters read the other
 * fields at call time, so their answers follow whatever tipo_pagamento, empresa and nome_categoria
 * hold at that moment.
 */
package br.com.zentavio.taxi.taximachine.obj;

import br.com.zentavio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.zentavio.taxi.taximachine.obj.json.ParadaObj;
import br.com.zentavio.taxi.taximachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class CorridaJson implements Serializable, Cloneable {

	/**
	 * Boxed so it can be absent. isSolicitacaoViaApp turns a null here into false.
	 */
	protected Boolean solicitacao_via_app;
	protected String id;
	protected String fator;
	protected String complemento_partida;
	protected String lat_partida;
	protected String lng_partida;
	protected String nome_cidade_partida;
	protected String referencia_partida;
	protected String bairro_partida;
	protected String bairro_desejado;
	protected String observacao;
	protected String aviso_taxista;
	protected String endereco_partida;
	protected String apelido_endereco_partida;
	protected String endereco_desejado;
	protected String tipo_pagamento;
	/**
	 * This text count is kept apart from the int qtd_paradas_rota. The class gives it a getter but
	 * no setter.
	 */
	protected String qtd_paradas;
	protected String tipo_operacao;
	protected String nome_categoria;
	protected double estimativa_km;
	protected int estimativa_tempo_minutos;
	protected int qtd_paradas_rota;
	protected ArrayList<ParadaObj> paradas;
	protected boolean retorno;
	/**
	 * May be null, and getPercDesconto returns it unchanged, so unboxing it without a check throws
	 * NullPointerException.
	 */
	protected Float perc_desconto;
	protected boolean retorno_rota;
	protected boolean aceita_cartao_credito;
	protected boolean aceita_cartao_debito;
	protected boolean pedido_via_ticket;
	protected boolean pedido_via_voucher;
	protected double valor_ganho;
	protected double valor_km;
	protected boolean exibir_valor_km_aceite_app;
	protected String nome_bandeira_chamada;
	/**
	 * Also boxed and returned unchanged by getClienteEspecificouTaxista, so callers must handle
	 * null before unboxing it to a boolean.
	 */
	protected Boolean cliente_especificou_taxista;
	protected String[] tags;
	protected float avaliacao_media;
	protected double taxa_deslocamento;
	protected CorridasDisponiveisObj.Empresa empresa;

	/**
	 * One-letter payment codes matched against tipo_pagamento: C is credit card, B is debit card,
	 * T is ticket and V is voucher.
	 */
	private static final String PAGAMENTO_CREDITO = "C";
	private static final String PAGAMENTO_DEBITO = "B";
	private static final String PAGAMENTO_TICKET = "T";
	private static final String PAGAMENTO_VOUCHER = "V";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public Boolean getClienteEspecificouTaxista() {
		return cliente_especificou_taxista;
	}
	
	public void setClienteEspecificouTaxista(Boolean clienteEspecificouTaxista) {
		this.cliente_especificou_taxista = clienteEspecificouTaxista;
	}
	
	public String getEnderecoPartida() {
		return endereco_partida;
	}
	
	public void setEnderecoPartida(String enderecoPartida) {
		this.endereco_partida = enderecoPartida;
	}
	
	public String getComplementoPartida() {
		return complemento_partida;
	}

	public void setComplementoPartida(String complementoPartida) {
		this.complemento_partida = complementoPartida;
	}

	public String getBairroPartida() {
		return bairro_partida;
	}

	public void setBairroPartida(String bairroPartida) {
		this.bairro_partida = bairroPartida;
	}

    /**
     * Como que a corrida vai ser paga ...
     */
	public boolean isAceitaCartaoCredito() {
	    // The answer comes only from tipo_pagamento. Calling equals on the constant makes a null
	    // payment type give false instead of throwing. Example: "C" gives true here and false in
	    // the debit, ticket and voucher checks.
	    return PAGAMENTO_CREDITO.equals(getTipoPagamento());
    }

    /**
     * Como que a corrida vai ser paga ...
     */
	public void setAceitaCartaoCredito(boolean aceitaCartaoCredito) {
		this.aceita_cartao_credito = aceitaCartaoCredito;
	}

	public boolean isPedidoViaTicket() {
	    // True only when tipo_pagamento is exactly "T"; the comparison is case-sensitive, so "t"
	    // gives false.
	    return PAGAMENTO_TICKET.equals(getTipoPagamento());
    }

	public void setPedidoViaTicket(boolean pedidoViaTicket) {
		this.pedido_via_ticket = pedidoViaTicket;
	}

    public boolean isPedidoViaVoucher() {
        // True only for "V". A null or any other code gives false.
        return PAGAMENTO_VOUCHER.equals(getTipoPagamento());
    }

    public void setPedidoViaVoucher(boolean pedidoViaVoucher) {
        this.pedido_via_voucher = pedidoViaVoucher;
    }

    /**
	 * Como que a corrida vai ser paga ...
	 */
	public boolean isAceitaCartaoDebito() {
	    // True only for "B", so a ride with code "C" reports false here even though it is also a
	    // card payment.
	    return PAGAMENTO_DEBITO.equals(getTipoPagamento());
    }

	/**
	 * Como que a corrida vai ser paga ...
	 */
	public void setAceitaCartaoDebito(boolean aceitaCartaoDebito) {
		this.aceita_cartao_debito = aceitaCartaoDebito;
	}
	
	public String getObservacao() {
		return observacao;
	}
	
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getNomeEmpresa() {
		// Returns null when no company is attached, and getAvisoTaxista passes that null on to
		// Util as it is.
		if(empresa != null) return empresa.getNome();
		return null;
	}

	public CorridasDisponiveisObj.Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(CorridasDisponiveisObj.Empresa empresa) {
		this.empresa = empresa;
	}

	public String[] getTags() {
		return tags;
	}
	public void setTags(String[] tags) { this.tags = tags; }

	public String getFator() {
		return fator;
	}
	public void setFator(String fator) { this.fator = fator; }

	public float getAvaliacaoMedia() {
		return avaliacao_media;
	}
	public void setAvaliacaoMedia(float avaliacao_media) { this.avaliacao_media = avaliacao_media; }

	public String getReferenciaPartida() {
		return referencia_partida;
	}

	public void setReferenciaPartida(String referenciaPartida) {
		referencia_partida = referenciaPartida;
	}

	public String getAvisoTaxista() {
		// The warning goes through two passes in order. Util.removerPagamentoDeAlerta runs first
		// with the payment code and company name, then Util.removerCategoriaDeAlerta runs on that
		// result with the category name. The aviso_taxista field itself is never changed, so every
		// call filters the raw text again.
		String avisoSemPagto = Util.removerPagamentoDeAlerta(aviso_taxista, getTipoPagamento(), getNomeEmpresa());
		return Util.removerCategoriaDeAlerta(nome_categoria, avisoSemPagto);
	}
	public void setAvisoTaxista(String avisoTaxista) {
		this.aviso_taxista = avisoTaxista;
	}

	/**
	 * The coordinates are kept as text, so callers must parse them before doing any numeric work.
	 */
	public String getLatPartida() {
		return lat_partida;
	}

	public void setLatPartida(String lat_partida) {
		this.lat_partida = lat_partida;
	}

	public String getLngPartida() {
		return lng_partida;
	}

	public void setLngPartida(String lngPartida) {
		this.lng_partida = lngPartida;
	}

	public String getNomeBandeiraChamada() {
		return nome_bandeira_chamada;
	}

	public void setNomeBandeiraChamada(String nomeBandeiraChamada) {
		this.nome_bandeira_chamada = nomeBandeiraChamada;
	}

	public boolean isSolicitacaoViaApp() {
		// Unboxes without risk of a null error: both null and false give false.
		return solicitacao_via_app != null && solicitacao_via_app;
	}
	public void setSolicitacaoViaApp(Boolean solicitacaoViaApp) {
		this.solicitacao_via_app = solicitacaoViaApp;
	}

	public String getTipoPagamento() {
		return tipo_pagamento;
	}

	public void setTipoPagamento(String tipoPagamento) {
		this.tipo_pagamento = tipoPagamento;
	}

	public Float getPercDesconto() {
		return perc_desconto;
	}

	public void setPercDesconto(Float percDesconto) {
		this.perc_desconto = percDesconto;
	}

	public String getNomeCidadePartida() {
		return nome_cidade_partida;
	}

	public void setNomeCidadePartida(String nomeCidadePartida) {
		nome_cidade_partida = nomeCidadePartida;
	}

	public String getApelidoEnderecoPartida() {
		return apelido_endereco_partida;
	}

	public void setApelidoEnderecoPartida(String apelidoEnderecoPartida) {
		apelido_endereco_partida = apelidoEnderecoPartida;
	}

	public String getTipoOperacao() {
		return tipo_operacao;
	}

    public void setTipoOperacao(String tipoOperacao) {
        tipo_operacao = tipoOperacao;
    }

	public String getNomeCategoria() {
		return nome_categoria;
	}

	public void setNomeCategoria(String nomeCategoria) {
		nome_categoria = nomeCategoria;
	}

	public void setParadas(ArrayList<ParadaObj> paradas) {
		this.paradas = paradas;
	}
	
	/**
	 * Returns the stored list itself, not a copy, so a caller's changes to it show up in this
	 * object.
	 */
	public ArrayList<ParadaObj> getParadas() {
		return paradas;
	}
	
	public void setQtdParadasRota(int qtdParadasRota) {
		this.qtd_paradas_rota = qtdParadasRota;
	}
	
	public int getQtdParadasRota() {
		return qtd_paradas_rota;
	}
	
	public String getQtdParadas() {
		return qtd_paradas;
	}
	
	public void setEnderecoDesejado(String enderecoDesejado) {
		this.endereco_desejado = enderecoDesejado;
	}
	
	public String getEnderecoDesejado() {
		return endereco_desejado;
	}
	
	public String getBairroDesejado() {
		return bairro_desejado;
	}

	public void setRetorno(boolean retorno) {
		this.retorno = retorno;
	}

	public boolean isRetorno() {
		return this.retorno;
	}
	
	public boolean isRetornoRota() {
		return this.retorno_rota;
	}
	
	public void setRetornoRota(boolean retornoRota) {
		this.retorno_rota = retornoRota;
	}

	public double getValorGanho() {
		return valor_ganho;
	}

	public double getValorKm() {
		return valor_km;
	}

	/**
	 * There is no setter for this flag in this class.
	 */
	public boolean isExibirValorKmAceiteApp() { return exibir_valor_km_aceite_app; }

	public void setEstimativaKm(double estimativa_km) {
		this.estimativa_km = estimativa_km;
	}
	
	public double getEstimativaKm() {
		return estimativa_km;
	}
	
	public int getEstimativaTempoMinutos() {
		return estimativa_tempo_minutos;
	}
	
	public void setEstimativaTempoMinutos(int estimativa_tempo_minutos) {
		this.estimativa_tempo_minutos = estimativa_tempo_minutos;
	}

	public double getTaxaDeslocamento() {
		return taxa_deslocamento;
	}

	public void setTaxaDeslocamento(double taxaDeslocamento) {
		this.taxa_deslocamento = taxaDeslocamento;
	}
}
