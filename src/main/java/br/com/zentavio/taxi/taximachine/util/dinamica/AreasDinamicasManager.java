package br.com.zentavio.taxi.taximachine.util.dinamica;

import android.content.Context;

import br.com.zentavio.taxi.taximachine.util.location.LocationGooglePlayRetriever;

import java.util.ArrayList;
import java.util.List;

/** High-demand (dynamic) areas in memory, each a polygon of {latitude, longitude} points. */
public class AreasDinamicasManager {
    private static AreasDinamicasManager instance;

    private final Context context;
    private final List<double[][]> areas = new ArrayList<>();

    private AreasDinamicasManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized static AreasDinamicasManager getInstance(Context context) {
        if (instance == null) {
            instance = new AreasDinamicasManager(context);
        }
        return instance;
    }

    public synchronized void setAreas(List<double[][]> novasAreas) {
        areas.clear();
        areas.addAll(novasAreas);
    }

    /** True when the driver's last known position lies inside one of the areas. */
    public synchronized boolean isCondutorDentroArea() {
        LocationGooglePlayRetriever.DadosGps gps = LocationGooglePlayRetriever.getInstance(context).getCurrentGPSData();
        if (gps.getLatitude() == null) {
            return false;
        }
        for (double[][] area : areas) {
            if (contem(area, gps.getLatitude(), gps.getLongitude())) {
                return true;
            }
        }
        return false;
    }

    public synchronized void limparDados() {
        areas.clear();
    }

    /** Ray casting: odd number of edge crossings means inside. */
    private static boolean contem(double[][] poligono, double lat, double lng) {
        boolean dentro = false;
        for (int i = 0, j = poligono.length - 1; i < poligono.length; j = i++) {
            if ((poligono[i][1] > lng) != (poligono[j][1] > lng)
                    && lat < (poligono[j][0] - poligono[i][0]) * (lng - poligono[i][1]) / (poligono[j][1] - poligono[i][1]) + poligono[i][0]) {
                dentro = !dentro;
            }
        }
        return dentro;
    }
}
