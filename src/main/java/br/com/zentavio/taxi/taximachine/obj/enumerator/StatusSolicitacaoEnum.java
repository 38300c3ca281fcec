/*
 * Maps the server's one- or two-letter request status codes to constants, and tells whether the
 * request saved on the device is still running. The saved request is loaded through
 * SolicitacaoSetupObj on every call.
 */
package br.com.zentavio.taxi.taximachine.obj.enumerator;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.shared.SolicitacaoSetupObj;

public enum StatusSolicitacaoEnum {
    AGUARDANDO_ACEITE("AA"),
    ACEITO("A"),
    EM_ANDAMENTO("E"),
    FINALIZADO("F"),
    CANCELADO("C"),
    NAO_ATENDIDO("N");

    private final String data;

    StatusSolicitacaoEnum(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * Returns null for an empty or unknown code.
     */
    public static StatusSolicitacaoEnum getEnumData(String data) {
        for (StatusSolicitacaoEnum status : values()) {
            // Exact match, so "AA" is never taken for ACEITO's "A"; a null code falls through to
            // null.
            if (status.data.equals(data)) {
                return status;
            }
        }
        return null;
    }

    /**
     * True while the stored request is accepted or in progress.
     */
    public static boolean isSolicitacaoAtiva(Context ctx) {
        // Reloads the saved request on each call instead of caching, so the answer follows the
        // latest stored status.
        StatusSolicitacaoEnum status = SolicitacaoSetupObj.carregar(ctx).getStatusSolicitacaoEnum();
        // Identity comparison, so a null status or any other status gives false.
        return status == ACEITO || status == EM_ANDAMENTO;
    }
}
