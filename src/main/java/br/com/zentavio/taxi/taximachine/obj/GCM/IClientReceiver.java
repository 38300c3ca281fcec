package br.com.zentavio.taxi.taximachine.obj.GCM;

/**
 * A screen registered in MessageController for pushes and polling results. Returns true when it
 * took the object.
 */
public interface IClientReceiver {
    boolean notificationCallback(Object object);
}
