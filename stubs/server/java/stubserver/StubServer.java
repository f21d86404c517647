// Stands in for the app's server, which cannot be had: a small HTTP server on the JDK's
// com.sun.net.httpserver that answers every path in app.config.ApiUrls from in-memory state seeded
// by data/seed.json, and serves the pages and files under data/www.
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private HttpServer server;
    private String base;
    private JsonObject db;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final JsonArray answers = new JsonArray();
    private final SecureRandom random = new SecureRandom();
    private int avatarIndex;

    /** Start example: java -cp target/test-classes:<gson jar> stubserver.StubServer [port] */
    public static void main(String[] args) throws IOException {
        new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    public void start(int port) throws IOException {
        base = "http://127.0.0.1:" + port + "/";
        db = absolute(JsonParser.parseString(new String(resource("seed.json"), StandardCharsets.UTF_8))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Test only: no request can mark a user paid; every user starts with shows_pay 1. */
    public synchronized void setPaid(String userId) {
        find(db.getAsJsonArray("users"), "id", userId).addProperty("shows_pay", 0);
    }

    /** Test only: the SMS code last issued to a phone (the text message the user would read). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Test only: the answers submitted so far. */
    public synchronized JsonArray answers() {
        return answers.deepCopy();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            if (path.startsWith("api/")) {
                Map<String, String> p = new HashMap<>();
                parse(ex.getRequestURI().getRawQuery(), p);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parse(new String(body, StandardCharsets.UTF_8), p);
                }
                JsonObject reply;
                synchronized (this) {
                    reply = api(path, p, type, body);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                byte[] file = path.startsWith("upload/") ? uploads.get(path) : path.contains("..") ? null : resource("www/" + path);
                String ext = path.substring(path.lastIndexOf('.') + 1);
                String type = Map.of("png", "image/png", "wav", "audio/wav", "mp4", "video/mp4", "mp3", "audio/mpeg",
                        "html", "text/html; charset=utf-8").getOrDefault(ext, "application/octet-stream");
                send(ex, file == null ? 404 : 200, type, file == null ? new byte[0] : file);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject api(String path, Map<String, String> p, String contentType, byte[] body) {
        JsonArray users = db.getAsJsonArray("users");
        String uid = p.getOrDefault("user_id", "");
        switch (path) {
            case "api/user/info":
                return ok(list(find(users, "id", uid)));
            case "api/user/unread": {
                JsonObject data = new JsonObject();
                data.addProperty("is_letter", filter(db.getAsJsonArray("letters"),
                        l -> str(l, "user_id").equals(uid) && l.get("is_read").getAsInt() == 0).size() > 0 ? 1 : 0);
                data.addProperty("is_model", medalsOf(uid).entrySet().stream()
                        .anyMatch(e -> e.getValue().getAsString().equals("0")) ? 1 : 0);
                return ok(data);
            }
            case "api/movie/scan":
                return ok(filter(db.getAsJsonArray("movies"), m -> str(m, "code").equals(p.get("code"))));
            case "api/movie/list":
                return ok(db.getAsJsonArray("movies"));
            case "api/user/register": {
                if (p.getOrDefault("user_name", "").isEmpty()) {
                    return err("请输入名字", new JsonArray());
                }
                JsonObject user = newUser("");
                for (String key : new String[]{"user_name", "sex", "birthday", "head_portrait"}) {
                    user.addProperty(key, p.getOrDefault(key, ""));
                }
                return ok(list(user));
            }
            case "api/user/avatar": {
                JsonArray avatars = db.getAsJsonArray("avatars");
                return ok(avatars.get(avatarIndex++ % avatars.size()));
            }
            case "api/ranking/list": {
                JsonArray ranking = new JsonArray();
                users.asList().stream().map(JsonElement::getAsJsonObject)
                        .sorted((a, b) -> Integer.compare(b.get("gold").getAsInt(), a.get("gold").getAsInt()))
                        .forEach(u -> {
                            JsonObject row = new JsonObject();
                            row.addProperty("rownum", String.valueOf(ranking.size() + 1));
                            for (String key : new String[]{"head_portrait", "user_name", "gold"}) {
                                row.add(key, u.get(key));
                            }
                            ranking.add(row);
                        });
                return ok(ranking);
            }
            case "api/picture/category":
                return ok(db.getAsJsonArray("picture_categories"));
            case "api/picture/list":
                return ok(filter(db.getAsJsonArray("pictures"), c -> str(c, "category_id").equals(p.get("category_id"))));
            case "api/login/wechat": {
                JsonElement id = db.getAsJsonObject("wechat").get(p.getOrDefault("code", ""));
                return id == null ? err("微信登录失败", new JsonArray()) : ok(list(find(users, "id", id.getAsString())));
            }
            case "api/login/sms": {
                String phone = p.getOrDefault("phone", "");
                if (!phone.matches("1\\d{10}")) {
                    return err("手机号不正确", JsonNull.INSTANCE);
                }
                smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                JsonObject data = new JsonObject();
                data.addProperty("exist", find(users, "phone", phone) != null);
                return ok(data);
            }
            case "api/login/phone":
            case "api/login/bind": {
                String phone = p.getOrDefault("phone", "");
                String code = smsCodes.get(phone);
                if (code == null || !code.equals(p.get("code"))) {
                    return err("验证码错误", new JsonArray());
                }
                if (!db.getAsJsonArray("referral_codes").contains(new JsonPrimitive(p.getOrDefault("referral_code", "")))) {
                    return err("推荐码无效", new JsonArray());
                }
                smsCodes.remove(phone);
                JsonObject user = path.endsWith("bind") ? find(users, "id", uid) : find(users, "phone", phone);
                if (user == null) {
                    if (path.endsWith("bind")) {
                        return err("用户不存在", new JsonArray());
                    }
                    user = newUser(phone);
                }
                user.addProperty("phone", phone);
                return ok(list(user));
            }
            case "api/collect/list": {
                JsonArray ids = collectsOf(uid);
                JsonArray data = new JsonArray();
                ids.forEach(id -> data.add(collectable(id.getAsString())));
                return ok(data);
            }
            case "api/collect/add":
            case "api/collect/remove": {
                JsonArray ids = collectsOf(uid);
                JsonPrimitive id = new JsonPrimitive(p.getOrDefault("id", ""));
                if (collectable(id.getAsString()) == null) {
                    return err("视频不存在", JsonNull.INSTANCE);
                }
                ids.remove(id);
                if (path.endsWith("add")) {
                    ids.add(id);
                }
                return ok(JsonNull.INSTANCE);
            }
            case "api/medal/list": {
                JsonArray medals = db.getAsJsonArray("medals");
                JsonObject owned = medalsOf(uid);
                int size = Integer.parseInt(p.getOrDefault("page_size", "12"));
                int from = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * size;
                JsonArray page = new JsonArray();
                for (int i = Math.max(from, 0); i < Math.min(from + size, medals.size()); i++) {
                    JsonObject medal = medals.get(i).getAsJsonObject().deepCopy();
                    JsonElement status = owned.get(str(medal, "id"));
                    medal.addProperty("is_show", status == null ? "0" : "1");
                    medal.addProperty("status", status == null ? "0" : status.getAsString());
                    page.add(medal);
                }
                return ok(page);
            }
            case "api/medal/status": {
                JsonObject owned = medalsOf(uid);
                if (!owned.has(p.getOrDefault("medal_id", ""))) {
                    return err("还没有获得这枚勋章", JsonNull.INSTANCE);
                }
                owned.addProperty(p.get("medal_id"), "1");
                return ok(new JsonPrimitive(""));
            }
            case "api/medal/share": {
                JsonObject medal = find(db.getAsJsonArray("medals"), "id", p.getOrDefault("medal_id", ""));
                return medal == null ? err("勋章不存在", new JsonArray())
                        : ok(list(share("1", "medal=" + str(medal, "id"), str(medal, "title"), str(medal, "img"))));
            }
            case "api/school/list": {
                JsonArray weeks = db.getAsJsonArray("weeks");
                int week = Integer.parseInt(p.getOrDefault("week", "0"));
                JsonObject w = week == 0 ? weeks.get(weeks.size() - 1).getAsJsonObject() : find(weeks, "week", String.valueOf(week));
                if (w == null) {
                    return err("没有这一周的课程", JsonNull.INSTANCE);
                }
                JsonObject data = new JsonObject();
                data.add("week", w.get("week"));
                data.add("start_time", w.get("start_time"));
                data.add("data", w.get("courses"));
                return ok(data);
            }
            case "api/school/course": {
                JsonObject course = db.getAsJsonObject("courses").getAsJsonObject(p.getOrDefault("course_id", ""));
                if (course == null || !course.has(p.getOrDefault("module", ""))) {
                    return err("课程不存在", JsonNull.INSTANCE);
                }
                JsonObject module = course.getAsJsonObject(p.get("module")).deepCopy();
                // detail 以 JSON 字符串下发
                module.getAsJsonArray("question").forEach(t -> t.getAsJsonObject().getAsJsonArray("data").forEach(q -> {
                    JsonObject item = q.getAsJsonObject();
                    if (item.has("detail")) {
                        item.addProperty("detail", item.get("detail").toString());
                    }
                }));
                return ok(module);
            }
            case "api/school/share": {
                String courseId = p.getOrDefault("course_id", "");
                JsonObject course = find(allCourses(), "id", courseId);
                return course == null ? err("课程不存在", new JsonArray())
                        : ok(list(share("3", "course=" + courseId + "&module=" + p.get("module"), str(course, "name"), null)));
            }
            case "api/school/answer": {
                JsonObject answer = new JsonObject();
                p.forEach(answer::addProperty);
                answer.addProperty("time", LocalDate.now().toString());
                answers.add(answer);
                return ok(new JsonPrimitive(String.valueOf(answers.size())));
            }
            case "api/school/works": {
                String courseId = p.getOrDefault("course_id", "");
                JsonArray works = new JsonArray();
                JsonArray source = filter(db.getAsJsonArray("works"), w -> str(w, "course_id").equals(courseId));
                source.addAll(filter(answers, a -> str(a, "course_id").equals(courseId) && !str(a, "file_path").isEmpty()));
                for (JsonElement e : source) {
                    JsonObject w = e.getAsJsonObject();
                    String owner = w.has("uid") ? str(w, "uid") : str(w, "user_id");
                    JsonObject user = find(users, "id", owner);
                    JsonObject item = new JsonObject();
                    item.addProperty("course_name", str(find(allCourses(), "id", courseId), "name"));
                    item.addProperty("time", str(w, "time"));
                    item.addProperty("user_name", user == null ? "" : str(user, "user_name"));
                    item.addProperty("years", str(w, "years"));
                    item.addProperty("img", w.has("img") ? str(w, "img") : str(db.getAsJsonObject("share"), "images"));
                    item.addProperty("head_portrait", user == null ? "" : str(user, "head_portrait"));
                    item.addProperty("uid", owner);
                    item.add("teacher_audio", w.get("teacher_audio"));
                    item.addProperty("audio", w.has("audio") ? str(w, "audio") : str(w, "file_path"));
                    works.add(item);
                }
                return ok(works);
            }
            case "api/upload": {
                String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
                String text = new String(body, StandardCharsets.ISO_8859_1);
                StringBuilder paths = new StringBuilder();
                for (String part : text.split(Pattern.quote(boundary))) {
                    int split = part.indexOf("\r\n\r\n");
                    Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                    if (name.find()) {
                        String key = "upload/" + (uploads.size() + 1) + "_" + name.group(1);
                        uploads.put(key, part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                        paths.append(paths.length() == 0 ? "" : ",").append(base).append(key);
                    }
                }
                return paths.length() == 0 ? err("没有文件", JsonNull.INSTANCE) : ok(new JsonPrimitive(paths.toString()));
            }
            case "api/letter/list":
                return ok(filter(db.getAsJsonArray("letters"), l -> str(l, "user_id").equals(uid)));
            case "api/letter/read":
            case "api/letter/delete": {
                JsonArray letters = db.getAsJsonArray("letters");
                JsonObject letter = find(letters, "id", p.getOrDefault("id", ""));
                if (letter == null) {
                    return err("邮件不存在", JsonNull.INSTANCE);
                }
                if (path.endsWith("read")) {
                    letter.addProperty("is_read", 1);
                } else {
                    letters.remove(letter);
                }
                return ok(JsonNull.INSTANCE);
            }
            case "api/letter/shop": {
                JsonElement goods = db.getAsJsonObject("shop").get(p.getOrDefault("id", ""));
                return ok(goods == null ? new JsonArray() : goods);
            }
            default:
                return null;
        }
    }

    private JsonObject newUser(String phone) {
        JsonArray users = db.getAsJsonArray("users");
        JsonObject user = new JsonObject();
        user.addProperty("id", "u" + (users.size() + 1));
        user.addProperty("user_name", "");
        user.addProperty("phone", phone);
        user.addProperty("head_portrait", "");
        user.addProperty("gold", "0");
        user.addProperty("shows_pay", 1);
        user.addProperty("switch_rest", false);
        user.addProperty("rest_time", "");
        users.add(user);
        return user;
    }

    private JsonObject share(String status, String query, String title, String images) {
        JsonObject template = db.getAsJsonObject("share");
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        data.addProperty("url", base + str(template, "url") + "?" + query);
        data.addProperty("title", title);
        data.addProperty("message", str(template, "message"));
        data.addProperty("images", images == null ? str(template, "images") : images);
        return data;
    }

    private JsonArray collectsOf(String uid) {
        JsonObject collects = db.getAsJsonObject("collects");
        if (!collects.has(uid)) {
            collects.add(uid, new JsonArray());
        }
        return collects.getAsJsonArray(uid);
    }

    /** A film, or a picture class, whose videos are collected under the class's id. */
    private JsonObject collectable(String id) {
        JsonObject movie = find(db.getAsJsonArray("movies"), "id", id);
        return movie != null ? movie : find(db.getAsJsonArray("pictures"), "id", id);
    }

    private JsonObject medalsOf(String uid) {
        JsonObject owned = db.getAsJsonObject("user_medals");
        if (!owned.has(uid)) {
            owned.add(uid, new JsonObject());
        }
        return owned.getAsJsonObject(uid);
    }

    private JsonArray allCourses() {
        JsonArray courses = new JsonArray();
        db.getAsJsonArray("weeks").forEach(w -> courses.addAll(w.getAsJsonObject().getAsJsonArray("courses")));
        return courses;
    }

    private static JsonObject ok(JsonElement data) {
        return reply(0, "", data);
    }

    private static JsonObject err(String message, JsonElement data) {
        return reply(1, message, data);
    }

    private static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", code);
        reply.addProperty("error_message", message);
        reply.add("data", data);
        return reply;
    }

    private static JsonArray list(JsonObject item) {
        JsonArray array = new JsonArray();
        if (item != null) {
            array.add(item);
        }
        return array;
    }

    private static JsonArray filter(JsonArray array, Predicate<JsonObject> keep) {
        JsonArray result = new JsonArray();
        array.forEach(e -> {
            if (keep.test(e.getAsJsonObject())) {
                result.add(e);
            }
        });
        return result;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        JsonArray found = filter(array, o -> str(o, key).equals(value));
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o == null || o.get(key) == null || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    /** Seed paths "files/..." become urls on this server. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(entry -> entry.setValue(absolute(entry.getValue())));
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("files/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
