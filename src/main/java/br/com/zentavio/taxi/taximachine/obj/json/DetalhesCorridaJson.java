/*
 * Holds the two tipo_operacao codes: "P" for passenger rides and "E" for deliveries.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

/**
 * Codes of CorridaJson.tipo_operacao.
 */
public class DetalhesCorridaJson {
    public static final String TIPO_OPERACAO_PASSAGEIRO = "P";
    public static final String TIPO_OPERACAO_ENTREGA = "E";
}
