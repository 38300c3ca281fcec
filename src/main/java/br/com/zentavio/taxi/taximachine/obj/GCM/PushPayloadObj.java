/*
 * Holds the fields that PushObjFactory.criar fills from a push's data map. Gson matches map keys
 * to these field names, so renaming a field stops its key from being read. Only some fields have
 * getters, and the reading code depends on which ones exist.
 */
package br.com.zentavio.taxi.taximachine.obj.GCM;

import br.com.zentavio.taxi.taximachine.obj.json.MensagemJson;

import java.io.Serializable;

/**
 * Data of a push message; pushType holds one of the PushObjFactory.TIPO_* codes.
 */
public class PushPayloadObj implements Serializable {
    private String pushType;
    private String conversaId;
    /**
     * Filled separately by criar, because in the data map this value arrives as nested JSON text.
     */
    private MensagemJson mensagemWAJson;
    private String pontoApoio;
    private String posicaoFila;
    private String codigo;

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setConversaId(String conversaId) {
        this.conversaId = conversaId;
    }

    public void setMensagemWAJson(MensagemJson mensagemWAJson) {
        this.mensagemWAJson = mensagemWAJson;
    }

    public String getPontoApoio() {
        return pontoApoio;
    }

    public String getPosicaoFila() {
        return posicaoFila;
    }

    public String getCodigo() {
        return codigo;
    }
}
