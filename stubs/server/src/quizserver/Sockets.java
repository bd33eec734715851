// Stand-in for the quiz server's websockets on one port: the event socket (path /event, channels and confirms) and the chat socket (path /chat, rooms, messages, operator calls).
package quizserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class Sockets extends WebSocketServer {

    /** What the server knows about one open connection. */
    private static final class Client {
        final boolean chat;
        String accountId;
        boolean online;
        final Set<String> channels = new HashSet<>();

        Client(boolean chat) {
            this.chat = chat;
        }
    }

    private static final class Room {
        String token, name;
        final LinkedHashSet<Integer> members = new LinkedHashSet<>();
    }

    private static final int OPERATOR = 0;

    private final State state;
    private final CountDownLatch startup = new CountDownLatch(1);
    private volatile Exception startError;
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<Integer, Set<String>> opcallsReceived = new HashMap<>();
    private int pushCounter, roomCounter;
    private long lastMessageTime;
    /** For tests: every text the event socket received, in order. */
    final List<String> eventReceived = new CopyOnWriteArrayList<>();
    /** For tests: every text the chat socket received, in order. */
    final List<String> chatReceived = new CopyOnWriteArrayList<>();
    /** For tests: how many of the next confirms on the event socket are lost on the way. */
    final AtomicInteger confirmsToLose = new AtomicInteger();

    Sockets(State state, int port) {
        super(new InetSocketAddress("localhost", port));
        this.state = state;
        setReuseAddr(true);
    }

    void startAndWait() throws IOException {
        start();
        try {
            if (!startup.await(10, TimeUnit.SECONDS)) throw new IOException("websocket server did not start");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        if (startError != null) throw new IOException("websocket server failed to start", startError);
    }

    @Override
    public void onStart() {
        startup.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (path.startsWith("/chat")) {
            conn.setAttachment(new Client(true));
        } else if (path.startsWith("/event")) {
            conn.setAttachment(new Client(false));
        } else {
            conn.close(1008, "unknown path " + path);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Client c = conn.getAttachment();
        if (c == null || !c.chat || c.accountId == null) return;
        synchronized (state) {
            State.Account a = state.accounts.get(c.accountId);
            if (a != null && c.online) {
                c.online = false;
                broadcastOnline(state.teamOf(a));
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null && startup.getCount() > 0) {
            startError = ex;
            startup.countDown();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Client c = conn.getAttachment();
        if (c == null) return;
        (c.chat ? chatReceived : eventReceived).add(text);
        synchronized (state) {
            JsonObject m;
            try {
                m = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                if (!c.chat) send(conn, system("error", "key", "json_invalid"));
                return;
            }
            try {
                if (c.chat) {
                    onChat(conn, c, m);
                } else {
                    onEvent(conn, c, m);
                }
            } catch (RuntimeException e) { // a message of an unexpected shape
                e.printStackTrace();
                if (!c.chat) send(conn, system("error", "key", "json_invalid"));
            }
        }
    }

    // ------------------------------------------------------------------ event socket

    private void onEvent(WebSocket conn, Client c, JsonObject m) {
        if (m.has("system")) return; // the client's confirms of our pushes and its alive probes
        if (m.has("id") && confirmsToLose.getAndUpdate(n -> Math.max(0, n - 1)) == 0) {
            send(conn, system("confirm", "id", m.get("id").getAsString()));
        }
        State.Account a = identify(c, m);
        if (a == null) {
            send(conn, system("error", "key", "token_invalid"));
            return;
        }
        State.Team team = state.teamOf(a);
        String channel = State.str(m, "channel", "");
        String action = State.str(m, "action", "");
        if (action.equals("register")) {
            c.channels.add(channel);
        } else if (action.equals("unregister")) {
            c.channels.remove(channel);
        } else if (channel.equals("team") && action.equals("getmyteam")) {
            JsonArray list = new JsonArray();
            list.add(eventTeam(team));
            send(conn, push("team", "getmyteam", "team", list));
        } else if (channel.equals("team") && action.equals("get")) {
            JsonArray list = new JsonArray();
            state.teams.values().forEach(t -> list.add(eventTeam(t)));
            send(conn, push("team", "get", "team", list));
        } else if (channel.equals("highscore") && action.equals("get")) {
            JsonElement param = m.get("param");
            int id = team.id;
            if (param != null && param.isJsonObject()) id = State.toInt(State.str(param.getAsJsonObject(), "team_id", null), id);
            State.Team asked = state.teams.getOrDefault(id, team);
            JsonArray list = new JsonArray();
            list.add(highscoreEntry(asked));
            send(conn, push("highscore", "get", "highscore", list));
        }
    }

    /** After a solve: the solving team's sockets hear of it, every socket gets its own team's new score. */
    void solved(State.Team team, int questId, State.Progress pr) {
        JsonObject s = new JsonObject();
        s.addProperty("id_eventwaypoint", questId);
        s.addProperty("status", pr.status);
        s.addProperty("tries", pr.tries);
        s.addProperty("points", pr.points);
        JsonArray solution = new JsonArray();
        solution.add(s);
        for (WebSocket conn : connections(false, team.id)) {
            Client c = conn.getAttachment();
            if (c.channels.contains("solution")) send(conn, push("solution", "update", "solution", solution));
        }
        for (WebSocket conn : connections(false, -1)) {
            Client c = conn.getAttachment();
            if (!c.channels.contains("highscore")) continue;
            JsonArray list = new JsonArray();
            list.add(highscoreEntry(state.teamOf(state.accounts.get(c.accountId))));
            send(conn, push("highscore", "update", "highscore", list));
        }
    }

    /** After a change of a team (name, photo, new team): every event and chat socket hears of it. */
    void teamChanged(State.Team team) {
        JsonArray list = new JsonArray();
        list.add(eventTeam(team));
        for (WebSocket conn : connections(false, -1)) send(conn, push("team", "update", "team", list));
        JsonArray chatList = new JsonArray();
        chatList.add(chatTeam(team));
        for (WebSocket conn : connections(true, -1)) send(conn, typed("team", chatList));
    }

    // ------------------------------------------------------------------ chat socket

    private void onChat(WebSocket conn, Client c, JsonObject m) {
        State.Account a = identify(c, m);
        if (a == null) {
            JsonObject error = new JsonObject();
            error.addProperty("type", "error");
            error.addProperty("key", "token_invalid");
            send(conn, error);
            return;
        }
        State.Team team = state.teamOf(a);
        JsonObject msg = m.has("message") && m.get("message").isJsonObject() ? m.getAsJsonObject("message") : new JsonObject();
        switch (State.str(m, "type", "")) {
            case "online": {
                boolean online = msg.has("online") && msg.get("online").getAsBoolean();
                boolean was = teamOnline(team.id);
                c.online = online;
                if (online) {
                    send(conn, typed("my_team", chatTeam(team)));
                    JsonArray all = new JsonArray();
                    state.teams.values().forEach(t -> all.add(chatTeam(t)));
                    send(conn, typed("team", all));
                    for (Room r : rooms.values()) {
                        if (r.members.contains(team.id)) send(conn, typed("chat_create", roomJson(r)));
                    }
                }
                if (was != teamOnline(team.id)) broadcastOnline(team);
                break;
            }
            case "my_team":
                send(conn, typed("my_team", chatTeam(team)));
                break;
            case "chat_create":
                createRoom(conn, team, msg);
                break;
            case "chat_team_add":
            case "chat_team_remove": {
                Room r = rooms.get(State.str(msg, "chattoken", ""));
                if (r == null || !r.members.contains(team.id)) break;
                Set<Integer> before = new HashSet<>(r.members);
                for (int id : ints(msg.getAsJsonArray("chatmember"))) {
                    if (m.get("type").getAsString().equals("chat_team_add")) {
                        if (state.teams.containsKey(id)) r.members.add(id);
                    } else {
                        r.members.remove(id);
                    }
                }
                before.addAll(r.members);
                for (int id : before) sendToTeam(id, typed("chat_update", roomJson(r)));
                if (r.members.stream().noneMatch(id -> id != OPERATOR)) rooms.remove(r.token);
                break;
            }
            case "chat":
                chat(conn, team, msg);
                break;
            case "chat_all": {
                long since = time(msg.get("time"));
                sendMessages(conn, team, since, null);
                break;
            }
            case "messages_all": {
                long since = time(msg.get("time"));
                Room r = rooms.get(State.str(msg, "chattoken", ""));
                if (r != null && r.members.contains(team.id)) sendMessages(conn, team, since, r.token);
                if (msg.has("include_opcalls") && msg.get("include_opcalls").getAsBoolean()) sendOpcalls(conn, team, since);
                break;
            }
            case "opcall_all":
                sendOpcalls(conn, team, time(msg.get("time")));
                break;
            case "opcall_received":
                opcallsReceived.computeIfAbsent(team.id, k -> new HashSet<>()).add(State.str(msg, "checksum", ""));
                break;
            default:
                break;
        }
    }

    private void createRoom(WebSocket conn, State.Team team, JsonObject msg) {
        List<Integer> asked = ints(msg.getAsJsonArray("team_ids"));
        String name = State.str(msg, "chatname", "");
        Room room = null;
        if (asked.contains(OPERATOR) && asked.stream().allMatch(id -> id == OPERATOR || id == team.id)) {
            // The operator room is asked for with no other team; one per team: asking again gives the existing room.
            for (Room r : rooms.values()) {
                if (r.members.contains(OPERATOR) && r.members.contains(team.id) && r.members.size() == 2) room = r;
            }
            if (room == null) room = newRoom(name.isEmpty() ? "operator_call" : name, List.of(OPERATOR, team.id));
            send(conn, typed("chat_create", roomJson(room)));
            return;
        }
        List<Integer> members = new ArrayList<>();
        members.add(team.id);
        for (int id : asked) {
            if (state.teams.containsKey(id)) members.add(id);
        }
        room = newRoom(name, members);
        for (int id : room.members) sendToTeam(id, typed("chat_create", roomJson(room)));
    }

    private Room newRoom(String name, List<Integer> members) {
        Room r = new Room();
        r.token = "room" + (++roomCounter) + "_" + Long.toHexString(State.now());
        r.name = name;
        r.members.addAll(members);
        rooms.put(r.token, r);
        return r;
    }

    private void chat(WebSocket conn, State.Team team, JsonObject msg) {
        String messageToken = State.str(msg, "messagetoken", "");
        for (JsonObject old : messages) {
            if (old.get("messagetoken").getAsString().equals(messageToken)) {
                send(conn, typed("chat", array(old))); // a resend of a message already delivered
                return;
            }
        }
        Room r = rooms.get(State.str(msg, "chattoken", ""));
        if (r == null || !r.members.contains(team.id)) return;
        long time = Math.max(State.now(), lastMessageTime + 1);
        lastMessageTime = time;
        JsonObject stored = new JsonObject();
        stored.addProperty("text", State.str(msg, "text", ""));
        stored.addProperty("chattoken", r.token);
        stored.addProperty("messagetoken", messageToken);
        stored.addProperty("from", team.id);
        stored.addProperty("time", time);
        messages.add(stored);
        for (int id : r.members) sendToTeam(id, typed("chat", array(stored)));
    }

    private void sendMessages(WebSocket conn, State.Team team, long since, String roomToken) {
        JsonArray list = new JsonArray();
        for (JsonObject msg : messages) {
            Room r = rooms.get(msg.get("chattoken").getAsString());
            if (r == null || !r.members.contains(team.id) || msg.get("time").getAsLong() < since) continue;
            if (roomToken == null || roomToken.equals(r.token)) list.add(msg);
        }
        if (list.size() > 0) send(conn, typed("chat", list));
    }

    private void sendOpcalls(WebSocket conn, State.Team team, long since) {
        JsonArray list = new JsonArray();
        for (State.Opcall op : state.opcalls) {
            if (op.time < since || !(op.teams.isEmpty() || op.teams.contains(team.id))) continue;
            list.add(opcallJson(op));
        }
        if (list.size() > 0) send(conn, typed("opcall", list));
    }

    /** A new operator call to the given teams (all when none): stored, and pushed to their chat sockets. */
    void opcall(String text, List<Integer> teams) {
        State.Opcall op = new State.Opcall();
        op.text = text;
        op.time = State.now();
        op.teams.addAll(teams);
        state.opcalls.add(op);
        for (int id : teams.isEmpty() ? state.teams.keySet() : teams) sendToTeam(id, typed("opcall", array(opcallJson(op))));
    }

    private static JsonObject opcallJson(State.Opcall op) {
        JsonObject o = new JsonObject();
        o.addProperty("text", op.text);
        o.addProperty("checksum", State.md5(op.text));
        o.addProperty("time", op.time);
        return o;
    }

    private void broadcastOnline(State.Team team) {
        for (WebSocket conn : connections(true, -1)) send(conn, typed("online", chatTeam(team)));
    }

    private boolean teamOnline(int teamId) {
        for (WebSocket conn : connections(true, teamId)) {
            if (((Client) conn.getAttachment()).online) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ helpers

    /** The connection's account, from the message's "token" (kept for later messages without one). */
    private State.Account identify(Client c, JsonObject m) {
        String token = State.str(m, "token", null);
        if (token != null && !token.isEmpty()) {
            State.Account a = state.account(token);
            c.accountId = a == null ? null : a.id;
        }
        return c.accountId == null ? null : state.accounts.get(c.accountId);
    }

    /** Open, identified connections of one kind, of one team (or of all teams for -1). */
    private List<WebSocket> connections(boolean chat, int teamId) {
        List<WebSocket> list = new ArrayList<>();
        for (WebSocket conn : getConnections()) {
            Client c = conn.getAttachment();
            if (c == null || c.chat != chat || c.accountId == null || !conn.isOpen()) continue;
            State.Account a = state.accounts.get(c.accountId);
            if (a != null && (teamId < 0 || a.team == teamId)) list.add(conn);
        }
        return list;
    }

    private void sendToTeam(int teamId, JsonObject json) {
        if (teamId == OPERATOR) return;
        for (WebSocket conn : connections(true, teamId)) send(conn, json);
    }

    private static void send(WebSocket conn, JsonObject json) {
        if (conn.isOpen()) conn.send(json.toString());
    }

    private JsonObject push(String channel, String action, String key, JsonArray list) {
        JsonObject message = new JsonObject();
        message.add(key, list);
        JsonObject o = new JsonObject();
        o.addProperty("id", "srv" + (++pushCounter));
        o.addProperty("channel", channel);
        o.addProperty("action", action);
        o.add("message", message);
        return o;
    }

    private static JsonObject system(String kind, String key, String value) {
        JsonObject message = new JsonObject();
        message.addProperty(key, value);
        JsonObject o = new JsonObject();
        o.addProperty("system", kind);
        o.add("message", message);
        return o;
    }

    private static JsonObject typed(String type, JsonElement message) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.add("message", message);
        return o;
    }

    private JsonObject eventTeam(State.Team t) {
        JsonObject o = new JsonObject();
        o.addProperty("id_team", t.id);
        o.addProperty("name", t.name);
        o.addProperty("icon", t.icon);
        o.addProperty("visible", true);
        o.addProperty("online", teamOnline(t.id));
        return o;
    }

    private JsonObject chatTeam(State.Team t) {
        JsonObject o = new JsonObject();
        o.addProperty("teamid", t.id);
        o.addProperty("teamname", t.name);
        o.addProperty("icon", t.icon);
        o.addProperty("visible", true);
        o.addProperty("online", teamOnline(t.id));
        return o;
    }

    private JsonObject highscoreEntry(State.Team t) {
        JsonObject o = new JsonObject();
        o.addProperty("team_id", t.id);
        o.addProperty("total_points", state.points(t));
        o.addProperty("rank", state.rank(t));
        return o;
    }

    private static JsonObject roomJson(Room r) {
        JsonArray members = new JsonArray();
        r.members.forEach(members::add);
        JsonObject o = new JsonObject();
        o.addProperty("chatname", r.name);
        o.addProperty("chattoken", r.token);
        o.addProperty("chatonline", true);
        o.add("chatmember", members);
        return o;
    }

    private static JsonArray array(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static List<Integer> ints(JsonArray a) {
        List<Integer> list = new ArrayList<>();
        if (a != null) a.forEach(e -> list.add(e.getAsInt()));
        return list;
    }

    private static long time(JsonElement e) {
        if (e == null || e.isJsonNull()) return 0;
        try {
            return e.getAsLong();
        } catch (RuntimeException ex) {
            return 0;
        }
    }
}
