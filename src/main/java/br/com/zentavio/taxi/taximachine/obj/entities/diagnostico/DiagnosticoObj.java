/*
 * Collects one diagnostic run: device and app data, the driver's and ride's state, the websocket
 * status, GPS and network snapshots, reachability results and the push round trip. Callers fill it
 * through setters. toString then serializes the non-transient fields by name with Gson, so
 * renaming a field changes the uploaded JSON. getDataHoraInicioFormatada reads dataHoraInicio back
 * for display, so that field must already hold text in the "yyyy-MM-dd HH:mm:ss" pattern before it
 * is called.
 */
package br.com.zentavio.taxi.taximachine.obj.entities.diagnostico;

import android.content.Context;
import android.text.format.DateFormat;

import br.com.zentavio.taxi.taximachine.obj.entities.NetworkDataObj;
import br.com.zentavio.taxi.taximachine.util.Util;
import br.com.zentavio.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;

/**
 * Report of one diagnostic run; toString gives the report as JSON, as uploaded to the server.
 * statusTaxista holds the StatusTaxiEnum code of the taxi.
 */
public class DiagnosticoObj implements Serializable {
    private String dataHoraInicio;
    private String modelo;
    private String versaoSO;
    private String operadora;
    private String versaoApp;
    private String statusTaxista;
    /**
     * This field and the next two have setters only; they reach the server solely through the JSON
     * built by toString.
     */
    private String solicitacaoAndamentoId;
    private String solicitacaoAndamentoStatus;
    private String solicitacaoEsperaId;
    private String statusWebsocket;
    private LocationGooglePlayRetriever.DadosGps dadosGps;
    private NetworkDataObj networkData;
    /**
     * One entry per reachability check run; the array's order is kept as given in the JSON.
     */
    private TesteConexaoObj[] testesConexao;
    /**
     * Set once the push round trip has been tried; it stays null if that step never ran.
     */
    private TestePushObj testePush;

    @Override
    public String toString() {
        // By default Gson leaves out fields that are null, so a run that never set, e.g.,
        // testePush is uploaded with no testePush key at all.
        return new Gson().toJson(this);
    }

    public String getDataHoraInicio() {
        return dataHoraInicio;
    }

    /**
     * dataHoraInicio ("yyyy-MM-dd HH:mm:ss") in the device's date and time formats.
     */
    public String getDataHoraInicioFormatada(Context ctx) {
        // Parses with the same pattern the field is stored in, so any other layout in
        // dataHoraInicio does not match this call.
        Date data = Util.getDateFromString(dataHoraInicio, "yyyy-MM-dd HH:mm:ss");
        // The android.text.format.DateFormat formatters follow the device's locale and 12/24-hour
        // setting; the date part and time part are joined with one space.
        return DateFormat.getDateFormat(ctx).format(data) + " " + DateFormat.getTimeFormat(ctx).format(data);
    }

    public void setDataHoraInicio(String dataHoraInicio) {
        this.dataHoraInicio = dataHoraInicio;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getVersaoSO() {
        return versaoSO;
    }

    public void setVersaoSO(String versaoSO) {
        this.versaoSO = versaoSO;
    }

    public String getOperadora() {
        return operadora;
    }

    public void setOperadora(String operadora) {
        this.operadora = operadora;
    }

    public String getVersaoApp() {
        return versaoApp;
    }

    public void setVersaoApp(String versaoApp) {
        this.versaoApp = versaoApp;
    }

    public String getStatusTaxista() {
        return statusTaxista;
    }

    public void setStatusTaxista(String statusTaxista) {
        this.statusTaxista = statusTaxista;
    }

    public void setSolicitacaoAndamentoId(String solicitacaoAndamentoId) {
        this.solicitacaoAndamentoId = solicitacaoAndamentoId;
    }

    public void setSolicitacaoAndamentoStatus(String solicitacaoAndamentoStatus) {
        this.solicitacaoAndamentoStatus = solicitacaoAndamentoStatus;
    }

    public void setSolicitacaoEsperaId(String solicitacaoEsperaId) {
        this.solicitacaoEsperaId = solicitacaoEsperaId;
    }

    public String getStatusWebsocket() {
        return statusWebsocket;
    }

    public void setStatusWebsocket(String statusWebsocket) {
        this.statusWebsocket = statusWebsocket;
    }

    public LocationGooglePlayRetriever.DadosGps getDadosGps() {
        return dadosGps;
    }

    public void setDadosGps(LocationGooglePlayRetriever.DadosGps dadosGps) {
        this.dadosGps = dadosGps;
    }

    public NetworkDataObj getNetworkData() {
        return networkData;
    }

    public void setNetworkData(NetworkDataObj networkData) {
        this.networkData = networkData;
    }

    public TesteConexaoObj[] getTestesConexao() {
        return testesConexao;
    }

    public void setTestesConexao(TesteConexaoObj[] testesConexao) {
        this.testesConexao = testesConexao;
    }

    public TestePushObj getTestePush() {
        return testePush;
    }

    public void setTestePush(TestePushObj testePush) {
        this.testePush = testePush;
    }
}
