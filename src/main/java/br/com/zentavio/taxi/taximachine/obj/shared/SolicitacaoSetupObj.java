/*
 * Keeps the driver's current and waiting ride requests for the process, plus flags for a driver
 * cancellation and a corporate ride, and the request time. carregar builds the cached object from
 * storage once. The setters change memory only until salvar runs, while apagar and
 * updateFromRecontextualizacao write to storage themselves. carregar, apagar and
 * updateFromRecontextualizacao all leave an object in solicitacao, an empty one when there is no
 * request, so id and status reads need no null check; the waiting request may be null.
 */
package br.com.zentavio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zentavio.taxi.taximachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zentavio.taxi.taximachine.obj.json.ObterCorridaAtivaTaxistaObj;
import br.com.zentavio.taxi.taximachine.obj.json.SolicitarTaxiObj;

import com.google.gson.Gson;

/**
 * The driver's current ride request and the one waiting behind it, kept in "SHARED_PREFS" under
 * keys prefixed with "SolicitacaoSetupObj_". Ids read as "" when there is no request.
 */
public class SolicitacaoSetupObj {
    private static SolicitacaoSetupObj instance;
    /**
     * Static rather than per instance, so setHoraSolicitacao works before carregar; it reaches
     * storage only at the next salvar. A value set before the first carregar is replaced by the
     * stored one.
     */
    private static String horaSolicitacao;

    /**
     * Starts as an empty request so the getters never meet null.
     */
    private SolicitarTaxiObj solicitacao = new SolicitarTaxiObj();
    private SolicitarTaxiObj solicitacaoEspera;
    private boolean canceladaPeloTaxista;
    private boolean corridaCoorporativa;

    private SolicitacaoSetupObj() {
    }

    public static synchronized SolicitacaoSetupObj carregar(Context ctx) {
        if (instance == null) {
            instance = new SolicitacaoSetupObj();
            SharedPreferences prefs = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String solicitacao = prefs.getString("SolicitacaoSetupObj_solicitacao", null);
            if (solicitacao != null) {
                // Replaced only when something was stored; otherwise the empty request stays.
                instance.solicitacao = gson.fromJson(solicitacao, SolicitarTaxiObj.class);
            }
            // Gson returns null for a missing key, so when no request is waiting this field is
            // null.
            instance.solicitacaoEspera = gson.fromJson(prefs.getString("SolicitacaoSetupObj_solicitacaoEspera", null), SolicitarTaxiObj.class);
            instance.canceladaPeloTaxista = prefs.getBoolean("SolicitacaoSetupObj_canceladaPeloTaxista", false);
            instance.corridaCoorporativa = prefs.getBoolean("SolicitacaoSetupObj_corridaCoorporativa", false);
            horaSolicitacao = prefs.getString("SolicitacaoSetupObj_horaSolicitacao", null);
        }
        return instance;
    }

    public synchronized void salvar(Context ctx) {
        Gson gson = new Gson();
        // When no request is waiting it is stored as null, which carregar reads back as null.
        ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .putString("SolicitacaoSetupObj_solicitacao", gson.toJson(solicitacao))
                .putString("SolicitacaoSetupObj_solicitacaoEspera", solicitacaoEspera == null ? null : gson.toJson(solicitacaoEspera))
                .putBoolean("SolicitacaoSetupObj_canceladaPeloTaxista", canceladaPeloTaxista)
                .putBoolean("SolicitacaoSetupObj_corridaCoorporativa", corridaCoorporativa)
                .putString("SolicitacaoSetupObj_horaSolicitacao", horaSolicitacao)
                .apply();
    }

    /**
     * Forgets the stored requests, in memory and on disk.
     */
    public synchronized void apagar(Context ctx) {
        // A fresh empty request rather than null, so getSolicitacaoID returns "" right after.
        solicitacao = new SolicitarTaxiObj();
        solicitacaoEspera = null;
        canceladaPeloTaxista = false;
        corridaCoorporativa = false;
        horaSolicitacao = null;
        ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .remove("SolicitacaoSetupObj_solicitacao")
                .remove("SolicitacaoSetupObj_solicitacaoEspera")
                .remove("SolicitacaoSetupObj_canceladaPeloTaxista")
                .remove("SolicitacaoSetupObj_corridaCoorporativa")
                .remove("SolicitacaoSetupObj_horaSolicitacao")
                .apply();
    }

    /**
     * Takes the requests from the server's active-ride answer and saves them. Returns the id of a
     * request whose cancellation should be checked: the received one when it is cancelled, or the
     * previously stored one when the server no longer reports it; "" otherwise.
     */
    public synchronized String updateFromRecontextualizacao(Context ctx, ObterCorridaAtivaTaxistaObj.CorridaAtivaJson corridaAtiva) {
        // Read before the fields are replaced, for the comparison at the end.
        String solicitacaoAnteriorId = getSolicitacaoID();

        // A missing request in the answer becomes an empty one, whose id reads "".
        solicitacao = corridaAtiva.getSolicitacao() != null ? corridaAtiva.getSolicitacao() : new SolicitarTaxiObj();
        solicitacaoEspera = corridaAtiva.getSolicitacaoEspera();
        // A new server answer resets the driver-cancel flag, while corridaCoorporativa and the
        // request time keep their values.
        canceladaPeloTaxista = false;
        salvar(ctx);

        // A request the server reports as cancelled is returned itself, even when it is the same
        // one stored before.
        if (getStatusSolicitacaoEnum() == StatusSolicitacaoEnum.CANCELADO) {
            return getSolicitacaoID();
        }
        // Examples: stored "10" and the server sends "11" not cancelled, so it returns "10". The
        // server sends "10" again, so it returns "". The server sends no request, so "" differs
        // from "10" and it returns "10". With nothing stored before, the previous id is "" and the
        // result is "".
        return solicitacaoAnteriorId.equals(getSolicitacaoID()) ? "" : solicitacaoAnteriorId;
    }

    public static void setHoraSolicitacao(String hora) {
        horaSolicitacao = hora;
    }

    public SolicitarTaxiObj getSolicitacao() {
        return solicitacao;
    }

    public SolicitarTaxiObj getSolicitacaoEspera() {
        return solicitacaoEspera;
    }

    public String getSolicitacaoID() {
        return solicitacao.getId() != null ? solicitacao.getId() : "";
    }

    public String getSolicitacaoEsperaID() {
        return solicitacaoEspera != null && solicitacaoEspera.getId() != null ? solicitacaoEspera.getId() : "";
    }

    public StatusSolicitacaoEnum getStatusSolicitacaoEnum() {
        // Null when the stored request has no status object; otherwise the status text is mapped
        // through StatusSolicitacaoEnum.getEnumData.
        return solicitacao.getStatusSolicitacao() != null ? StatusSolicitacaoEnum.getEnumData(solicitacao.getStatusSolicitacao().getStatus()) : null;
    }

    public SolicitarTaxiObj.BandeiraChamada getBandeira_chamada() {
        return solicitacao.getBandeira_chamada();
    }

    public boolean getCanceladaPeloTaxista() {
        return canceladaPeloTaxista;
    }

    /**
     * Changes memory only; salvar must run for the flag to survive a restart.
     */
    public void setCanceladaPeloTaxista(boolean canceladaPeloTaxista) {
        this.canceladaPeloTaxista = canceladaPeloTaxista;
    }

    public void setCorridaCoorporativa(boolean corridaCoorporativa) {
        this.corridaCoorporativa = corridaCoorporativa;
    }

    /**
     * Corporate rides (ticket or voucher) are paid by the company, never with credits.
     */
    public boolean podeUsarCreditos() {
        return !corridaCoorporativa && solicitacao.isPode_usar_creditos();
    }
}
