/*
 * Deserialized answer listing the rides open to the driver, plus the pick of the one to show.
 * buscarCorridaMaisRecente walks response.disponiveis and drops rides the driver rejected on this
 * device. It keeps the ride whose current event has the latest timestamp and records its id as the
 * viewed offer in the CorridasDisponiveisTaxiObj singleton.
 */
package br.com.zentavio.taxi.taximachine.obj.json;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.CorridaJson;
import br.com.zentavio.taxi.taximachine.obj.DefaultObj;
import br.com.zentavio.taxi.taximachine.obj.shared.RejeitarListSetupObj;
import br.com.zentavio.taxi.taximachine.obj.telas.CorridasDisponiveisTaxiObj;

import java.io.Serializable;

/**
 * Rides offered to the driver. objetoTratado marks an answer whose offer was already shown, so it
 * opens no new popup.
 */
public class CorridasDisponiveisObj extends DefaultObj {
    private CorridasDisponiveisJson response;
    /**
     * transient keeps the flag out of both Gson and Java serialization, so a freshly parsed or
     * deserialized answer always has it false.
     */
    private transient boolean objetoTratado;

    public CorridasDisponiveisJson getResponse() {
        return response;
    }

    public boolean isObjetoTratado() {
        return objetoTratado;
    }

    /**
     * The offer whose current event (index 0) is the newest, leaving out rides and events in the
     * local reject list; null when none is left. Its id becomes the viewed offer of
     * CorridasDisponiveisTaxiObj.
     */
    public CorridaDisponivelJson buscarCorridaMaisRecente(Context ctx) {
        if (response == null || response.disponiveis == null) {
            return null;
        }

        // Loaded once per call; the list holds both whole rejected requests and single rejected
        // events.
        RejeitarListSetupObj rejeitados = RejeitarListSetupObj.carregar(ctx);
        CorridaDisponivelJson maisRecente = null;
        for (CorridaDisponivelJson corrida : response.disponiveis) {
            // Rides without events are skipped because index 0 is read below. A rejected ride id
            // or a rejected current event each exclude the ride.
            if (corrida.eventoSolicitacaos == null || corrida.eventoSolicitacaos.length == 0
                    || rejeitados.isSolicitacaoIDRejected(corrida.getId())
                    || rejeitados.isEventoSolicitacaoIDRejected(corrida.eventoSolicitacaos[0].id)) {
                continue;
            }
            // Compares the timestamps as strings, which orders correctly because the pattern is
            // fixed-width: same date, "12:05:00" beats "09:59:59". The strict > keeps the earlier
            // array entry on ties, and each kept event needs a non-null data_hora.
            if (maisRecente == null || corrida.eventoSolicitacaos[0].data_hora.compareTo(maisRecente.eventoSolicitacaos[0].data_hora) > 0) {
                maisRecente = corrida;
            }
        }
        // Runs on every call, so a call that finds nothing clears the previously viewed offer.
        CorridasDisponiveisTaxiObj.getInstance().setCorridaDisponivelVisualizada(maisRecente != null ? maisRecente.getId() : null);
        return maisRecente;
    }

    public static class CorridasDisponiveisJson implements Serializable {
        /**
         * Null when the server sends no list, a case the search checks before looping.
         */
        private CorridaDisponivelJson[] disponiveis;

        public CorridaDisponivelJson[] getDisponiveis() {
            return disponiveis;
        }
    }

    public static class CorridaDisponivelJson extends CorridaJson {
        /**
         * Index 0 is taken as the current offering round throughout the search.
         */
        private EventoSolicitacao[] eventoSolicitacaos;

        public EventoSolicitacao[] getEventoSolicitacaos() {
            return eventoSolicitacaos;
        }
    }

    /**
     * One offering round of a request; data_hora in "yyyy-MM-dd HH:mm:ss".
     */
    public static class EventoSolicitacao implements Serializable {
        private String id;
        private String data_hora;
        private TaxistaEventoSolicitacao[] taxistaEventoSolicitacaos;

        public String getId() {
            return id;
        }

        public String getData_hora() {
            return data_hora;
        }

        public TaxistaEventoSolicitacao[] getTaxistaEventoSolicitacaos() {
            return taxistaEventoSolicitacaos;
        }
    }

    public static class TaxistaEventoSolicitacao implements Serializable {
        /**
         * Boxed, so a missing distance stays null instead of becoming 0.0.
         */
        private Double distancia_km;

        public Double getDistancia_km() {
            return distancia_km;
        }
    }

    public static class Empresa implements Serializable {
        private String nome;

        public String getNome() {
            return nome;
        }
    }
}
