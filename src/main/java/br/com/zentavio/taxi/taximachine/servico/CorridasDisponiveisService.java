/*
 * Polls "solicitacao/disponiveis". A lambda wraps the caller's callback: before handing on the
 * outcome, it stores each successful answer in one static field that every instance shares.
 * CoreService runs that lambda on the main looper. All access to the field goes through the two
 * synchronized static methods.
 */
package br.com.zentavio.taxi.taximachine.servico;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.CorridasDisponiveisObj;
import br.com.zentavio.taxi.taximachine.servico.core.CoreService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

import java.io.Serializable;

/**
 * Polls the rides offered to the driver. A successful answer is also kept as the pending offer for
 * the popup until the main screen takes it (setCorridasDisponiveis(null)).
 */
public class CorridasDisponiveisService extends CoreService {
    /**
     * A newer successful poll replaces any offer that has not been taken yet. A failed or
     * unsuccessful poll leaves the field as it was.
     */
    private static CorridasDisponiveisObj corridaDisponivelPopupTaxista;

    public CorridasDisponiveisService(Context ctx, ICallback callback) {
        // The caller's callback may be null; then only the store happens. The store runs first, so
        // the callback already sees the new pending offer.
        super(ctx, (msgErro, resposta) -> {
            if (resposta instanceof CorridasDisponiveisObj && ((CorridasDisponiveisObj) resposta).isSuccess()) {
                setCorridasDisponiveis((CorridasDisponiveisObj) resposta);
            }
            if (callback != null) {
                callback.callback(msgErro, resposta);
            }
        });
    }

    public static synchronized CorridasDisponiveisObj getCorridaDisponivelPopupTaxista() {
        return corridaDisponivelPopupTaxista;
    }

    public static synchronized void setCorridasDisponiveis(CorridasDisponiveisObj corridasDisponiveis) {
        corridaDisponivelPopupTaxista = corridasDisponiveis;
    }

    @Override
    protected String getPath() {
        return "solicitacao/disponiveis";
    }

    @Override
    protected Class<? extends Serializable> getTipoResposta() {
        return CorridasDisponiveisObj.class;
    }
}
