// Stand-in for the quiz server: the in-memory game state (events with their quests and files, accounts, teams) and the HTTP use cases computed from it.
package quizserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class State {

    static final String BASE = "http://localhost:" + QuizServer.HTTP_PORT + "/";
    static final String FILES = BASE + "files/";
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** An error answer: HTTP status plus the "errors" value (object keyed by field, or list of codes). */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonElement errors;

        ApiError(int status, String field, String code) {
            super(code);
            this.status = status;
            JsonObject o = new JsonObject();
            o.addProperty(field, code);
            this.errors = o;
        }

        ApiError(int status, String code) {
            super(code);
            this.status = status;
            JsonArray a = new JsonArray();
            a.add(code);
            this.errors = a;
        }
    }

    static final class Account {
        String id, email, password, username = "", firstname = "", name = "", gender = "", loginQr = "";
        boolean test;
        int team;
        final Map<String, String> address = new LinkedHashMap<>();
    }

    static final class Team {
        int id;
        String name, icon = "", photo = "";
        boolean mayChangeName, mayAddParticipants, mayChangeFoto;
        long checkin;
        List<String> participants = new ArrayList<>();
        final Map<Integer, Progress> progress = new HashMap<>();
    }

    /** One team's state of one quest. */
    static final class Progress {
        int status = 1, tries, points;
        long checkin, checkout, updated;
        boolean correct;
        List<String> input = new ArrayList<>();
        String inputJson = "";
    }

    /** One event: its data as the app gets it (without its code and quests), its code and its quests. */
    static final class Event {
        final int id;
        final String qr;
        final JsonObject json;
        final Map<Integer, JsonObject> quests = new LinkedHashMap<>();

        Event(JsonObject data) {
            json = data.deepCopy();
            id = json.get("id_event").getAsInt();
            qr = str(json, "qr", "");
            for (JsonElement e : json.getAsJsonArray("quests")) {
                quests.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
            }
            json.remove("qr");
            json.remove("quests");
        }
    }

    static final class Opcall {
        String text;
        long time;
        final Set<Integer> teams = new HashSet<>();
    }

    final long started = System.currentTimeMillis();
    final Map<Integer, Event> events = new LinkedHashMap<>();
    /** The players' main event: the first in data.json. Teams and their points are shared by all events. */
    final Event main;
    final Map<Integer, Team> teams = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The quests of all events by id. */
    final Map<Integer, JsonObject> quests = new LinkedHashMap<>();
    final List<Opcall> opcalls = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    Sockets sockets;

    State(JsonObject data) throws IOException {
        for (JsonElement e : data.getAsJsonArray("events")) {
            Event ev = new Event(e.getAsJsonObject());
            events.put(ev.id, ev);
            quests.putAll(ev.quests);
        }
        main = events.values().iterator().next();
        for (JsonElement e : data.getAsJsonArray("teams")) {
            JsonObject o = e.getAsJsonObject();
            newTeam(o.get("id").getAsInt(), o.get("name").getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.id = o.get("id").getAsString();
            a.team = o.get("team").getAsInt();
            a.email = o.get("email").getAsString();
            a.password = o.get("password").getAsString();
            a.username = str(o, "username", "");
            a.firstname = str(o, "firstname", "");
            a.name = str(o, "name", "");
            a.gender = str(o, "gender", "");
            a.loginQr = str(o, "login_qr", "");
            if (o.has("address")) {
                for (Map.Entry<String, JsonElement> f : o.getAsJsonObject("address").entrySet()) {
                    a.address.put(f.getKey(), f.getValue().getAsString());
                }
            }
            accounts.put(a.id, a);
        }
        int i = 0;
        for (JsonElement e : data.getAsJsonArray("opcalls")) {
            Opcall op = new Opcall();
            op.text = e.getAsJsonObject().get("text").getAsString();
            op.time = started + i++;
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("teams")) op.teams.add(t.getAsInt());
            opcalls.add(op);
        }
        // Each event's branding and offline packages are zipped once, from text made here.
        for (Event ev : events.values()) {
            files.put(eventPath(ev, "branding.zip"), zip(Map.of("branding.txt",
                    "Branding of " + str(ev.json, "evnamedt", "") + ": no images, default colours.\n")));
            JsonArray offlineQuests = new JsonArray();
            ev.quests.values().forEach(offlineQuests::add);
            files.put(eventPath(ev, "offline.zip"), zip(Map.of("event.json", ev.json.toString(),
                    "waypoints.json", offlineQuests.toString())));
            // Each picture a quest names is served as a plain placeholder under the quests' baseUrl.
            for (JsonObject q : ev.quests.values()) {
                JsonObject pictures = q.getAsJsonObject("raetsel").getAsJsonObject("rabilder");
                if (pictures == null) continue;
                for (Map.Entry<String, JsonElement> kind : pictures.entrySet()) {
                    for (JsonElement name : kind.getValue().getAsJsonArray()) files.put(eventPath(ev, "img/" + name.getAsString()), picture());
                }
            }
        }
    }

    // ------------------------------------------------------------------ HTTP use cases

    /** Answers one use case; returns the whole success body ({"message","data"}). */
    JsonObject call(String path, Map<String, String> p, byte[] file) throws ApiError {
        switch (path) {
            case "appuser/login": return login(p);
            case "appuser/qrlogin": return qrLogin(p);
            case "appuser/register": return register(p);
            case "appuser/requestpasswordreset": return passwordReset(p);
            case "appevent/getbranding": return fileList(eventOf(p), "branding.zip", "/teamgeist/picture/branding/");
            case "appevent/getofflinedata": return fileList(eventOf(p), "offline.zip", "/teamgeist/offline/");
            default: break;
        }
        Account a = account(p.get("token"));
        // The app asks for the player with throwError=false while nobody may be logged in: no one.
        if (a == null && path.equals("appuser/getplayer") && "false".equals(p.get("throwError"))) return ok(new JsonObject());
        if (a == null) throw new ApiError(401, "token", "token_invalid");
        Team t = teams.get(a.team);
        switch (path) {
            case "appuser/getplayer": return ok(personData(a, p.get("token")));
            case "appuser/updateuser": return updateUser(a, p);
            case "appuser/getplayerinfo": return ok(playerInfo(a, t, eventOf(p)));
            case "appuser/readnewevent": return readNewEvent(a, t, p);
            case "appevent/getplayerevents": {
                JsonObject data = new JsonObject();
                for (Event ev : events.values()) data.add(String.valueOf(ev.id), eventJson(t, ev));
                return ok(data);
            }
            case "appevent/checkinevent": {
                Event e = eventOf(p);
                if (t.checkin == 0) t.checkin = now();
                return ok(eventJson(t, e));
            }
            case "appwaypoint/getallwaypoints": return waypoints(t, p);
            case "appwaypoint/checkin": return checkIn(t, p);
            case "appwaypoint/solve": return solve(t, p);
            case "apphighscore/getnewhighscore": return ok(highscore(t, eventOf(p)));
            case "appuser/getplayerstats": return ok(statistics(t, eventOf(p)));
            case "appuser/setteamname": return setTeamName(t, p);
            case "appuser/createparticipants": return setParticipants(t, p);
            case "appfileupload/getteamfoto": return ok(teamPhoto(t));
            case "appfileupload/uploadteamfoto": return uploadTeamPhoto(t, p, file);
            case "appfileupload/upload":
            case "appfileupload/uploadvideo": {
                if (file == null || file.length == 0) throw new ApiError(400, "file", "file_missing");
                files.put("uploads/" + t.id + "/" + safe(p.get("filename")), file);
                return ok(new JsonObject());
            }
            default: throw new ApiError(404, "unknown_request");
        }
    }

    private JsonObject login(Map<String, String> p) throws ApiError {
        Account a = byEmail(p.get("email"));
        if (a == null) throw new ApiError(400, "email", "user_not_found");
        if (!a.password.equalsIgnoreCase(p.getOrDefault("password", ""))) {
            throw new ApiError(400, "password", "wrong_password");
        }
        return ok(personData(a, newToken(a)));
    }

    private JsonObject qrLogin(Map<String, String> p) throws ApiError {
        Account a = byLoginQr(p.get("qr"));
        if (a == null) throw new ApiError(400, "qr", "qr_code_invalid");
        return ok(personData(a, newToken(a)));
    }

    private JsonObject register(Map<String, String> p) throws ApiError {
        String email = p.getOrDefault("email", "").trim();
        String username = p.getOrDefault("username", "").trim();
        String password = p.getOrDefault("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "email", "emailAddressInvalidFormat");
        if (byEmail(email) != null) throw new ApiError(400, "email", "email_already_registered");
        if (username.isEmpty()) throw new ApiError(400, "username", "username_empty");
        if (password.isEmpty()) throw new ApiError(400, "password", "password_empty");
        if (!password.equals(p.getOrDefault("confirm_password", ""))) {
            throw new ApiError(400, "confirm_password", "passwords_do_not_match");
        }
        Account a = new Account();
        a.id = String.valueOf(accounts.keySet().stream().mapToInt(Integer::parseInt).max().orElse(10) + 1);
        a.email = email;
        a.username = username;
        a.password = password;
        a.test = Boolean.parseBoolean(p.get("is_test_account"));
        Account test = account(p.get("testtoken"));
        if ("true".equals(p.get("takeovertestdata")) && test != null && test.test) {
            // The new account takes over the anonymous test account's team and progress.
            a.team = test.team;
            accounts.remove(test.id);
            tokens.values().removeIf(test.id::equals);
        } else {
            Team t = newTeam(teams.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1, username);
            a.team = t.id;
            if (sockets != null) sockets.teamChanged(t);
        }
        accounts.put(a.id, a);
        return ok(personData(a, newToken(a)));
    }

    private JsonObject passwordReset(Map<String, String> p) throws ApiError {
        if (byEmail(p.get("email")) == null) throw new ApiError(400, "email", "user_not_found");
        JsonObject body = ok(new JsonObject());
        body.addProperty("message", "password_reset_mail_sent");
        return body;
    }

    private JsonObject updateUser(Account a, Map<String, String> p) throws ApiError {
        if (p.containsKey("username") && p.get("username").trim().isEmpty()) {
            throw new ApiError(400, "username", "username_empty");
        }
        a.username = p.getOrDefault("username", a.username).trim();
        a.firstname = p.getOrDefault("firstname", a.firstname).trim();
        a.name = p.getOrDefault("name", a.name).trim();
        a.gender = p.getOrDefault("gender", a.gender);
        for (String key : new String[] {"city", "street", "zipcode", "number"}) {
            if (p.containsKey(key)) a.address.put(key, p.get(key).trim());
        }
        return ok(personData(a, p.get("token")));
    }

    private JsonObject readNewEvent(Account a, Team t, Map<String, String> p) throws ApiError {
        String micro = p.get("microevent_id");
        String qr = p.get("qr");
        Event e;
        if (micro != null) {
            e = events.get(toInt(micro, 0));
        } else if (qr == null || qr.equals("emptyQR") || byLoginQr(qr) != null) {
            e = eventOf(p);
        } else {
            e = events.values().stream().filter(ev -> ev.qr.equals(qr)).findFirst().orElse(null);
        }
        if (e == null) throw new ApiError(404, "event_not_found");
        if (t.checkin == 0) t.checkin = now();
        return ok(eventJson(t, e));
    }

    private JsonObject fileList(Event e, String name, String folder) {
        byte[] content = files.get(eventPath(e, name));
        JsonObject f = new JsonObject();
        f.addProperty("fname", name);
        f.addProperty("ffolder", folder);
        f.addProperty("fsize", content.length);
        f.addProperty("fwoher", FILES + eventPath(e, name));
        JsonArray list = new JsonArray();
        list.add(f);
        JsonObject data = new JsonObject();
        data.add("fileList", list);
        return ok(data);
    }

    private JsonObject waypoints(Team t, Map<String, String> p) throws ApiError {
        Event e = eventOf(p);
        // A delta load ("past") lists only quests whose state changed since then; the app adds a
        // second to its last load, so a little slack is given back.
        long since = parseTime(p.get("past"));
        JsonObject data = new JsonObject();
        data.addProperty("baseUrl", FILES + eventPath(e, "img/"));
        data.addProperty("serverUrl", BASE);
        for (JsonObject q : e.quests.values()) {
            int id = q.get("id").getAsInt();
            Progress pr = progress(t, id);
            if (since > 0 && pr.updated < since - 2000) continue;
            JsonObject w = q.deepCopy();
            w.addProperty("tstatus", pr.status);
            w.addProperty("trials", pr.tries);
            w.addProperty("checkin_time", pr.checkin > 0 ? fmt(pr.checkin) : "0");
            w.addProperty("checkout_time", pr.checkout > 0 ? fmt(pr.checkout) : "0");
            JsonObject r = w.getAsJsonObject("raetsel");
            r.add("user_input", strings(pr.input));
            r.addProperty("user_input_json", pr.inputJson);
            data.add(String.valueOf(id), w);
        }
        return ok(data);
    }

    private JsonObject checkIn(Team t, Map<String, String> p) throws ApiError {
        Event e = eventOf(p);
        checkPlayable(e);
        Progress pr = progress(t, quest(e, p.get("waypointID")));
        if (pr.checkin == 0) {
            pr.checkin = timeOr(p.get("date"));
            pr.updated = now();
        }
        JsonObject data = new JsonObject();
        data.addProperty("checkedIn", true);
        data.addProperty("status_id", statusId(e));
        return ok(data);
    }

    private JsonObject solve(Team t, Map<String, String> p) throws ApiError {
        Event ev = eventOf(p);
        checkPlayable(ev);
        int id = quest(ev, p.get("waypointID"));
        JsonObject q = quests.get(id);
        JsonObject r = q.getAsJsonObject("raetsel");
        int type = r.get("ralsgtyp").getAsInt();
        Progress pr = progress(t, id);
        if (pr.status != 1) throw new ApiError(409, "cant_play_again");

        List<String> answers = new ArrayList<>();
        int count = toInt(p.get("lsgwortCount"), 0);
        for (int i = 1; i <= count; i++) answers.add(p.getOrDefault(i == 1 ? "lsgwort" : "lsgwort_" + i, ""));
        String inputJson = p.getOrDefault("input_json", "");
        boolean given = answers.stream().anyMatch(s -> !s.trim().isEmpty()) || hasEntries(inputJson);

        List<String> correct = new ArrayList<>();
        r.getAsJsonArray("lsg_correct").forEach(e -> correct.add(norm(e.getAsString())));
        boolean ok;
        if (correct.isEmpty()) {
            ok = given; // voting, photo, video: any real answer counts
        } else if (type == 1 || type == 6) {
            Set<String> chosen = new HashSet<>();
            answers.stream().map(State::norm).filter(s -> !s.isEmpty()).forEach(chosen::add);
            ok = chosen.equals(new HashSet<>(correct));
        } else {
            ok = answers.stream().map(State::norm).anyMatch(correct::contains);
        }

        if (ok) {
            pr.status = 3;
            pr.points = q.get("points").getAsInt();
        } else if (pr.tries > 0 && --pr.tries == 0) {
            pr.status = 4;
        }
        pr.correct = ok;
        pr.checkout = timeOr(p.get("date"));
        pr.updated = now();
        pr.inputJson = inputJson;
        pr.input = new ArrayList<>();
        for (String s : answers) {
            if (s.trim().isEmpty()) continue;
            pr.input.add(type == 2 || type == 5 ? "files/uploads/" + t.id + "/" + safe(s) : s);
        }
        if (sockets != null) sockets.solved(t, id, pr);

        JsonObject data = new JsonObject();
        data.addProperty("status", pr.status);
        data.addProperty("tries", pr.tries);
        data.addProperty("correct", ok);
        data.addProperty("wp_id", id);
        data.addProperty("answers_str", String.join(", ", answers));
        data.addProperty("message", "");
        return ok(data);
    }

    private JsonObject setTeamName(Team t, Map<String, String> p) throws ApiError {
        String want = p.getOrDefault("want_change", "0");
        if (want.equals("1")) {
            String name = p.getOrDefault("teamname", "").trim();
            if (!t.mayChangeName) throw new ApiError(403, "team_name_not_changeable");
            if (name.isEmpty()) throw new ApiError(400, "teamname", "teamname_empty");
            t.name = name;
            t.mayChangeName = false;
            if (sockets != null) sockets.teamChanged(t);
        } else if (want.equals("-1")) {
            t.mayChangeName = false;
        }
        return ok(new JsonObject());
    }

    private JsonObject setParticipants(Team t, Map<String, String> p) {
        int count = toInt(p.get("nameCount"), 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String n = p.get(i == 0 ? "name" : "name" + i);
            if (n != null && !n.trim().isEmpty()) names.add(n.trim());
        }
        t.participants = names;
        t.mayAddParticipants = false;
        return ok(new JsonObject());
    }

    private JsonObject uploadTeamPhoto(Team t, Map<String, String> p, byte[] file) throws ApiError {
        if (file == null || file.length == 0) throw new ApiError(400, "file", "file_missing");
        t.photo = "files/team/" + t.id + "/" + safe(p.get("filename"));
        files.put(t.photo.substring("files/".length()), file);
        t.icon = Base64.getEncoder().encodeToString(file);
        t.mayChangeFoto = false;
        if (sockets != null) sockets.teamChanged(t);
        return ok(teamPhoto(t));
    }

    // ------------------------------------------------------------------ computed answers

    private JsonObject personData(Account a, String token) {
        Team t = teams.get(a.team);
        JsonObject address = new JsonObject();
        for (String key : new String[] {"street", "number", "zipcode", "city", "country", "phone", "tax", "mobile"}) {
            address.addProperty(key, a.address.getOrDefault(key, ""));
        }
        JsonArray addresses = new JsonArray();
        addresses.add(address);
        JsonObject person = new JsonObject();
        person.addProperty("ID", a.id);
        person.addProperty("username", a.username);
        person.addProperty("name", a.name);
        person.addProperty("firstname", a.firstname);
        person.addProperty("email", a.email);
        person.addProperty("gender", a.gender);
        person.add("tg_address", addresses);
        JsonObject settings = new JsonObject();
        settings.addProperty("easy_login", true);
        settings.addProperty("easy_event_selection", true);
        settings.addProperty("main_event_id", main.id);
        settings.addProperty("main_event_name", str(main.json, "evnamedt", ""));
        JsonObject data = new JsonObject();
        data.addProperty("token", token == null ? "" : token);
        data.addProperty("may_change_name", t.mayChangeName);
        data.add("person", person);
        data.add("settings", settings);
        return data;
    }

    private JsonObject playerInfo(Account a, Team t, Event e) {
        JsonObject data = new JsonObject();
        data.addProperty("event_name", str(e.json, "evnamedt", ""));
        data.addProperty("event_desc", str(e.json, "evcommentdt", ""));
        data.addProperty("name", t.name);
        data.addProperty("checkin_time", t.checkin > 0 ? fmt(t.checkin) : "");
        data.addProperty("punkte_gesamt", points(t));
        data.addProperty("platz", rank(t));
        data.addProperty("username", a.username);
        data.add("person", personData(a, null).get("person"));
        return data;
    }

    JsonObject eventJson(Team t, Event ev) {
        JsonObject e = ev.json.deepCopy();
        e.addProperty("current_time", fmt(now()));
        e.addProperty("timezone", ZoneId.systemDefault().getId());
        e.addProperty("checkin_time", t.checkin > 0 ? fmt(t.checkin) : "");
        e.addProperty("baseUrl", FILES + eventPath(ev, ""));
        e.addProperty("active", eventActive(ev));
        e.addProperty("may_change_name", t.mayChangeName);
        e.addProperty("may_add_participants", t.mayAddParticipants);
        e.addProperty("may_change_foto", t.mayChangeFoto);
        return e;
    }

    private JsonObject highscore(Team own, Event e) {
        JsonObject teamsJson = new JsonObject();
        for (Team t : ranked()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("platz", rank(t));
            o.addProperty("punkte", String.valueOf(points(t)));
            o.addProperty("name", t.name);
            teamsJson.add(String.valueOf(t.id), o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("enabled", bool(e.json, "show_points"));
        data.add("you", teamsJson.get(String.valueOf(own.id)));
        data.add("teams", teamsJson);
        return data;
    }

    private JsonObject statistics(Team own, Event e) {
        int maxPoints = e.quests.values().stream().mapToInt(q -> q.get("points").getAsInt()).sum();
        JsonObject list = new JsonObject();
        int[] total = new int[4]; // correct, wrong, open, points of all teams
        for (Team t : ranked()) {
            int[] c = counts(t, e);
            for (int i = 0; i < 3; i++) total[i] += c[i];
            total[3] += points(t);
            JsonObject o = new JsonObject();
            o.addProperty("name", t.name);
            o.addProperty("team_id", t.id);
            o.addProperty("rank", rank(t));
            o.addProperty("total_points", points(t));
            o.addProperty("correct", c[0]);
            o.addProperty("wrong", c[1]);
            o.addProperty("open", c[2]);
            o.addProperty("dist", 0.0);
            list.add(String.valueOf(t.id), o);
        }
        JsonObject solutions = new JsonObject();
        solutions.addProperty("correct", total[0]);
        solutions.addProperty("wrong", total[1]);
        solutions.addProperty("open", total[2]);
        JsonObject data = new JsonObject();
        data.addProperty("own_team_id", own.id);
        data.addProperty("max_tasks", e.quests.size());
        data.addProperty("max_tasks_own_team", e.quests.size());
        data.addProperty("max_event_points", maxPoints);
        data.addProperty("max_event_points_own_team", maxPoints);
        data.addProperty("teams_gesamt", teams.size());
        data.addProperty("teams_gesamt_in_stats", teams.size());
        data.addProperty("punkte_gesamt", total[3]);
        data.add("solutions_gesamt", solutions);
        data.add("team_list", list);
        return data;
    }

    private JsonObject teamPhoto(Team t) {
        JsonObject data = new JsonObject();
        data.addProperty("baseUrl", BASE);
        data.addProperty("url", t.photo);
        data.addProperty("thumb", t.photo);
        return data;
    }

    /** correct, wrong (failed), open quests of a team in an event */
    private int[] counts(Team t, Event e) {
        int[] c = new int[3];
        for (int id : e.quests.keySet()) {
            int s = progress(t, id).status;
            c[s == 3 ? 0 : s == 4 ? 1 : 2]++;
        }
        return c;
    }

    int points(Team t) {
        return t.progress.values().stream().mapToInt(pr -> pr.points).sum();
    }

    /** 1 + the number of teams with more points (equal points share a place). */
    int rank(Team t) {
        int p = points(t);
        return 1 + (int) teams.values().stream().filter(o -> points(o) > p).count();
    }

    private List<Team> ranked() {
        List<Team> list = new ArrayList<>(teams.values());
        list.sort(Comparator.comparingInt((Team t) -> -points(t)).thenComparingInt(t -> t.id));
        return list;
    }

    // ------------------------------------------------------------------ lookups and helpers

    Account account(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    Team teamOf(Account a) {
        return teams.get(a.team);
    }

    int status(int team, int quest) {
        return progress(teams.get(team), quest).status;
    }

    Map<String, Integer> fileSizes() {
        Map<String, Integer> sizes = new java.util.TreeMap<>();
        files.forEach((path, content) -> sizes.put(path, content.length));
        return sizes;
    }

    byte[] file(String path) {
        return files.get(path);
    }

    private Team newTeam(int id, String name) {
        Team t = new Team();
        t.id = id;
        t.name = name;
        t.mayChangeName = bool(main.json, "may_change_name");
        t.mayAddParticipants = bool(main.json, "may_add_participants");
        t.mayChangeFoto = bool(main.json, "may_change_foto");
        teams.put(id, t);
        return t;
    }

    private String newToken(Account a) {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), a.id);
        return sb.toString();
    }

    private Account byEmail(String email) {
        if (email == null) return null;
        return accounts.values().stream().filter(a -> a.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    /** The account QR is the base64 of the account's login text; the plain text is accepted too. */
    private Account byLoginQr(String qr) {
        if (qr == null || qr.isEmpty()) return null;
        String decoded = qr;
        try {
            decoded = new String(Base64.getMimeDecoder().decode(qr), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
            // not base64: compare as it is
        }
        for (Account a : accounts.values()) {
            if (!a.loginQr.isEmpty() && (a.loginQr.equals(qr) || a.loginQr.equals(decoded))) return a;
        }
        return null;
    }

    private Progress progress(Team t, int questId) {
        return t.progress.computeIfAbsent(questId, id -> {
            Progress pr = new Progress();
            JsonObject q = quests.get(id);
            pr.tries = q.has("trials") ? q.get("trials").getAsInt() : -1;
            pr.updated = started;
            return pr;
        });
    }

    private int quest(Event e, String waypointId) throws ApiError {
        int id = toInt(waypointId, -1);
        if (!e.quests.containsKey(id)) throw new ApiError(404, "waypoint_not_found");
        return id;
    }

    /** The event a request names by "eventId" (0 or missing = the main event). */
    private Event eventOf(Map<String, String> p) throws ApiError {
        int id = toInt(p.get("eventId"), 0);
        Event e = id == 0 ? main : events.get(id);
        if (e == null) throw new ApiError(404, "event_not_found");
        return e;
    }

    private static int statusId(Event e) {
        return e.json.has("status_id") ? e.json.get("status_id").getAsInt() : 3;
    }

    private static boolean eventActive(Event e) {
        if (statusId(e) == 1 || statusId(e) == 2) return true;
        long start = parseTime(str(e.json, "evdatum", "") + " " + str(e.json, "evstart", ""));
        long end = parseTime(str(e.json, "evenddatum", "") + " " + str(e.json, "evende", ""));
        long now = now();
        return bool(e.json, "active") && now >= start && now <= end;
    }

    private static void checkPlayable(Event e) throws ApiError {
        if (!eventActive(e)) throw new ApiError(409, "event_is_inactive");
        if (bool(e.json, "is_paused")) throw new ApiError(409, "event_is_paused");
    }

    private static String eventPath(Event e, String name) {
        return "event/" + e.id + "/" + name;
    }

    static JsonObject ok(JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("message", "");
        body.add("data", data);
        return body;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String fmt(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TS);
    }

    /** "yyyy-MM-dd HH:mm:ss" (server zone) or epoch seconds/millis; 0 when absent or unreadable. */
    static long parseTime(String s) {
        if (s == null || s.trim().isEmpty()) return 0;
        s = s.trim();
        if (s.matches("\\d+")) {
            long v = Long.parseLong(s);
            return s.length() >= 12 ? v : v * 1000;
        }
        try {
            return LocalDateTime.parse(s, TS).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long timeOr(String s) {
        long t = parseTime(s);
        return t > 0 ? t : now();
    }

    static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String str(JsonObject o, String key, String def) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String norm(String s) {
        return s.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean hasEntries(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() && e.getAsJsonObject().size() > 0;
        } catch (RuntimeException ex) {
            return false;
        }
    }

    private static String safe(String name) {
        String s = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_").replaceAll("^\\.+", "");
        return s.isEmpty() ? "file" : s;
    }

    private static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** A small one-colour PNG. */
    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(0x1565C0));
        g.fillRect(0, 0, 64, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] zip(Map<String, String> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> e : new java.util.TreeMap<>(entries).entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
