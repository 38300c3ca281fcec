package br.com.zentavio.taxi.taximachine.obj.entities;

import java.io.Serializable;

/**
 * Network snapshot for the diagnostic: tipoConexao "Wifi" or "Móvel", codigoConexao the mobile
 * radio technology (e.g. "LTE"), intensidade the Wi-Fi level "0".."4" or the mobile generation.
 */
public class NetworkDataObj implements Serializable {
    private boolean online;
    private String tipoConexao;
    private String codigoConexao;
    private String intensidade;

    public NetworkDataObj(boolean online) {
        this.online = online;
    }

    public NetworkDataObj(boolean online, String tipoConexao, String codigoConexao, String intensidade) {
        this.online = online;
        this.tipoConexao = tipoConexao;
        this.codigoConexao = codigoConexao;
        this.intensidade = intensidade;
    }

    public String getTipoConexao() {
        return tipoConexao;
    }

    public String getCodigoConexao() {
        return codigoConexao;
    }

    public String getIntensidade() {
        return intensidade;
    }
}
