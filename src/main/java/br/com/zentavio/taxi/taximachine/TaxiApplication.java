package br.com.zentavio.taxi.taximachine;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public class TaxiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Same call FirebaseInitProvider makes; it returns the existing app when the provider
        // already ran, and covers hosts where the provider does not run (Robolectric).
        FirebaseApp.initializeApp(this);
    }
}
