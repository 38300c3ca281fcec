// Stand-in for the app's backend API: an HTTP server on 127.0.0.1 (ephemeral port) whose state is seeded from a JSON data file and which computes every answer from that state.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Endpoints (POST, JSON body, driver id in header "taxista-id") are the paths of the app's services;
 * answers have the app's DefaultObj shape {"success":true,"response":…} or {"success":false,"errors":[…]}.
 * Any request under "alcance/" answers 200 (the diagnostic's reachability tests).
 * Data file keys: taxista, configuracao, erroConfiguracao, dadosCadastro, statusTaxi, sessionToken, renovacoesToken,
 * corridasDisponiveis, corridasPendentes, corridaAtiva, notificacoes, indicacoes, tamanhoPagina, extrato, saldo,
 * conversas; the server adds exibicoes, pushes and diagnosticos as requests arrive.
 */
public class BackendStub {
    private final HttpServer server;
    private final JsonObject estado;
    private volatile Consumer<Map<String, String>> pushSender;

    private BackendStub(JsonObject estado) throws IOException {
        this.estado = estado;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::atender);
        server.start();
    }

    public static BackendStub iniciar(String caminhoDadosJson) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(caminhoDadosJson), StandardCharsets.UTF_8)) {
            return iniciar(r);
        }
    }

    public static BackendStub iniciar(Reader dados) throws IOException {
        return new BackendStub(JsonParser.parseReader(dados).getAsJsonObject());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void parar() {
        server.stop(0);
    }

    /** The live state; hold the lock of this stub to change it while the app runs. */
    public JsonObject getEstado() {
        return estado;
    }

    /** Receives the data map of each push the server sends (the test side delivers it to the app). */
    public void setPushSender(Consumer<Map<String, String>> pushSender) {
        this.pushSender = pushSender;
    }

    private void atender(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        if (path.startsWith("alcance/")) {
            responder(ex, 200, "ok");
            return;
        }
        JsonElement el = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject corpo = el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
        int codigo = 200;
        String json;
        synchronized (this) {
            JsonObject resposta;
            try {
                resposta = tratar(path, corpo, ex.getRequestHeaders().getFirst("taxista-id"));
            } catch (RuntimeException e) {
                codigo = 500;
                resposta = erro("Erro no servidor: " + e);
            }
            if (resposta == null) {
                codigo = 404;
                resposta = erro("Endereço desconhecido: " + path);
            }
            json = new Gson().toJson(resposta);
        }
        responder(ex, codigo, json);
        Consumer<Map<String, String>> sender = pushSender;
        if (path.equals("taxista/verificarPush") && sender != null) {
            sender.accept(Map.of("pushType", "diagnostico", "codigo", String.valueOf(str(corpo, "codigo"))));
        }
    }

    private JsonObject tratar(String path, JsonObject corpo, String taxistaId) {
        JsonObject taxista = estado.getAsJsonObject("taxista");
        JsonObject ativa = corridaAtiva();
        switch (path) {
            case "taxista/configuracao": {
                String erro = str(estado, "erroConfiguracao");
                return erro != null && !erro.isEmpty() ? erro(erro) : ok(estado.get("configuracao"));
            }
            case "taxista/dados":
                return ok(taxista);
            case "taxista/dadosCadastro":
                return ok(estado.get("dadosCadastro"));
            case "taxista/renovarSessionToken": {
                int n = (estado.has("renovacoesToken") ? estado.get("renovacoesToken").getAsInt() : 0) + 1;
                estado.addProperty("renovacoesToken", n);
                estado.addProperty("sessionToken", "sessao-renovada-" + n);
                JsonObject r = objeto("sessionToken", "sessao-renovada-" + n);
                r.addProperty("sessionTokenExpiresAt", hoje().plusDays(30) + " 23:59:59");
                return ok(r);
            }
            case "taxista/expirarSessionToken":
                if (str(corpo, "sessionToken") == null || !str(corpo, "sessionToken").equals(str(estado, "sessionToken"))) {
                    return erro("Token de sessão inválido.");
                }
                estado.add("sessionToken", JsonNull.INSTANCE);
                return ok(null);
            case "taxista/alterarStatus": {
                String status = str(corpo, "status");
                if (!"L".equals(status) && !"O".equals(status)) {
                    return erro("Status inválido.");
                }
                estado.addProperty("statusTaxi", status);
                return ok(null);
            }
            case "taxista/corridaAtiva": {
                if (ativa == null) {
                    return ok(null);
                }
                JsonObject r = new JsonObject();
                r.addProperty("qtdSolicitacoes", emAndamento(ativa) ? 1 : 0);
                r.add("solicitacao", ativa);
                return ok(r);
            }
            case "solicitacao/disponiveis": {
                JsonObject r = new JsonObject();
                r.add("disponiveis", emAndamento(ativa) ? new JsonArray() : lista("corridasDisponiveis"));
                return ok(r);
            }
            case "solicitacao/pendentes":
                return ok(emAndamento(ativa) ? new JsonArray() : lista("corridasPendentes"));
            case "solicitacao/aceitar": {
                if (emAndamento(ativa)) {
                    return erro("Você já tem uma corrida em andamento.");
                }
                String id = str(corpo, "id");
                JsonObject corrida = remover(lista("corridasDisponiveis"), id);
                if (corrida == null) {
                    corrida = remover(lista("corridasPendentes"), id);
                }
                if (corrida == null) {
                    return erro("Esta corrida não está mais disponível.");
                }
                corrida.add("statusSolicitacao", objeto("status", "A"));
                corrida.addProperty("taxista_id", taxistaId != null ? taxistaId : str(corpo, "taxista_id"));
                estado.add("corridaAtiva", corrida);
                estado.addProperty("statusTaxi", "O");
                return ok(null);
            }
            case "solicitacao/exibicao":
                lista("exibicoes").add(str(corpo, "solicitacaoID"));
                return ok(null);
            case "solicitacao/status": {
                JsonArray solicitacoes = new JsonArray();
                if (ativa != null && (str(ativa, "id").equals(str(corpo, "solicitacao_id")) || str(ativa, "id").equals(str(corpo, "solicitacao_espera_id")))) {
                    JsonObject s = objeto("statusSolicitacao_status", status(ativa));
                    s.add("reponsavelCancelamento", ativa.get("reponsavelCancelamento"));
                    s.add("motivoCancelamento", ativa.get("motivoCancelamento"));
                    solicitacoes.add(s);
                }
                JsonObject r = new JsonObject();
                r.add("solicitacoes", solicitacoes);
                return ok(r);
            }
            case "solicitacao/cancelar":
                if (ativa == null || !str(ativa, "id").equals(str(corpo, "solicitacao_id")) || !emAndamento(ativa)) {
                    return erro("Solicitação não encontrada.");
                }
                ativa.add("statusSolicitacao", objeto("status", "C"));
                ativa.addProperty("reponsavelCancelamento", "Taxista");
                ativa.addProperty("motivoCancelamento", "Cancelada pelo taxista");
                estado.addProperty("statusTaxi", "L");
                return ok(null);
            case "taxista/notificacoes": {
                List<JsonElement> notificacoes = new ArrayList<>();
                lista("notificacoes").forEach(notificacoes::add);
                notificacoes.sort(Comparator.comparingInt((JsonElement n) -> n.getAsJsonObject().get("id").getAsInt()).reversed());
                JsonArray ordenadas = new JsonArray();
                notificacoes.forEach(ordenadas::add);
                JsonObject r = new JsonObject();
                r.add("notificacoes", ordenadas);
                return ok(r);
            }
            case "taxista/visualizarNotificacaoAutomatica": {
                JsonObject alvo = buscar(lista("notificacoes"), str(corpo, "notificacaoAutomaticaId"));
                if (alvo == null) {
                    return erro("Notificação não encontrada.");
                }
                boolean anteriores = corpo.has("visualizarAnteriores") && corpo.get("visualizarAnteriores").getAsBoolean();
                for (JsonElement e : lista("notificacoes")) {
                    JsonObject n = e.getAsJsonObject();
                    if (n == alvo || (anteriores && "A".equals(str(n, "tipo_notificacao")) && n.get("id").getAsInt() < alvo.get("id").getAsInt())) {
                        n.addProperty("visto", true);
                    }
                }
                JsonElement auto = taxista.get("notificacaoAutomatica");
                if (auto != null && auto.isJsonObject() && str(alvo, "id").equals(str(auto.getAsJsonObject(), "id"))) {
                    taxista.add("notificacaoAutomatica", JsonNull.INSTANCE);
                }
                return ok(null);
            }
            case "taxista/indicacoes": {
                JsonObject indicacoes = estado.getAsJsonObject("indicacoes").deepCopy();
                indicacoes.add("indicados", pagina(indicacoes.getAsJsonArray("indicados"), corpo));
                indicacoes.add("recompensas", pagina(indicacoes.getAsJsonArray("recompensas"), corpo));
                return ok(indicacoes);
            }
            case "taxista/vencimentoCnh": {
                LocalDate data;
                try {
                    data = LocalDate.parse(str(corpo, "dataVencimentoCnh").substring(0, 10));
                } catch (RuntimeException e) {
                    return erro("Data de vencimento inválida.");
                }
                String status = data.isBefore(hoje()) ? "T" : "V";
                taxista.addProperty("dataVencimentoCNH", data.toString());
                taxista.addProperty("statusVencimentoCNH", status);
                return ok(objeto("statusVencimentoCnh", status));
            }
            case "taxista/verificarPush":
                lista("pushes").add(str(corpo, "codigo"));
                return ok(null);
            case "taxista/diagnostico":
                lista("diagnosticos").add(corpo);
                return ok(null);
            case "taxista/extrato": {
                LocalDate hoje = hoje();
                String periodo = String.valueOf(str(corpo, "periodo"));
                LocalDate inicio = periodo.equals("H") ? hoje : periodo.equals("M") ? hoje.withDayOfMonth(1) : hoje.with(DayOfWeek.MONDAY);
                JsonArray itens = new JsonArray();
                for (JsonElement e : lista("extrato")) {
                    LocalDate d = LocalDate.parse(str(e.getAsJsonObject(), "data_hora").substring(0, 10));
                    if (!d.isBefore(inicio) && !d.isAfter(hoje)) {
                        itens.add(e);
                    }
                }
                return ok(pagina(itens, corpo));
            }
            case "taxista/saldo":
                return ok(estado.get("saldo"));
            case "mensageria/conversas":
                return ok(lista("conversas"));
            default:
                return null;
        }
    }

    private JsonObject corridaAtiva() {
        JsonElement e = estado.get("corridaAtiva");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String status(JsonObject corrida) {
        JsonElement s = corrida.get("statusSolicitacao");
        return s != null && s.isJsonObject() ? str(s.getAsJsonObject(), "status") : null;
    }

    private static boolean emAndamento(JsonObject corrida) {
        return corrida != null && ("A".equals(status(corrida)) || "E".equals(status(corrida)));
    }

    private LocalDate hoje() {
        String dataHoje = str(estado.getAsJsonObject("configuracao"), "dataHoje");
        return dataHoje != null ? LocalDate.parse(dataHoje) : LocalDate.now();
    }

    private JsonArray pagina(JsonArray itens, JsonObject corpo) {
        if (itens == null) {
            return null;
        }
        int pagina = corpo.has("pagina") ? corpo.get("pagina").getAsInt() : 1;
        int tamanho = estado.get("tamanhoPagina").getAsInt();
        JsonArray r = new JsonArray();
        for (int i = (pagina - 1) * tamanho; i >= 0 && i < Math.min(itens.size(), pagina * tamanho); i++) {
            r.add(itens.get(i));
        }
        return r;
    }

    private JsonArray lista(String nome) {
        if (!estado.has(nome) || !estado.get(nome).isJsonArray()) {
            estado.add(nome, new JsonArray());
        }
        return estado.getAsJsonArray(nome);
    }

    private static JsonObject buscar(JsonArray itens, String id) {
        for (JsonElement e : itens) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject remover(JsonArray itens, String id) {
        JsonObject item = buscar(itens, id);
        if (item != null) {
            itens.remove(item);
        }
        return item;
    }

    private static String str(JsonObject o, String nome) {
        JsonElement e = o == null ? null : o.get(nome);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject objeto(String nome, String valor) {
        JsonObject o = new JsonObject();
        o.addProperty(nome, valor);
        return o;
    }

    private static JsonObject ok(JsonElement response) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("response", response);
        return o;
    }

    private static JsonObject erro(String mensagem) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        JsonArray errors = new JsonArray();
        errors.add(mensagem);
        o.add("errors", errors);
        return o;
    }

    private static void responder(HttpExchange ex, int codigo, String texto) throws IOException {
        byte[] bytes = texto.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
