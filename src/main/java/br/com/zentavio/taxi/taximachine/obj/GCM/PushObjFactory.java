/*
 * Turns a push's string data map into a PushPayloadObj with Gson, and sorts pushes by comparing
 * their pushType with the TIPO_* codes. criar copies the map and takes out the nested message. It
 * maps the remaining keys onto fields through a JSON round trip, then parses the message on its
 * own. The is* checks call equals on the constant, so a null pushType gives false instead of
 * throwing.
 */
package br.com.zentavio.taxi.taximachine.obj.GCM;

import br.com.zentavio.taxi.taximachine.obj.json.MensagemJson;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds PushPayloadObj from the data map of a push and tells push kinds apart.
 */
public class PushObjFactory {
    public static final String TIPO_PONTO_APOIO = "20";
    public static final String TIPO_MCH_PAY_OPERACAO_CREDITO = "30";
    public static final String TIPO_DESAFIO_CANCELADO = "41";
    public static final String TIPO_DIAGNOSTICO = "diagnostico";

    /**
     * Keys are the PushPayloadObj field names; "mensagemWAJson" holds a MensagemJson as JSON text.
     */
    public static PushPayloadObj criar(Map<String, String> dados) {
        Gson gson = new Gson();
        // Works on a copy so that removing the message key leaves the caller's map untouched.
        Map<String, String> campos = new HashMap<>(dados);
        // This value is itself JSON text; left in the map, Gson would meet a string where the
        // MensagemJson field expects an object.
        String mensagem = campos.remove("mensagemWAJson");
        PushPayloadObj payload = gson.fromJson(gson.toJson(campos), PushPayloadObj.class);
        // A missing key leaves mensagem null, and Gson's fromJson returns null for a null string,
        // so the message field stays null.
        payload.setMensagemWAJson(gson.fromJson(mensagem, MensagemJson.class));
        return payload;
    }

    public static boolean isPontoApoioPush(PushPayloadObj payload) {
        return TIPO_PONTO_APOIO.equals(payload.getPushType());
    }

    public static boolean isMchPayOperacaoCredito(PushPayloadObj payload) {
        return TIPO_MCH_PAY_OPERACAO_CREDITO.equals(payload.getPushType());
    }

    public static boolean isDesafioCancelado(PushPayloadObj payload) {
        return TIPO_DESAFIO_CANCELADO.equals(payload.getPushType());
    }

    public static boolean isDiagnostico(PushPayloadObj payload) {
        return TIPO_DIAGNOSTICO.equals(payload.getPushType());
    }
}
