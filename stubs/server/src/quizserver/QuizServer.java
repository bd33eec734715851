// Stand-in for the quiz server: starts the in-memory state, the HTTP API (http://localhost:18080/api, files under /files) and the websockets (ws://localhost:18081/event and /chat).
package quizserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class QuizServer {

    public static final int HTTP_PORT = 18080;
    public static final int WS_PORT = 18081;

    private final State state;
    private final Sockets sockets;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final List<String> httpReceived = new CopyOnWriteArrayList<>();

    /** Starts HTTP and websockets in-process with fresh state from data.json. */
    public static QuizServer start() {
        try {
            return new QuizServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private QuizServer() throws IOException {
        try (InputStream in = QuizServer.class.getResourceAsStream("/quizserver/data.json")) {
            if (in == null) throw new IOException("resource /quizserver/data.json not found");
            state = new State(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        sockets = new Sockets(state, WS_PORT);
        state.sockets = sockets;
        sockets.startAndWait();
        try {
            http = HttpServer.create(new InetSocketAddress("localhost", HTTP_PORT), 0);
        } catch (IOException e) {
            stopSockets();
            pool.shutdownNow();
            throw e;
        }
        http.createContext("/api", this::api);
        http.createContext("/files/", this::files);
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        stopSockets();
    }

    /** For tests: the texts the event socket has received so far, in order. */
    public List<String> eventSocketReceived() {
        return List.copyOf(sockets.eventReceived);
    }

    /** For tests: the API paths served so far, in order. */
    public List<String> httpReceived() {
        return List.copyOf(httpReceived);
    }

    /** For tests: a team's state of a quest (1 open, 3 solved, 4 failed). */
    public int questStatus(int team, int quest) {
        synchronized (state) {
            return state.status(team, quest);
        }
    }

    /** For tests: the paths of the files the server holds, with their sizes in bytes. */
    public Map<String, Integer> storedFiles() {
        synchronized (state) {
            return state.fileSizes();
        }
    }

    /** For tests: the texts the chat socket has received so far, in order. */
    public List<String> chatSocketReceived() {
        return List.copyOf(sockets.chatReceived);
    }

    /** Sends an operator call to the given teams (to all teams when none are given), as the operator does. */
    public void sendOpcall(String text, Integer... teams) {
        synchronized (state) {
            sockets.opcall(text, List.of(teams));
        }
    }

    /** For tests: an account's stored profile fields, those of its address among them. */
    public Map<String, String> accountFields(String email) {
        synchronized (state) {
            State.Account a = state.accounts.values().stream().filter(x -> x.email.equals(email)).findFirst().orElseThrow();
            Map<String, String> fields = new HashMap<>(a.address);
            fields.putAll(Map.of("username", a.username, "firstname", a.firstname, "name", a.name, "gender", a.gender));
            return fields;
        }
    }

    /** For tests: a team's name followed by its participants' names. */
    public List<String> teamNames(int team) {
        synchronized (state) {
            List<String> names = new ArrayList<>(List.of(state.teams.get(team).name));
            names.addAll(state.teams.get(team).participants);
            return names;
        }
    }

    /** For tests: the event socket leaves the next {@code count} messages unconfirmed, as if their confirms were lost. */
    public void loseEventConfirms(int count) {
        sockets.confirmsToLose.set(count);
    }

    private void stopSockets() {
        try {
            sockets.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        QuizServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Quiz server stand-in: http://localhost:" + HTTP_PORT + "/api , ws://localhost:"
                + WS_PORT + "/event , ws://localhost:" + WS_PORT + "/chat");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private void api(HttpExchange ex) throws IOException {
        try {
            // "/api/appuser/login/gametype/2/" (or with "//" after "api") -> "appuser/login"
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/")
                    .replaceFirst("^/api/?", "").replaceFirst("/gametype/[^/]*/?$", "").replaceAll("^/|/$", "");
            httpReceived.add(path);
            Map<String, String> params = new HashMap<>();
            if (ex.getRequestURI().getRawQuery() != null) parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] file = null;
            if (type.toLowerCase().startsWith("multipart/form-data")) {
                file = parseMultipart(body, type, params);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            JsonObject answer;
            int status = 200;
            try {
                synchronized (state) {
                    answer = state.call(path, params, file);
                }
            } catch (State.ApiError e) {
                status = e.status;
                answer = new JsonObject();
                answer.add("errors", e.errors);
                if (status == 401) ex.getResponseHeaders().add("WWW-Authenticate", "Token realm=\"quiz\"");
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = new JsonObject();
                answer.add("errors", new State.ApiError(500, "server_error").errors);
            }
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private void files(HttpExchange ex) throws IOException {
        try {
            byte[] content;
            synchronized (state) {
                content = state.file(ex.getRequestURI().getPath().substring("/files/".length()));
            }
            if (content == null || !ex.getRequestMethod().equals("GET")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String name = ex.getRequestURI().getPath().toLowerCase();
            String type = name.endsWith(".zip") ? "application/zip"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                    : name.endsWith(".png") ? "image/png"
                    : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            ex.getResponseHeaders().add("Content-Type", type);
            ex.sendResponseHeaders(200, content.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(content);
            }
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Reads multipart/form-data: text parts into params (the app writes them one byte per char, so
     * ISO-8859-1), the part named "file" is returned as bytes.
     */
    private static byte[] parseMultipart(byte[] body, String contentType, Map<String, String> params) {
        String boundary = contentType.replaceFirst("(?i).*boundary=", "").replaceAll("^\"|\"$", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            int contentStart = headerEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2); // CRLF before the next delimiter
            String name = headers.replaceFirst("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.toLowerCase().contains("filename=")) {
                if (name.equals("file")) file = java.util.Arrays.copyOfRange(body, contentStart, contentEnd);
            } else {
                params.put(name, new String(body, contentStart, contentEnd - contentStart, StandardCharsets.ISO_8859_1));
            }
            pos = next;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
