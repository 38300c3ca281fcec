/*
 * Shows the driver's notification history in a list fetched from the server, with a spinner while
 * waiting and a message text for empty or failed results. After a successful load it stores the
 * first notification's id as both the last viewed and the last received. It also reports the first
 * unseen automatic notification as viewed through a second, lazily created service. A receiver
 * registered in onCreate and unregistered in onDestroy recreates the activity on a
 * "NEW_MESSAGE_RECEIVED" broadcast. The header back button opens the main driver screen when this
 * activity is the task root.
 */
package br.com.zentavio.taxi.taximachine.taxista;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.zentavio.taxi.taximachine.BaseFragmentActivity;
import br.com.zentavio.taxi.taximachine.R;
import br.com.zentavio.taxi.taximachine.obj.DefaultObj;
import br.com.zentavio.taxi.taximachine.obj.VisualizarNotificacaoAutomaticaObj;
import br.com.zentavio.taxi.taximachine.obj.enumerator.TipoNotificacaoEnum;
import br.com.zentavio.taxi.taximachine.obj.json.HistoricoNotificacoesObj;
import br.com.zentavio.taxi.taximachine.servico.ObterNotificacoesService;
import br.com.zentavio.taxi.taximachine.servico.VisualizarNotificacaoAutomaticaService;
import br.com.zentavio.taxi.taximachine.taxista.adapters.NotificacaoAdapter;
import br.com.zentavio.taxi.taximachine.util.CrashUtil;
import br.com.zentavio.taxi.taximachine.util.Util;

public class CentralNotificacoesActivity extends BaseFragmentActivity {

    private RecyclerView rvNotificacoes;
    private NotificacaoAdapter notificacaoAdapter;
    private ObterNotificacoesService obterNotificacoesService;
    private VisualizarNotificacaoAutomaticaService visualizarNotificacaoAutomaticaService;
    private TextView txtMsgErro;
    private View pbLoading;
    /**
     * Any other action is ignored; recreate rebuilds the whole activity, discarding the current
     * list.
     */
    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("NEW_MESSAGE_RECEIVED".equals(action)) {
                recreate();
            }
        }
    };

    /**
     * Reports only the first notification in array order that is automatic and not yet seen.
     * Nothing is sent if the feature is off or no such item exists.
     */
    private void sinalizarNotificacaoAutomaticaVista(HistoricoNotificacoesObj.NotificacaoObj[] notificacoes) {

        if(!taxiObj.isPermitirNotificacoesAutomaticas()){
            return;
        }

        String idNotificacaoAutomatica = null;
        for(HistoricoNotificacoesObj.NotificacaoObj notificacao : notificacoes){
            if(TipoNotificacaoEnum.AUTOMATICA.getData().equals(notificacao.getTipo_notificacao()) && !notificacao.isVisto()){
                idNotificacaoAutomatica = String.valueOf(notificacao.getId());
                break;
            }
        }

        if(idNotificacaoAutomatica == null){
            return;
        }

        // Created on first need and reused for later calls during this activity's life.
        if(visualizarNotificacaoAutomaticaService == null){
            visualizarNotificacaoAutomaticaService = new VisualizarNotificacaoAutomaticaService(this,(mensagemErro, resposta)->{
                DefaultObj obj = (DefaultObj) resposta;
                // A null reply is ignored. On success, notifications are marked seen and the
                // stored automatic notification is deleted. Any error message is only logged,
                // whether or not the call succeeded.
                if(obj != null){
                    if(obj.isSuccess()){
                        taxiObj.marcarNotificacoesVistas(this);
                        taxiObj.apagarNotificacaoAutomatica(this);
                    }

                    if(!Util.ehVazio(obj.getErrorMessage())){
                        CrashUtil.log(obj.getErrorMessage());
                    }
                }
            });
        }

        VisualizarNotificacaoAutomaticaObj obj = new VisualizarNotificacaoAutomaticaObj(idNotificacaoAutomatica,true);
        visualizarNotificacaoAutomaticaService.enviar(obj);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_central_notificacoes);
        // Uses the same action string that onReceive checks.
        IntentFilter filter = new IntentFilter("NEW_MESSAGE_RECEIVED");

        if (newMessageReceiver != null) {
            // Registered as exported, so broadcasts with this action sent from other apps also
            // trigger a recreate.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // Only applies to 33+
                registerReceiver(newMessageReceiver, filter, RECEIVER_EXPORTED);
            } else {
                registerReceiver(newMessageReceiver, filter);
            }
        }
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();

        rvNotificacoes = findViewById(R.id.rvNotificacoes);
        txtMsgErro = findViewById(R.id.txtMsgErro);
        pbLoading = findViewById(R.id.pbLoading);

        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.notificacoes);

        View btnBackHeader = findViewById(R.id.btnBackHeader);
        btnBackHeader.setOnClickListener(v-> voltar());

        // Hides the list and shows the spinner until the reply arrives.
        exibirViews(false);

        consultarNotificacoes();
    }

    /**
     * Only swaps the list and the spinner; the error text is handled by the two methods below.
     */
    private void exibirViews(boolean exibir) {
        if(exibir){
            rvNotificacoes.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
        }
        else{
            rvNotificacoes.setVisibility(View.GONE);
            pbLoading.setVisibility(View.VISIBLE);
        }
    }

    private void consultarNotificacoes(){

        obterNotificacoesService = new ObterNotificacoesService(this,(mensagemErro, resultado)->{
            // Replies after the activity has stopped running are ignored.
            if(!isActivityRunning()){
                return;
            }

            // The list is made visible before the result is checked; every error path below hides
            // it again.
            esconderAvisoErro();
            exibirViews(true);

            boolean success = false;
            if(resultado != null){
                HistoricoNotificacoesObj obj = (HistoricoNotificacoesObj) resultado;
                success = obj.isSuccess();

                if(success){
                    HistoricoNotificacoesObj.HistoricoNotificacaoJson json = obj.getResponse();

                    if(json != null){
                        if(!Util.ehVazio(json.getNotificacoes())){
                            // The adapter receives the previously stored last-viewed id, read
                            // before the lines below overwrite it with the id at index 0.
                            notificacaoAdapter = new NotificacaoAdapter(this,json.getNotificacoes(),
                                    taxiObj.getIdUltimaNotificacaoVisualizada());
                            rvNotificacoes.setAdapter(notificacaoAdapter);

                            sinalizarNotificacaoAutomaticaVista(json.getNotificacoes());

                            // Index 0 is taken as the newest notification; the array is known to
                            // be non-empty here.
                            taxiObj.salvarIdUltimaNotificacaoVisualizada(this, json.getNotificacoes()[0].getId());
                            taxiObj.salvarIdUltimaNotificacao(this, json.getNotificacoes()[0].getId());
                        }
                        else{
                            // An empty list leaves success true, so only the "no notifications"
                            // text shows and the generic error is not added.
                            exibirAvisoErro(R.string.sem_notificacoes);
                        }
                    }
                    else{
                        // A null response is logged as an exception; success is still true, so the
                        // check below does not repeat the message.
                        CrashUtil.logException(new Exception("Consulta de notificações nula"));
                        exibirAvisoErro(R.string.msg_erro_notificacoes);
                    }
                }
            }

            // Covers a null result or one whose isSuccess is false.
            if(!success){
                exibirAvisoErro(R.string.msg_erro_notificacoes);
            }
        });

        // When enviar returns false, the spinner is replaced by the error message right away.
        if(!obterNotificacoesService.enviar(null)){
            exibirViews(true);
            exibirAvisoErro(R.string.msg_erro_notificacoes);
        }
    }

    /**
     * Hides the list and shows the message; the spinner state is left as the caller set it.
     */
    private void exibirAvisoErro(int msgErro) {
        rvNotificacoes.setVisibility(View.GONE);
        txtMsgErro.setText(msgErro);
        txtMsgErro.setVisibility(View.VISIBLE);
    }

    private void esconderAvisoErro() {
        rvNotificacoes.setVisibility(View.VISIBLE);
        txtMsgErro.setVisibility(View.GONE);
    }

    /**
     * As task root, it starts the main screen with clear-task and new-task flags so that screen
     * replaces this task; otherwise it is a normal back press.
     */
    private void voltar() {
        if(isTaskRoot()){
            Intent i = new Intent(this, MainTaxistaActivity.class);
            i.putExtra("br.com.zentavio.taximachine.MainTaxistaActivity",true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        else{
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught and logged.
        try {
            if (newMessageReceiver != null) {
                unregisterReceiver(newMessageReceiver);
            }
        } catch (IllegalArgumentException e) {
            CrashUtil.logException(e);
        }
    }
}
