/*
 * Keeps the stored session token in step with the server. renovarSessionToken sends the stored
 * identity login and token, then saves the renewed token and expiry into the same TaxiSetupObj.
 * expirarSessionToken sends a given token for invalidation and leaves local storage alone. Both
 * pass the raw reply to the caller.
 */
package br.com.zentavio.taxi.taximachine.util;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.obj.json.SessionTokenObj;
import br.com.zentavio.taxi.taximachine.obj.shared.TaxiSetupObj;
import br.com.zentavio.taxi.taximachine.servico.ExpirarSessionTokenService;
import br.com.zentavio.taxi.taximachine.servico.RenovarSessionTokenService;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;

/** Session token calls of the security login; neither shows error dialogs. */
public class LoginFacade {
    private static LoginFacade instance;

    /**
     * Created lazily, and synchronized so concurrent first calls share one instance.
     */
    public synchronized static LoginFacade getInstance() {
        if (instance == null) {
            instance = new LoginFacade();
        }
        return instance;
    }

    /** Renews the session token on the server and stores the new token and its expiry. */
    public void renovarSessionToken(Context ctx, ICallback callback) {
        TaxiSetupObj taxiObj = TaxiSetupObj.carregar(ctx);
        RenovarSessionTokenService service = new RenovarSessionTokenService(ctx, (msgErro, resposta) -> {
            // Only a reply with a response changes storage. On failure the old token stays and the
            // callback still receives the error.
            if (msgErro == null && resposta != null && ((SessionTokenObj) resposta).getResponse() != null) {
                SessionTokenObj.SessionTokenJson token = ((SessionTokenObj) resposta).getResponse();
                taxiObj.setSessionToken(token.getSessionToken());
                taxiObj.setSessionTokenExpiresAt(token.getSessionTokenExpiresAt());
                taxiObj.salvar(ctx);
            }
            if (callback != null) {
                callback.callback(msgErro, resposta);
            }
        });
        service.setShowErrorMessage(false);
        service.enviar(new SessionTokenObj(taxiObj.getIdentityLogin(), taxiObj.getSessionToken()));
    }

    /** Invalidates the session token on the server (logout). */
    public static void expirarSessionToken(Context ctx, String sessionToken, ICallback callback) {
        // The caller's callback goes straight to the service, and the token sent may differ from
        // the stored one.
        ExpirarSessionTokenService service = new ExpirarSessionTokenService(ctx, callback);
        service.setShowErrorMessage(false);
        service.enviar(new SessionTokenObj(TaxiSetupObj.carregar(ctx).getIdentityLogin(), sessionToken));
    }
}
