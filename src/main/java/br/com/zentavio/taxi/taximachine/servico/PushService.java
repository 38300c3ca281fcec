/*
 * Handles two FCM events. Each incoming message's data map becomes a push object through
 * PushObjFactory and goes to the MessageController singleton. Each new token is written into the
 * stored FCM settings.
 */
package br.com.zentavio.taxi.taximachine.servico;

import br.com.zentavio.taxi.taximachine.obj.GCM.MessageController;
import br.com.zentavio.taxi.taximachine.obj.GCM.PushObjFactory;
import br.com.zentavio.taxi.taximachine.obj.shared.FcmConfigObj;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's FCM entry: each message's data goes to MessageController as a PushPayloadObj.
 */
public class PushService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        MessageController.getInstance(this).notificationMessageFromGCMArrived(this, PushObjFactory.criar(message.getData()), false);
    }

    @Override
    public void onNewToken(String token) {
        // This is a read-modify-write: the stored settings are loaded, get the new token, and are
        // saved back with this service as the context.
        FcmConfigObj configObj = FcmConfigObj.carregar(this);
        configObj.setToken(token);
        configObj.salvar(this);
    }
}
