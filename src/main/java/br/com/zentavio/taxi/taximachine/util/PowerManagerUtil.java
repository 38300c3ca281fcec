/*
 * Reports whether the device's battery saver is on, answering false when no PowerManager is
 * returned.
 */
package br.com.zentavio.taxi.taximachine.util;

import android.content.Context;
import android.os.PowerManager;

public class PowerManagerUtil {

    public static boolean isPowerSaveMode(Context ctx) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }
}
