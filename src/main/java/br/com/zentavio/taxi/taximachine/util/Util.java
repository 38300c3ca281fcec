/*
 * Shared static helpers for emptiness checks, activity-state checks, message and blocking dialogs,
 * and the ongoing status notification. They also cover texts and icons that switch between ride
 * and delivery wording, payment-type names and icons, and pt-BR formatting of money, distance,
 * time and server dates. Every payment helper resolves its input through getCodigoTipoPagamento
 * over the TIPOS_PAGAMENTO map. Every server-date helper goes through parseDataServidor, which
 * tries FORMATOS_DATA_SERVIDOR in order via getDateFromString. Delivery wording and the currency
 * code come from ConfiguracaoTaxistaSetupObj, loaded again on each call.
 */
package br.com.zentavio.taxi.taximachine.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.json.DetalhesCorridaJson;
import br.com.zentavio.taxi.taximachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.zentavio.taxi.taximachine.servico.core.ICallback;
import br.com.zentavio.taxi.taximachine.taxista.MainTaxistaActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class Util {
    public static final String LOGOUT_POR_INATIVIDADE = "br.com.zentavio.taxi.taximachine.LOGOUT_POR_INATIVIDADE";

    private static final String TAG = "Util";
    /**
     * Fixes "." as the grouping separator, "," as the decimal separator and Portuguese month
     * names, whatever the device locale.
     */
    private static final Locale LOCALE_BR = new Locale("pt", "BR");
    /**
     * Order matters: SimpleDateFormat.parse ignores text after a match, so a shorter pattern
     * listed earlier would accept a date-time and drop its time. Within each style, the longest
     * pattern is tried first.
     */
    private static final String[] FORMATOS_DATA_SERVIDOR = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy"};
    /**
     * Fixed id, so each showIconStatusBar call replaces the same notification instead of adding
     * one.
     */
    private static final int ID_NOTIFICACAO_STATUS = 1;
    private static final String CANAL_STATUS = "status_taxista";

    /** Payment codes of CorridaJson.tipo_pagamento and their names. */
    private static final Map<String, String> TIPOS_PAGAMENTO = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps this insertion order, which is the order getCodigoTipoPagamento
        // scans.
        TIPOS_PAGAMENTO.put("D", "Dinheiro");
        TIPOS_PAGAMENTO.put("C", "Cartão de crédito");
        TIPOS_PAGAMENTO.put("B", "Cartão de débito");
        TIPOS_PAGAMENTO.put("P", "Pix");
        TIPOS_PAGAMENTO.put("T", "Ticket");
        TIPOS_PAGAMENTO.put("V", "Voucher");
    }

    public static boolean ehVazio(String texto) {
        // Trims first, so a whitespace-only string counts as empty.
        return texto == null || texto.trim().isEmpty();
    }

    public static boolean ehVazio(Collection<?> lista) {
        return lista == null || lista.isEmpty();
    }

    public static boolean ehVazio(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean ehVazio(Object obj) {
        // Overloads are chosen by static type, so this one dispatches on the runtime type. An
        // Object holding "  " or an empty list is empty, while any other non-null object is not.
        if (obj instanceof String) return ehVazio((String) obj);
        if (obj instanceof Collection) return ehVazio((Collection<?>) obj);
        if (obj instanceof Object[]) return ehVazio((Object[]) obj);
        return obj == null;
    }

    /** True while the context's activity is neither finishing nor destroyed; false for non-activity contexts. */
    public static boolean isRunning(Context ctx) {
        // Activity is itself a ContextWrapper, so the loop stops at the first Activity it reaches.
        // A chain ending in a non-wrapper base context yields false.
        while (ctx instanceof ContextWrapper && !(ctx instanceof Activity)) {
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return ctx instanceof Activity && !((Activity) ctx).isFinishing() && !((Activity) ctx).isDestroyed();
    }

    public static void dlog(String mensagem) {
        Log.d(TAG, String.valueOf(mensagem));
    }

    public static void logBundleSize(String tag, Bundle bundle) {
        // The pooled Parcel must be recycled after measuring. The size is the byte count the
        // bundle takes once written to a Parcel.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        Log.d(tag, "Tamanho do bundle: " + parcel.dataSize() + " bytes");
        parcel.recycle();
    }

    public static ProgressDialog createProgressDialog(Context ctx, String titulo, String mensagem) {
        ProgressDialog progress = new ProgressDialog(ctx);
        if (titulo != null) {
            progress.setTitle(titulo);
        }
        progress.setMessage(mensagem);
        // Not cancelable and not shown here, so the caller must show and dismiss it.
        progress.setCancelable(false);
        return progress;
    }

    public static void showMessage(Context ctx, String mensagem) {
        // Dialog.message posts the show to the main loop and skips it when the activity is no
        // longer running.
        Dialog.message(ctx, mensagem);
    }

    public static void showMessage(Context ctx, int titulo, int icone, int mensagem, ICallback onOk) {
        // Takes resource ids for title and message. The dialog is not cancelable, has an OK
        // button, and has no negative button because textoNegativo is null.
        showMessage(ctx, ctx.getString(titulo), icone, ctx.getString(mensagem), false, ctx.getString(R.string.ok), onOk, null, null);
    }

    public static void showMessage(Context ctx, String titulo, int icone, String mensagem, boolean cancelavel,
                                   String textoPositivo, ICallback onPositivo, String textoNegativo, ICallback onNegativo) {
        AlertDialog.Builder builder = Dialog.message(ctx, titulo, mensagem, cancelavel, textoPositivo, onPositivo, textoNegativo, onNegativo);
        // An icon of 0 means no icon is set.
        if (icone != 0) {
            builder.setIcon(icone);
        }
        // Shown right away, unlike the posted single-message form.
        builder.create().show();
    }

    /** Blocking error message; closing it finishes the activity. */
    public static void showAbortMessage(Activity activity, String mensagem) {
        showAbortMessage(activity, mensagem, (msgErro, resposta) -> activity.finish());
    }

    /** Blocking error message; closing it runs the callback. */
    public static void showAbortMessage(Activity activity, String mensagem, ICallback onFechar) {
        mensagemBloqueante(activity, mensagem, null, onFechar);
    }

    /** "New version" notice: OK opens the app's store page; closing runs the callback. */
    public static void atualizacaoDialog(Context ctx, String mensagem, ICallback onFechar) {
        // OK opens the Play Store page of this package. The positive button also dismisses the
        // dialog, so onFechar runs after the store opens too.
        mensagemBloqueante(ctx, mensagem, (d, w) -> ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + ctx.getPackageName()))), onFechar);
    }

    private static void mensagemBloqueante(Context ctx, String mensagem, DialogInterface.OnClickListener onOk, ICallback onFechar) {
        // Not cancelable, so back and outside taps do nothing and the OK button is how the user
        // closes it.
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, onOk)
                .create();
        // A dismiss listener rather than a button listener, so onFechar runs however the dialog is
        // dismissed, including dismiss() from code.
        dialog.setOnDismissListener(d -> onFechar.callback(null, null));
        dialog.show();
    }

    /** Ongoing notification with the taxi status text. */
    public static void showIconStatusBar(Context ctx, String texto) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8. Low importance keeps this status notification
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CANAL_STATUS, "Status", NotificationManager.IMPORTANCE_LOW));
        }
        // Request code 0 with the same intent reuses one PendingIntent, which FLAG_UPDATE_CURRENT
        // refreshes.
        PendingIntent abrirApp = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainTaxistaActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | ManagerUtil.getSafeImmutableFlag());
        // Ongoing, so the user cannot swipe it away. The fixed id replaces the previous status
        // text.
        manager.notify(ID_NOTIFICACAO_STATUS, new NotificationCompat.Builder(ctx, CANAL_STATUS)
                .setSmallIcon(R.drawable.ic_pin)
                .setContentTitle(texto)
                .setOngoing(true)
                .setContentIntent(abrirApp)
                .build());
    }

    /**
     * String resource with format args. For delivery-only drivers the word "corrida" of the text
     * becomes "entrega".
     */
    public static String getDynamicString(Context ctx, int resId, Object... args) {
        boolean entrega = ConfiguracaoTaxistaSetupObj.carregar(ctx).isFaz_somente_entregas();
        // Wording is replaced before formatting, so the args themselves are never rewritten.
        return formatar(adaptarOperacao(ctx.getString(resId), entrega), args);
    }

    /** String resource worded for the ride's operation type (delivery or passenger). */
    public static String getDynamicString(Context ctx, String tipoOperacao, int resId) {
        return adaptarOperacao(ctx.getString(resId), DetalhesCorridaJson.TIPO_OPERACAO_ENTREGA.equals(tipoOperacao));
    }

    private static String adaptarOperacao(String texto, boolean entrega) {
        // Replaces substrings in three casings, so "Aceitar corrida" becomes "Aceitar entrega" and
        // "corridas" becomes "entregas". Mixed casing such as "cORRIDA" stays unchanged.
        return entrega ? texto.replace("corrida", "entrega").replace("Corrida", "Entrega").replace("CORRIDA", "ENTREGA") : texto;
    }

    private static String formatar(String texto, Object... args) {
        // With no args String.format is skipped, so a text containing a literal "%" is returned as
        // is.
        return args == null || args.length == 0 ? texto : String.format(Locale.getDefault(), texto, args);
    }

    public static float getPixels(Context ctx, int dp) {
        // Converts dp to px by screen density. For example, 24 dp at density 2.0 gives 48.0 px;
        // callers truncate the result with (int).
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /** Round thumb of the accept slider with the operation's icon (store for deliveries, person otherwise). */
    public static Drawable getBotaoAceiteOperacao(Context ctx, boolean habilitado) {
        int tamanho = (int) getPixels(ctx, 56);
        GradientDrawable circulo = new GradientDrawable();
        circulo.setShape(GradientDrawable.OVAL);
        circulo.setSize(tamanho, tamanho);
        circulo.setColor(ContextCompat.getColor(ctx, habilitado ? R.color.success6 : R.color.neutral8));
        boolean entrega = ConfiguracaoTaxistaSetupObj.carregar(ctx).isFaz_somente_entregas();
        // mutate gives this drawable its own state, so the white tint does not change other uses
        // of the same resource.
        Drawable icone = ContextCompat.getDrawable(ctx, entrega ? R.drawable.ic_store3 : R.drawable.ic_person_theme).mutate();
        icone.setTint(ContextCompat.getColor(ctx, R.color.white));
        LayerDrawable botao = new LayerDrawable(new Drawable[]{circulo, icone});
        // An inset of a quarter on each side leaves the icon the middle half. At density 2.0 that
        // is a 112 px circle, a 28 px inset and a 56 px icon.
        botao.setLayerInset(1, tamanho / 4, tamanho / 4, tamanho / 4, tamanho / 4);
        return botao;
    }

    public static String formatarMoeda(Number valor, String siglaMoeda) {
        // For example, 1234.5 with "R$" gives "R$ 1.234,50". A null value is formatted as "0,00".
        String numero = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(LOCALE_BR))
                .format(valor == null ? 0 : valor.doubleValue());
        return ehVazio(siglaMoeda) ? numero : siglaMoeda + " " + numero;
    }

    /** "" for zero or less, meters below 1 km, otherwise km with one decimal. */
    public static String formatarDistanciaKm(double km) {
        if (km <= 0) return "";
        // For example, 0.35 gives "350 m" and 2.36 gives "2,4 km". 0.9996 gives "1000 m", because
        // the meter value rounds up.
        return km < 1 ? String.format(LOCALE_BR, "%.0f m", km * 1000) : String.format(LOCALE_BR, "%.1f km", km);
    }

    public static String formatarTempoMs(long ms) {
        // For example, 999 gives "999 ms" and 1500 gives "1,5 s".
        return ms < 1000 ? ms + " ms" : String.format(LOCALE_BR, "%.1f s", ms / 1000.0);
    }

    /**
     * Name of a payment type given as code ("C") or name ("Pix"), with the company for ticket/voucher
     * and the discount when above zero; null when the text is no payment type.
     */
    public static String formatTipoPagamento(String tipoPagamento, String nomeEmpresa, float percDesconto, Context ctx) {
        String codigo = getCodigoTipoPagamento(tipoPagamento);
        if (codigo == null) return null;
        String texto = TIPOS_PAGAMENTO.get(codigo);
        // The company is appended only for ticket and voucher. For example, "V" with company
        // "Frota" and discount 10 gives "Voucher - Frota (10% de desconto)".
        if (("T".equals(codigo) || "V".equals(codigo)) && !ehVazio(nomeEmpresa)) {
            texto += " - " + nomeEmpresa;
        }
        if (percDesconto > 0) {
            // "0.##" drops trailing zeros, so 10 prints "10" and 12.5 prints "12,5".
            texto += " (" + new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(LOCALE_BR)).format(percDesconto) + "% de desconto)";
        }
        return texto;
    }

    private static String getCodigoTipoPagamento(String tipoPagamento) {
        if (ehVazio(tipoPagamento)) return null;
        for (Map.Entry<String, String> tipo : TIPOS_PAGAMENTO.entrySet()) {
            // The input is trimmed. Codes must match exactly, so "c" finds nothing, while names
            // match ignoring case, so "pix" gives "P".
            if (tipo.getKey().equals(tipoPagamento.trim()) || tipo.getValue().equalsIgnoreCase(tipoPagamento.trim())) {
                return tipo.getKey();
            }
        }
        return null;
    }

    /** Drawable of the payment type; 0 when there is none. */
    public static int getIconeTipoPagamento(String tipoPagamento) {
        String codigo = getCodigoTipoPagamento(tipoPagamento);
        if (codigo == null) return 0;
        switch (codigo) {
            case "D": return R.drawable.ic_pagamento_dinheiro;
            case "C":
            case "B": return R.drawable.ic_pagamento_cartao;
            case "P": return R.drawable.ic_pagamento_pix;
            // Ticket, voucher and any other code get the store icon.
            default: return R.drawable.ic_store3;
        }
    }

    /** Removes the payment text (with or without the company) from the driver alert. */
    public static String removerPagamentoDeAlerta(String aviso, String tipoPagamento, String nomeEmpresa) {
        String codigo = getCodigoTipoPagamento(tipoPagamento);
        if (ehVazio(aviso) || codigo == null) return aviso;
        // Removes the combined "type - company" text first, since removing the bare name first
        // would leave " - company" behind. With discount 0 no suffix is added, and
        // formatTipoPagamento never reads ctx, so null is passed. For example, "Ticket - Frota, 2
        // km" with "T" and "Frota" becomes ", 2 km", then "2 km" once the end separators are
        // trimmed.
        aviso = removerTexto(aviso, formatTipoPagamento(codigo, nomeEmpresa, 0, null));
        return removerTexto(aviso, TIPOS_PAGAMENTO.get(codigo));
    }

    public static String removerCategoriaDeAlerta(String nomeCategoria, String aviso) {
        // A blank alert or category returns the alert unchanged.
        return ehVazio(aviso) || ehVazio(nomeCategoria) ? aviso : removerTexto(aviso, nomeCategoria);
    }

    /** Removes texto (any case) and the separators left at the ends. */
    private static String removerTexto(String aviso, String texto) {
        // Pattern.quote makes the text literal and (?i) ignores case. Runs of whitespace then
        // collapse to one space, and spaces, commas, semicolons, pipes and hyphens are trimmed at
        // both ends; separators in the middle stay.
        return aviso.replaceAll("(?i)" + Pattern.quote(texto), "")
                .replaceAll("\\s{2,}", " ")
                .replaceAll("^[\\s,;|\\-]+|[\\s,;|\\-]+$", "");
    }

    /** Summary of a delivery: value, distance, stops and return. */
    public static String gerarObservacaoSolicitacao(Context ctx, double valor, double distanciaKm, String qtdParadas, boolean retorno) {
        StringBuilder sb = new StringBuilder();
        // Each part is added only when present, and " • " goes only between parts, so absent parts
        // leave no stray separator.
        if (valor > 0) {
            sb.append(formatarMoeda(valor, ConfiguracaoTaxistaSetupObj.carregar(ctx).getSiglaMoeda()));
        }
        String distancia = formatarDistanciaKm(distanciaKm);
        if (!distancia.isEmpty()) {
            sb.append(sb.length() > 0 ? " • " : "").append(distancia);
        }
        // A blank count counts as 0. Non-numeric text throws NumberFormatException.
        int paradas = ehVazio(qtdParadas) ? 0 : Integer.parseInt(qtdParadas.trim());
        if (paradas > 0) {
            // Picks the singular resource for 1 and formats it with the count. For example, 25.0,
            // 3.2 km, "2" and retorno with code "R$" gives "R$ 25,00 • 3,2 km • ", then the
            // plural-stops text, " • " and the return text.
            sb.append(sb.length() > 0 ? " • " : "").append(ctx.getString(paradas == 1 ? R.string.parada : R.string.paradas, paradas));
        }
        if (retorno) {
            sb.append(sb.length() > 0 ? " • " : "").append(ctx.getString(R.string.retorno));
        }
        return sb.toString();
    }

    public static String[] addend(String[] array, String elemento) {
        // A null array gives a one-element array. Otherwise the result is a copy one longer, and
        // the original array is not changed.
        String[] novo = array == null ? new String[1] : Arrays.copyOf(array, array.length + 1);
        novo[novo.length - 1] = elemento;
        return novo;
    }

    public static Date getDateFromString(String data, String formato) {
        if (ehVazio(data)) return null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formato, Locale.getDefault());
            // Non-lenient, so out-of-range fields such as month 13 fail instead of rolling over.
            // Blank input and parse failures both return null.
            sdf.setLenient(false);
            return sdf.parse(data);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getSQLDate(Date data) {
        // Locale.US keeps ASCII digits whatever the device locale.
        return data == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(data);
    }

    /** Today as "yyyy-MM-dd", the format of the server's dates. */
    public static String getDataDiaHoje() {
        // DadosCondutorUtil uses this as its once-a-day key.
        return getSQLDate(new Date());
    }

    /** Server date (with or without time) read with the first format that fits; null when none does. */
    static Date parseDataServidor(String data) {
        // The first format that parses wins, which is why FORMATOS_DATA_SERVIDOR lists longer
        // patterns first.
        for (String formato : FORMATOS_DATA_SERVIDOR) {
            Date date = getDateFromString(data, formato);
            if (date != null) return date;
        }
        return null;
    }

    private static String formatarDataServidor(String data, String formato) {
        Date date = parseDataServidor(data);
        // An unreadable date returns the input unchanged, and null stays null.
        return date == null ? data : new SimpleDateFormat(formato, LOCALE_BR).format(date);
    }

    public static String getDataFormatada(String data) {
        return formatarDataServidor(data, "dd/MM/yyyy");
    }

    public static String formataDataHoraExtrato(String dataHora) {
        return formatarDataServidor(dataHora, "dd/MM/yyyy HH:mm");
    }

    public static String getDataExtenso(String data) {
        // "d" has no leading zero and MMMM is the full pt-BR month name, so day 5 of May gives "5
        // de maio de " followed by the year.
        return formatarDataServidor(data, "d 'de' MMMM 'de' yyyy");
    }

    /** "HH:mm" of a server date-time; null when it cannot be read. */
    public static String getHoraFormatada(String dataHora) {
        Date date = parseDataServidor(dataHora);
        // Returns null here, whereas the date formatters above return the input.
        return date == null ? null : new SimpleDateFormat("HH:mm", LOCALE_BR).format(date);
    }
}
