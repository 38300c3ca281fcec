/*
 * Gives one random UUID per installation: it is created on first request, stored in shared
 * preferences and cached in a static field.
 */
package br.com.zentavio.taxi.taximachine.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstallationUUID {
    private static final String CHAVE = "InstallationUUID_id";
    private static String id;

    /**
     * Synchronized so two concurrent first calls cannot create different ids.
     */
    public synchronized static String id(Context ctx) {
        if (id == null) {
            SharedPreferences prefs = ctx.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            id = prefs.getString(CHAVE, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(CHAVE, id).apply();
            }
        }
        return id;
    }
}
