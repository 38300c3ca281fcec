package br.com.zentavio.taxi.taximachine.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;

import br.com.zentavio.taxi.taximachine.servico.core.ISimpleCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getCurrentDateTimeSecondsSQLFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Day, month and year pattern of the device locale, e.g. "dd/MM/yyyy" or "MM/dd/yyyy". */
    public static String getFormatoDataLocalizada(Context ctx) {
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMyyyy");
    }

    /** Server date ("yyyy-MM-dd", optionally with time) in the localized pattern; "" when unreadable. */
    public static String getDataFormatadaLocalizada(Context ctx, String data) {
        Date date = Util.parseDataServidor(data);
        return date == null ? "" : DateFormat.format(getFormatoDataLocalizada(ctx), date).toString();
    }

    /** Earliest CNH expiry accepted: today minus the given years. */
    public static Date getDataCNHVencimentoMinimoPossivel(int anos) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -anos);
        return c.getTime();
    }

    /** Latest CNH expiry accepted: today plus the given years. */
    public static Date getDataCNHVencimentoMaximaPossivel(int anos) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, anos);
        return c.getTime();
    }

    /** Builds the picker without showing it; tema 0 is the default theme. */
    public static DatePickerDialog selectDate(Context ctx, Date inicial, Date minima, Date maxima, int tema,
                                              ISimpleCallback<Date> callback) {
        Calendar c = Calendar.getInstance();
        if (inicial != null) {
            c.setTime(inicial);
        }
        DatePickerDialog dialog = new DatePickerDialog(ctx, tema, (view, ano, mes, dia) -> {
            Calendar escolhida = Calendar.getInstance();
            escolhida.clear();
            escolhida.set(ano, mes, dia);
            callback.callback(escolhida.getTime());
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (minima != null) {
            dialog.getDatePicker().setMinDate(minima.getTime());
        }
        if (maxima != null) {
            dialog.getDatePicker().setMaxDate(maxima.getTime());
        }
        return dialog;
    }
}
