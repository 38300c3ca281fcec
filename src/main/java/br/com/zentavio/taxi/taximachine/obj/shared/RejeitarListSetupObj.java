/*
 * Keeps two bounded id lists for the process, one for requests and one for request events.
 * getInstance returns the in-memory object without touching storage, and carregar merges the
 * stored lists in once. Each add loads the lists if needed, appends the id, trims to the newest
 * entries and saves at once. The rejected checks read memory only, so they see stored ids only
 * after carregar or an add has run.
 */
package br.com.zentavio.taxi.taximachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Ids of requests and request events the driver rejected (or already accepted) on this device, so
 * they are not offered again. Kept in "SHARED_PREFS" as Gson JSON lists; the stored lists join the
 * in-memory ones at the first call that has a Context (carregar or an add).
 */
public class RejeitarListSetupObj {
    /**
     * The limit applies to each list on its own, not to both together.
     */
    private static final int QTD_MAXIMA = 200;
    private static RejeitarListSetupObj instance;

    private final ArrayList<String> solicitacoes = new ArrayList<>();
    private final ArrayList<String> eventosSolicitacao = new ArrayList<>();
    /**
     * Set once the stored lists have been merged, so a later carregar does not merge them a second
     * time and duplicate them.
     */
    private boolean carregado = false;

    private RejeitarListSetupObj() {
    }

    public static synchronized RejeitarListSetupObj getInstance() {
        if (instance == null) {
            instance = new RejeitarListSetupObj();
        }
        return instance;
    }

    public static synchronized RejeitarListSetupObj carregar(Context ctx) {
        RejeitarListSetupObj obj = getInstance();
        if (!obj.carregado) {
            SharedPreferences prefs = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            // Inserted at the front so each list stays oldest first, the order that the trimming
            // in adicionar relies on.
            obj.solicitacoes.addAll(0, ler(prefs, "RejeitarListSetupObj_solicitacoes"));
            obj.eventosSolicitacao.addAll(0, ler(prefs, "RejeitarListSetupObj_eventosSolicitacao"));
            obj.carregado = true;
        }
        return obj;
    }

    private static ArrayList<String> ler(SharedPreferences prefs, String chave) {
        // For a missing key Gson receives null and returns null; that case, like a stored JSON
        // null, becomes an empty list.
        ArrayList<String> lista = new Gson().fromJson(prefs.getString(chave, null), new TypeToken<ArrayList<String>>() {}.getType());
        return lista != null ? lista : new ArrayList<>();
    }

    public synchronized void salvar(Context ctx) {
        Gson gson = new Gson();
        // Both lists are written together, whichever one changed.
        ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .putString("RejeitarListSetupObj_solicitacoes", gson.toJson(solicitacoes))
                .putString("RejeitarListSetupObj_eventosSolicitacao", gson.toJson(eventosSolicitacao))
                .apply();
    }

    public void addSolicitacaoID(Context ctx, String solicitacaoId) {
        adicionar(ctx, solicitacoes, solicitacaoId);
    }

    public void addEventoSolicitacaoID(Context ctx, String eventoSolicitacaoId) {
        adicionar(ctx, eventosSolicitacao, eventoSolicitacaoId);
    }

    /**
     * Only the newest QTD_MAXIMA ids of each list are kept.
     */
    private synchronized void adicionar(Context ctx, ArrayList<String> lista, String id) {
        // Loads first, so the stored ids are in the list before the duplicate check and the trim.
        carregar(ctx);
        // A repeated id is not added again, so it keeps its first position and ages out by the
        // time of its first add.
        if (!lista.contains(id)) {
            lista.add(id);
        }
        // Drops from the front, where the oldest ids are. Example: with 200 ids stored, adding a
        // new one makes 201, and the first id is removed to leave 200.
        while (lista.size() > QTD_MAXIMA) {
            lista.remove(0);
        }
        salvar(ctx);
    }

    public synchronized boolean isSolicitacaoIDRejected(String solicitacaoId) {
        return solicitacoes.contains(solicitacaoId);
    }

    public synchronized boolean isEventoSolicitacaoIDRejected(String eventoSolicitacaoId) {
        return eventosSolicitacao.contains(eventoSolicitacaoId);
    }
}
