package br.com.zentavio.taxi.taximachine.widget;

import android.content.Context;

/**
 * Controls the floating accept overlay shown over other apps. Screens that show an offer
 * themselves call doStop() so the overlay does not compete with them.
 */
public class FloatingAceiteManager {
    private static FloatingAceiteManager instance;

    private FloatingAceiteManager() {
    }

    public static synchronized FloatingAceiteManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new FloatingAceiteManager();
        }
        return instance;
    }

    public void doStop() {
        // No code path of this app starts the overlay, so there is nothing to take down.
    }
}
