/*
 * Stand-in for the app's back end, written for this project (the real server can't be had).
 * A small HTTP server (JDK com.sun.net.httpserver + Gson) on localhost:18090 that holds its data
 * in memory, loaded from stubs/server/seed.json at every start(), and answers the endpoints the
 * app calls as {"object": ..., "error": "0" | "1", "message": "..."}. Uploaded files go to a temp
 * folder; GET /storage/<path> serves them and the seed's files under stubs/server/storage/.
 * Paths are relative to the working directory, which must be the project root. With no executor
 * set, requests are handled one at a time on the server's own thread, so the data needs no locks.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DemoServer {
    public static final int PORT = 18090;
    public static final String STORAGE_URL = "http://localhost:" + PORT + "/storage";
    static final int PAGE_SIZE = 5;
    static final Path HOME = Paths.get("stubs", "server");

    private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static HttpServer httpServer;
    private static Path uploadDir;
    private static int uploadCount;
    private static Seed data;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("DemoServer listening on http://localhost:" + PORT + " (files under " + STORAGE_URL + ")");
    }

    /** Loads the seed afresh and starts listening; a running server is stopped first. */
    public static synchronized void start() throws IOException {
        stop();
        try (Reader reader = Files.newBufferedReader(HOME.resolve("seed.json"), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Seed.class);
        }
        uploadDir = Files.createTempDirectory("demo-server-uploads");
        uploadCount = 0;
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        httpServer.createContext("/api/", DemoServer::handleApi);
        httpServer.createContext("/storage/", DemoServer::handleStorage);
        httpServer.start();
    }

    public static synchronized void stop() {
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
        if (uploadDir != null) {
            try (Stream<Path> files = Files.walk(uploadDir)) {
                for (Path f : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.deleteIfExists(f);
                }
            } catch (IOException ignored) {
            }
            uploadDir = null;
        }
    }

    // ---- data, as in seed.json ----

    static class Seed {
        List<Scenic> scenics;
        List<User> users;
        List<Route> routes;
        List<Comment> comments;
        List<Follow> follows;
        List<Like> likes;
        List<Collect> collections;
    }

    static class Scenic {
        int id, parentId;
        String name, introduction, cityName;
        double latitude, longitude;
        List<String> images;
    }

    static class User {
        int id, gender, level;
        String name, password, introduction, cityName, avatar;
    }

    static class Route {
        int id, userId, scenicId, likeCount;
        String cityName, description, thumbnail;
        List<Integer> spots;
        List<double[]> points;
    }

    static class Comment {
        int id, scenicId, userId, likeCount, date;
        String content, audio;
        List<String> images;
        List<Reply> replies;
    }

    static class Reply {
        int id, userId, date;
        String content;
    }

    static class Follow {
        int userId, targetId;
    }

    /** liker is a user id or "imei_<device id>"; type 1 route, 2 scenic comment. */
    static class Like {
        int type, targetId;
        String liker;
    }

    static class Collect {
        int userId, routeId;
    }

    static class Answer {
        Object object;
        String error;
        String message;

        Answer(Object object, String error, String message) {
            this.object = object;
            this.error = error;
            this.message = message;
        }
    }

    // ---- HTTP ----

    private static void handleApi(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                answer = ex.getRequestURI().getPath().equals("/api/upload/image")
                        ? uploadImage(body, contentType) : new Answer(null, "1", "不支持 multipart 请求");
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
                answer = dispatch(ex.getRequestURI().getPath(), p);
            }
        } catch (IllegalArgumentException e) {
            answer = new Answer(null, "1", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = new Answer(null, "1", "服务器内部错误: " + e);
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void handleStorage(HttpExchange ex) throws IOException {
        String rel = ex.getRequestURI().getPath().substring("/storage/".length());
        Path base = HOME.resolve("storage").toAbsolutePath();
        if (rel.startsWith("uploads/")) {
            base = uploadDir.toAbsolutePath();
            rel = rel.substring("uploads/".length());
        }
        Path file = base.resolve(rel).normalize();
        if (!file.startsWith(base) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".amr")) return "audio/amr";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Stores the "file" part (any part with a filename) and answers its path under STORAGE_URL. */
    private static Answer uploadImage(byte[] body, String contentType) throws IOException {
        int b = contentType.indexOf("boundary=");
        if (b < 0) throw new IllegalArgumentException("缺少 boundary");
        String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, first, 0);
        int start = at < 0 ? -1 : at + first.length;
        // each part: delimiter CRLF headers CRLF CRLF content, up to CRLF and the next delimiter
        while (start >= 0 && start + 1 < body.length && !(body[start] == '-' && body[start + 1] == '-')) {
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, headEnd, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                String safe = Paths.get(fileName).getFileName().toString().replaceAll("[^A-Za-z0-9._-]", "_");
                String stored = System.currentTimeMillis() + "" + (++uploadCount) + "_" + safe;
                Files.write(uploadDir.resolve(stored), Arrays.copyOfRange(body, headerEnd + headEnd.length, next));
                return new Answer(null, "0", "uploads/" + stored);
            }
            start = next + delimiter.length;
        }
        throw new IllegalArgumentException("没有收到文件");
    }

    private static String headerValue(String headers, String key) {
        int i = headers.indexOf(key + "=\"");
        if (i < 0) return null;
        int start = i + key.length() + 2;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- endpoints ----

    private static Answer dispatch(String path, Map<String, String> p) {
        switch (path) {
            case "/api/scenic/list":
                return ok(data.scenics.stream().filter(s -> s.parentId == 0 && s.cityName.equals(str(p, "cityname")))
                        .map(s -> scenicView(s, false, "")).collect(Collectors.toList()));
            case "/api/scenic/inner_list": {
                int parentId = num(p, "parentId");
                return ok(data.scenics.stream().filter(s -> s.parentId == parentId)
                        .map(s -> scenicView(s, false, "")).collect(Collectors.toList()));
            }
            case "/api/scenic/info":
                return ok(scenicView(scenic(num(p, "scenicId")), true, str(p, "userId")));
            case "/api/scenic/create":
                return createScenic(p);
            case "/api/route/recommend":
                return ok(routeViews(cityRoutes(p).sorted((a, b) -> b.likeCount != a.likeCount
                        ? b.likeCount - a.likeCount : b.id - a.id), p));
            case "/api/route/list":
                return ok(page(routeViews(cityRoutes(p).sorted((a, b) -> b.id - a.id), p), p));
            case "/api/route/detail": {
                Route r = route(num(p, "route_id"));
                return ok(routeView(r, str(p, "user_id"), str(p, "device_id")));
            }
            case "/api/route/user_list": {
                int userId = num(p, "user_id");
                return ok(page(routeViews(data.routes.stream().filter(r -> r.userId == userId)
                        .sorted((a, b) -> b.id - a.id), p), p));
            }
            case "/api/route/collection": {
                int userId = num(p, "user_id");
                List<Collect> mine = data.collections.stream().filter(c -> c.userId == userId).collect(Collectors.toList());
                Collections.reverse(mine);
                return ok(page(routeViews(mine.stream().map(c -> route(c.routeId)), p), p));
            }
            case "/api/route/upload":
                return uploadRoute(p);
            case "/api/like/add":
            case "/api/like/cancel":
                return like(p, path.endsWith("add"));
            case "/api/collection/add":
            case "/api/collection/cancel":
                return collect(p, path.endsWith("add"));
            case "/api/comment/create":
                return createComment(p);
            case "/api/comment/reply":
                return reply(p);
            case "/api/comment/user_list": {
                int userId = num(p, "userId");
                return ok(page(data.comments.stream().filter(c -> c.userId == userId)
                        .sorted((a, b) -> a.date != b.date ? b.date - a.date : b.id - a.id)
                        .map(c -> commentView(c, String.valueOf(userId))).collect(Collectors.toList()), p));
            }
            case "/api/comment/scenic":
                return ok(scenicView(scenic(comment(num(p, "commentId")).scenicId), true, str(p, "userId")));
            case "/api/comment/delete":
                return deleteComment(p);
            case "/api/login": {
                User u = data.users.stream().filter(x -> x.name.equals(str(p, "username"))).findFirst().orElse(null);
                if (u == null || !u.password.equals(str(p, "password"))) {
                    return new Answer(null, "1", "用户名或密码错误");
                }
                return ok(userView(u, ""));
            }
            case "/api/user/info":
                return ok(userView(user(num(p, "target_id")), str(p, "user_id")));
            case "/api/follow/add":
            case "/api/follow/cancel":
                return follow(p, path.endsWith("add"));
            case "/api/user/fans": {
                int target = num(p, "target_id");
                return ok(page(userViews(data.follows.stream().filter(f -> f.targetId == target)
                        .map(f -> f.userId), str(p, "user_id")), p));
            }
            case "/api/user/follows": {
                int target = num(p, "target_id");
                return ok(page(userViews(data.follows.stream().filter(f -> f.userId == target)
                        .map(f -> f.targetId), str(p, "user_id")), p));
            }
            case "/api/profile/edit":
                return editProfile(p);
            default:
                throw new IllegalArgumentException("没有这个接口: " + path);
        }
    }

    private static Answer createScenic(Map<String, String> p) {
        User u = user(num(p, "user_id"));
        Scenic s = new Scenic();
        s.name = required(p, "name", "名称不能为空");
        s.introduction = str(p, "introduction");
        s.latitude = decimal(p, "latitude");
        s.longitude = decimal(p, "longitude");
        s.parentId = num(p, "parentId");
        s.cityName = str(p, "cityname");
        s.id = data.scenics.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        s.images = new ArrayList<>();
        data.scenics.add(s);
        System.out.println("scenic " + s.id + " " + s.name + " created by user " + u.id);
        return ok(scenicView(s, true, String.valueOf(u.id)));
    }

    private static Answer uploadRoute(Map<String, String> p) {
        Route r = new Route();
        r.userId = user(num(p, "user_id")).id;
        Scenic area = scenic(num(p, "scenic_id"));
        if (area.parentId != 0) area = scenic(area.parentId);
        r.scenicId = area.id;
        r.cityName = str(p, "cityname").isEmpty() ? area.cityName : str(p, "cityname");
        r.description = str(p, "description");
        r.thumbnail = str(p, "thumbnailURL");
        try {
            int[] ids = gson.fromJson(str(p, "scenic_spot_id"), int[].class);
            if (ids == null || ids.length == 0) throw new IllegalArgumentException("路线至少要有一个景点");
            r.spots = new ArrayList<>();
            for (int id : ids) {
                r.spots.add(scenic(id).id);
            }
            r.points = new ArrayList<>();
            if (!str(p, "route_points").isEmpty()) {
                JsonObject points = JsonParser.parseString(str(p, "route_points")).getAsJsonObject();
                for (JsonElement e : points.getAsJsonArray("points")) {
                    JsonObject o = e.getAsJsonObject();
                    r.points.add(new double[]{o.get("latitude").getAsDouble(), o.get("longitude").getAsDouble()});
                }
            }
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            throw new IllegalArgumentException("scenic_spot_id 或 route_points 格式不正确");
        }
        r.id = data.routes.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        data.routes.add(r);
        return new Answer(null, "0", "上传成功");
    }

    private static Answer like(Map<String, String> p, boolean add) {
        String liker = required(p, "user_id", "缺少 user_id");
        int type = num(p, "type");
        int target = num(p, "target_id");
        if (type == 1) {
            route(target);
        } else if (type == 2) {
            comment(target);
        } else {
            throw new IllegalArgumentException("不支持的点赞类型: " + type);
        }
        Like existing = data.likes.stream().filter(l -> l.type == type && l.targetId == target && l.liker.equals(liker))
                .findFirst().orElse(null);
        if (add == (existing != null)) {
            throw new IllegalArgumentException(add ? "已经赞过了" : "还没有赞过");
        }
        int delta = add ? 1 : -1;
        if (add) {
            Like l = new Like();
            l.type = type;
            l.targetId = target;
            l.liker = liker;
            data.likes.add(l);
        } else {
            data.likes.remove(existing);
        }
        if (type == 1) {
            Route r = route(target);
            r.likeCount = Math.max(0, r.likeCount + delta);
        } else {
            Comment c = comment(target);
            c.likeCount = Math.max(0, c.likeCount + delta);
        }
        return new Answer(null, "0", add ? "点赞成功" : "已取消点赞");
    }

    private static Answer collect(Map<String, String> p, boolean add) {
        int userId = user(num(p, "user_id")).id;
        int routeId = route(num(p, "target_id")).id;
        Collect existing = data.collections.stream().filter(c -> c.userId == userId && c.routeId == routeId)
                .findFirst().orElse(null);
        if (add == (existing != null)) {
            throw new IllegalArgumentException(add ? "已经收藏过了" : "还没有收藏");
        }
        if (add) {
            Collect c = new Collect();
            c.userId = userId;
            c.routeId = routeId;
            data.collections.add(c);
        } else {
            data.collections.remove(existing);
        }
        return new Answer(null, "0", add ? "收藏成功" : "已取消收藏");
    }

    private static Answer createComment(Map<String, String> p) {
        Comment c = new Comment();
        c.scenicId = scenic(num(p, "scenic_id")).id;
        c.userId = user(num(p, "user_id")).id;
        c.content = required(p, "content", "评论内容不能为空");
        c.date = (int) (System.currentTimeMillis() / 1000);
        c.audio = "";
        c.images = new ArrayList<>();
        c.replies = new ArrayList<>();
        c.id = data.comments.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        data.comments.add(c);
        return ok(commentView(c, String.valueOf(c.userId)));
    }

    private static Answer reply(Map<String, String> p) {
        Comment c = comment(num(p, "scenic_comment_id"));
        Reply r = new Reply();
        r.userId = user(num(p, "user_id")).id;
        r.content = required(p, "content", "回复内容不能为空");
        r.date = (int) (System.currentTimeMillis() / 1000);
        r.id = data.comments.stream().flatMap(x -> x.replies.stream()).mapToInt(x -> x.id).max().orElse(0) + 1;
        c.replies.add(r);
        return new Answer(null, "0", "回复成功");
    }

    private static Answer deleteComment(Map<String, String> p) {
        Comment c = comment(num(p, "comment_id"));
        data.comments.remove(c);
        data.likes.removeIf(l -> l.type == 2 && l.targetId == c.id);
        return new Answer(null, "0", "删除成功");
    }

    private static Answer follow(Map<String, String> p, boolean add) {
        int userId = user(num(p, "user_id")).id;
        int target = user(num(p, "target_id")).id;
        Follow existing = data.follows.stream().filter(f -> f.userId == userId && f.targetId == target)
                .findFirst().orElse(null);
        if (add == (existing != null)) {
            throw new IllegalArgumentException(add ? "已经关注过了" : "还没有关注");
        }
        if (add) {
            Follow f = new Follow();
            f.userId = userId;
            f.targetId = target;
            data.follows.add(f);
        } else {
            data.follows.remove(existing);
        }
        return new Answer(null, "0", add ? "关注成功" : "已取消关注");
    }

    private static Answer editProfile(Map<String, String> p) {
        User u = user(num(p, "user_id"));
        String name = required(p, "username", "用户名不能为空");
        if (data.users.stream().anyMatch(x -> x != u && x.name.equals(name))) {
            throw new IllegalArgumentException("用户名已被占用");
        }
        u.name = name;
        u.cityName = str(p, "cityname");
        if (!str(p, "gender").isEmpty()) u.gender = num(p, "gender");
        u.introduction = str(p, "introduction");
        u.avatar = str(p, "avatar_url");
        return new Answer(null, "0", "保存成功");
    }

    // ---- answers, as the app's data classes read them ----

    private static Map<String, Object> scenicView(Scenic s, boolean withComments, String userId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("parentId", s.parentId);
        m.put("name", s.name);
        m.put("introduction", s.introduction);
        m.put("latitude", s.latitude);
        m.put("longitude", s.longitude);
        m.put("cityName", s.cityName);
        m.put("imageURLList", urls(s.images));
        List<Object> comments = new ArrayList<>();
        if (withComments) {
            data.comments.stream().filter(c -> c.scenicId == s.id)
                    .sorted((a, b) -> a.date != b.date ? b.date - a.date : b.id - a.id)
                    .forEach(c -> comments.add(commentView(c, userId)));
        }
        m.put("scenicCommentList", comments);
        return m;
    }

    private static Map<String, Object> commentView(Comment c, String userId) {
        User u = user(c.userId);
        Scenic spot = scenic(c.scenicId);
        Scenic area = spot.parentId == 0 ? spot : scenic(spot.parentId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("userId", c.userId);
        m.put("userName", u.name);
        m.put("avatarURL", url(u.avatar));
        m.put("content", c.content);
        m.put("likeCount", c.likeCount);
        m.put("isLike", liked(2, c.id, userId) ? 1 : 0);
        m.put("date", c.date);
        m.put("audioURL", url(c.audio));
        m.put("imageURLList", urls(c.images));
        List<Object> replies = new ArrayList<>();
        for (Reply r : c.replies) {
            Map<String, Object> rm = new LinkedHashMap<>();
            rm.put("id", r.id);
            rm.put("userId", r.userId);
            rm.put("scenicCommentId", c.id);
            rm.put("userName", user(r.userId).name);
            rm.put("commentContent", r.content);
            rm.put("date", r.date);
            replies.add(rm);
        }
        m.put("userCommentList", replies);
        m.put("scenicSpotName", spot.name);
        m.put("scenicName", area.name);
        m.put("cityName", spot.cityName);
        return m;
    }

    /** isLike by userId when given, else by deviceId ("imei_..."). */
    private static Map<String, Object> routeView(Route r, String userId, String deviceId) {
        Scenic area = scenic(r.scenicId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("scenicId", r.scenicId);
        m.put("scenicName", area.name);
        m.put("cityName", r.cityName);
        m.put("description", r.description);
        m.put("thumbnailURL", url(r.thumbnail));
        m.put("likeCount", r.likeCount);
        m.put("isLike", liked(1, r.id, userId.isEmpty() ? deviceId : userId) ? 1 : 0);
        m.put("isCollection", data.collections.stream()
                .anyMatch(c -> c.routeId == r.id && String.valueOf(c.userId).equals(userId)) ? 1 : 0);
        m.put("scenicSpotList", r.spots.stream().map(id -> scenicView(scenic(id), false, userId)).collect(Collectors.toList()));
        List<Object> points = new ArrayList<>();
        for (double[] pt : r.points) {
            Map<String, Object> pm = new LinkedHashMap<>();
            pm.put("latitude", pt[0]);
            pm.put("longitude", pt[1]);
            points.add(pm);
        }
        m.put("routePointList", points);
        return m;
    }

    private static List<Object> routeViews(Stream<Route> routes, Map<String, String> p) {
        return routes.map(r -> routeView(r, str(p, "user_id"), "")).collect(Collectors.toList());
    }

    /** The city's routes, only those of the scenic area named scenic_name when that is given. */
    private static Stream<Route> cityRoutes(Map<String, String> p) {
        String scenicName = str(p, "scenic_name");
        return data.routes.stream().filter(r -> r.cityName.equals(str(p, "cityname"))
                && (scenicName.isEmpty() || scenic(r.scenicId).name.equals(scenicName)));
    }

    private static Map<String, Object> userView(User u, String viewerId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("name", u.name);
        m.put("gender", u.gender);
        m.put("level", u.level);
        m.put("introduction", u.introduction);
        m.put("avatarURL", url(u.avatar));
        m.put("cityName", u.cityName);
        m.put("fansCount", data.follows.stream().filter(f -> f.targetId == u.id).count());
        m.put("followCount", data.follows.stream().filter(f -> f.userId == u.id).count());
        m.put("isFollowed", data.follows.stream()
                .anyMatch(f -> f.targetId == u.id && String.valueOf(f.userId).equals(viewerId)) ? 1 : 0);
        return m;
    }

    /** Newest follow first. */
    private static List<Object> userViews(Stream<Integer> ids, String viewerId) {
        List<Object> list = ids.map(id -> (Object) userView(user(id), viewerId)).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    // ---- helpers ----

    private static Answer ok(Object object) {
        return new Answer(object, "0", "成功");
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = str(p, "page").isEmpty() ? 0 : Math.max(0, num(p, "page"));
        int from = Math.min(all.size(), page * PAGE_SIZE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static boolean liked(int type, int target, String liker) {
        return !liker.isEmpty() && data.likes.stream()
                .anyMatch(l -> l.type == type && l.targetId == target && l.liker.equals(liker));
    }

    private static String url(String relative) {
        return relative == null || relative.isEmpty() ? "" : STORAGE_URL + "/" + relative;
    }

    private static List<String> urls(List<String> relatives) {
        return relatives.stream().map(DemoServer::url).collect(Collectors.toList());
    }

    private static String str(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    private static String required(Map<String, String> p, String name, String message) {
        if (str(p, name).trim().isEmpty()) throw new IllegalArgumentException(message);
        return str(p, name);
    }

    private static int num(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(str(p, name).trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("参数 " + name + " 不正确: \"" + str(p, name) + "\"");
        }
    }

    private static double decimal(Map<String, String> p, String name) {
        try {
            return Double.parseDouble(str(p, name).trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("参数 " + name + " 不正确: \"" + str(p, name) + "\"");
        }
    }

    private static Scenic scenic(int id) {
        return data.scenics.stream().filter(s -> s.id == id).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("景点不存在: " + id));
    }

    private static Route route(int id) {
        return data.routes.stream().filter(r -> r.id == id).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("路线不存在: " + id));
    }

    private static Comment comment(int id) {
        return data.comments.stream().filter(c -> c.id == id).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("评论不存在: " + id));
    }

    private static User user(int id) {
        return data.users.stream().filter(u -> u.id == id).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("用户不存在: " + id));
    }
}
