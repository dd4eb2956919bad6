/*
 * Stand-in for the app's company server, which can't be had here.
 *
 * A small working server on the JDK's com.sun.net.httpserver and Gson that answers every address of
 * com.velrerio.xmatou.utils.Interfaces with the JSON its caller parses ({"code":0,"message":"ok",
 * "data":...}, code 1 and a Chinese message on refusal). It keeps its data in memory, starting each
 * time from the classpath resource /stub-seed.json (regions, banner colours, plate tracks, users,
 * posts, topics), and does the real work: paging, search, logins, credit, daily sign-in, likes,
 * subscriptions, withdrawals, uploads (served under img/), banner PNGs drawn from the seed colours,
 * and the agreement and truck-track HTML pages. MOBILE_CODE prints the SMS it would send.
 * A part of its own stands in for WeChat's and QQ's sign-in services (api.weixin.qq.com and
 * graph.qq.com, which can't be had here either): the four addresses that LoginActivity and the QQ SDK
 * stand-in ask, answered from the seed's accounts (see signIn below).
 *
 * Start it (from /work/main; G = ~/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar):
 *   javac -cp $G -d /tmp/stubcls stubs/server/java/stubserver/StubServer.java
 *   java -cp /tmp/stubcls:stubs/server/resources:$G stubserver.StubServer [port]
 * The port defaults to 8360 (Interfaces.HOST is http://localhost:8360/); it runs until killed.
 * In tests: StubServer s = StubServer.start(port); ... s.stop();
 * Non-ASCII in a URL must arrive percent-encoded (UTF-8): the JDK server answers 400 to raw bytes.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Serves the app's HTTP addresses from in-memory state built from the seed. handle decodes the
 * query and then either a urlencoded or a multipart body into one Req. It then serves an uploaded
 * or drawn image, one of two HTML pages, or the route's Api, whose return value reply wraps as
 * data under code 0. A Refused thrown by check or by a lookup becomes code 1 with its message, and
 * any other RuntimeException becomes a 500. handle is synchronized, so the route lambdas change
 * the lists, maps and counters one request at a time, while signIn only reads the seed. The
 * constructor is private, so a server is built through start, which sets AWT headless before the
 * constructor draws its PNGs.
 */
public final class StubServer {

    static final String[] BOX_TYPES = {"20尺", "40尺", "40尺高柜", "45尺"};
    static final String[] BOX_TIMES = {"今天", "明天", "三天内", "一周内"};
    static final int PAGE_SIZE = 10;
    static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}");
    static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    // ---- records (seed shapes and in-memory state) ----
    static class Seed {
        List<Region> provinces;
        List<String> banners;
        List<Plate> plates;
        List<User> users;
        List<Post> posts;
        List<Topic> topics;
        List<Account> accounts;
    }

    /** A province (with cities), city (with areas) or area. */
    static class Region {
        String id, name;
        List<Region> cities, areas;
    }

    /**
     * A WeChat (wx) or QQ (qq) account of the sign-in stand-in: the code (WeChat) or token that its
     * app hands over, who it is, and its avatar's colour; appid is the QQ app it signed in to.
     */
    static class Account {
        String service, code, token, openid, unionid, nickname, avatar, appid;
    }

    static class Plate {
        String plate;
        List<Point> track;
    }

    static class Point {
        String time, place;
        double lat, lng;
    }

    static class User {
        int id;
        String nick_name = "", mobile = "", real_name = "", subordinate_units = "", profile_picture = "";
        String openid, unionid;
        int credit;
        String signDate; // the server-local date of the last sign-in
    }

    static class Post {
        int id, user_id;
        String describes, create_time, publisher, mobile;

        Post() {
        }

        Post(int id, User u, String describes, String time, String mobile) {
            this.id = id;
            this.user_id = u.id;
            this.describes = describes;
            this.create_time = time;
            this.publisher = u.nick_name;
            this.mobile = mobile;
        }
    }

    static class Topic {
        int id, user_id;
        String moments_content, create_time;
        List<String> img = new ArrayList<>();
        int thumb_up_num;
        transient Set<Integer> likers = new HashSet<>();
        transient List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String create_time = now(), nick_name, comment_content, profile_picture;

        Comment(User u, String content) {
            nick_name = u.nick_name;
            profile_picture = u.profile_picture;
            comment_content = content;
        }
    }

    static class Credit {
        transient int userId;
        transient String kind; // get or use
        String type, create_time = now();
        int this_credit;

        Credit(User u, String kind, String label, int amount) {
            userId = u.id;
            this.kind = kind;
            type = label;
            this_credit = amount;
        }
    }

    static class Withdrawal {
        transient int userId;
        String status = "审核中", create_time = now(), withdraw_mount;

        Withdrawal(User u, String amount) {
            userId = u.id;
            withdraw_mount = amount;
        }
    }

    static class Book {
        int id, userId, boxType, boxTime, accept = 1;
        String province, city, area, mobile; // region ids
    }

    /** One request: decoded params, the uploaded file (multipart) and the base address (HOST). */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;
        String host;

        String get(String key) {
            return p.getOrDefault(key, "");
        }
    }

    /** A refusal: answered as code 1 with this message. */
    static class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message);
        }
    }

    interface Api {
        Object call(Req r);
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Api> routes = new HashMap<>();
    private final Seed seed;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<Topic> topics = new ArrayList<>();
    private final List<Credit> credits = new ArrayList<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private final List<Book> books = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextUser = 1, nextPost = 1, nextTopic = 1, nextBook = 1, nextUpload = 1;

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-seed.json")) {
            if (in == null) {
                throw new IOException("stub-seed.json not on the classpath");
            }
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        for (User u : seed.users) {
            users.put(u.id, u);
            nextUser = Math.max(nextUser, u.id + 1);
        }
        for (Post p : seed.posts) {
            addPost(users.get(p.user_id), p.describes, p.create_time);
        }
        for (Topic t : seed.topics) {
            t.id = nextTopic++; // likers and comments start empty (transient, not read from the seed)
            topics.add(t);
        }
        for (int i = 0; i < seed.banners.size(); i++) {
            images.put("banner" + (i + 1) + ".png", solidPng(Color.decode(seed.banners.get(i))));
        }
        for (Account a : seed.accounts) {
            images.put("avatar_" + a.openid + ".png", solidPng(Color.decode(a.avatar)));
        }
        routes();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        for (String path : new String[]{"/sns/", "/oauth2.0/", "/user/"}) {
            server.createContext(path, this::signIn);
        }
    }

    /** Starts a server on localhost:port with fresh state from the seed. */
    public static StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8360;
        start(port);
        System.out.println("Stub server on http://localhost:" + port + "/");
    }

    // ---- the addresses ----
    private void routes() {
        routes.put("/api/home/list", r -> Map.of("list", page(filter(posts, p -> p.describes.contains(r.get("key"))), r)));
        routes.put("/api/fast_pub", r -> {
            User u = user(r);
            addPost(u, r.get("describes"), now());
            return null;
        });
        routes.put("/api/banner", r -> IntStream.rangeClosed(1, seed.banners.size())
                .mapToObj(i -> Map.of("url", r.host + "img/banner" + i + ".png")).collect(Collectors.toList()));
        routes.put("/api/sign", r -> {
            User u = user(r);
            String today = LocalDate.now().toString();
            check(!today.equals(u.signDate), "今天已经签到过了");
            u.signDate = today;
            addCredit(u, "get", "每日签到", 10);
            return null;
        });
        routes.put("/api/topic/list", r -> Map.of("data",
                page(topics, r).stream().map(t -> topicJson(t, r.host)).collect(Collectors.toList())));
        routes.put("/api/topic/pub", r -> {
            User u = user(r);
            Topic t = new Topic();
            for (int i = 1; i <= 3; i++) {
                if (!r.get("moments_img_" + i).isEmpty()) {
                    t.img.add(r.get("moments_img_" + i));
                }
            }
            t.id = nextTopic++;
            t.user_id = u.id;
            t.moments_content = r.get("moments_content");
            t.create_time = now();
            topics.add(t);
            return null;
        });
        routes.put("/api/upload", r -> {
            user(r);
            String name = "up_" + nextUpload++ + ".jpg";
            images.put(name, r.file);
            return Map.of("img_url", r.host + "img/" + name);
        });
        routes.put("/api/topic/comments", r -> {
            List<Comment> all = new ArrayList<>(topic(r.get("id")).comments);
            Collections.reverse(all); // page() reverses again, so oldest first
            return Map.of("data", page(all, r));
        });
        routes.put("/api/topic/comment", r -> {
            User u = user(r);
            Topic t = topic(r.get("moments_id"));
            t.comments.add(new Comment(u, r.get("comment_content")));
            return null;
        });
        routes.put("/api/topic/zan", r -> {
            User u = user(r);
            Topic t = topic(r.get("id"));
            check(t.likers.add(u.id), "已经点过赞了");
            t.thumb_up_num++;
            return null;
        });
        routes.put("/api/book/info", r -> {
            User u = user(r);
            return filter(books, b -> b.userId == u.id).stream().map(this::bookJson).collect(Collectors.toList());
        });
        routes.put("/api/book/add", r -> {
            User u = user(r);
            Region province = find(seed.provinces, r.get("end_province"));
            Region city = province == null ? null : find(province.cities, r.get("end_city"));
            Region area = city == null ? null : find(city.areas, r.get("end_area"));
            check(area != null, "请选择到厂地址");
            int type = number(r.get("box_type"));
            int time = number(r.get("box_time"));
            Book b;
            if (number(r.get("id")) == 0) {
                b = new Book();
                b.id = nextBook++;
                b.userId = u.id;
                books.add(b);
            } else {
                b = book(u, r.get("id"));
            }
            b.mobile = r.get("mobile");
            b.province = province.id;
            b.city = city.id;
            b.area = area.id;
            b.boxType = type;
            b.boxTime = time;
            return null;
        });
        routes.put("/api/book/status", r -> {
            Book b = book(user(r), r.get("id"));
            b.accept = "open".equals(r.get("type")) ? 1 : 0;
            return null;
        });
        routes.put("/api/province/list", r -> idNames(seed.provinces));
        routes.put("/api/city/list", r -> {
            Region p = find(seed.provinces, r.get("tid"));
            return p == null ? List.of() : idNames(p.cities);
        });
        routes.put("/api/area/list", r -> {
            for (Region p : seed.provinces) {
                Region c = find(p.cities, r.get("tid"));
                if (c != null) {
                    return idNames(c.areas);
                }
            }
            return List.of();
        });
        routes.put("/api/user/info", r -> {
            User u = user(r);
            return map("nick_name", u.nick_name, "credit", u.credit, "profile_picture", u.profile_picture,
                    "mobile", u.mobile, "real_name", u.real_name, "subordinate_units", u.subordinate_units,
                    "today_sign", LocalDate.now().toString().equals(u.signDate) ? 1 : 0);
        });
        routes.put("/api/user/save", r -> {
            User u = user(r);
            u.mobile = r.get("mobile");
            u.real_name = r.get("real_name");
            u.subordinate_units = r.get("subordinate_units");
            return null;
        });
        routes.put("/api/mobile/code", r -> {
            user(r);
            System.out.println("SMS to " + r.get("mobile") + ": 您的验证码是" + r.get("code"));
            return null;
        });
        routes.put("/api/credit/list", r -> {
            User u = user(r);
            return Map.of("data", page(filter(credits, c -> c.userId == u.id && c.kind.equals(r.get("type"))), r));
        });
        routes.put("/api/money/apply", r -> {
            User u = user(r);
            int credit = number(r.get("credit"));
            check(credit > 0, "没有可提现的积分");
            check(credit <= u.credit, "积分不足");
            addCredit(u, "use", "积分提现", credit);
            withdrawals.add(new Withdrawal(u, BigDecimal.valueOf(credit, 2).toPlainString())); // 100 credit = 1元
            return null;
        });
        routes.put("/api/money/list", r -> {
            User u = user(r);
            return Map.of("data", page(filter(withdrawals, w -> w.userId == u.id), r));
        });
        routes.put("/api/login/wx", r -> login(r, r.get("nick_name"), r.get("iv")));
        routes.put("/api/login/qq", r -> login(r, r.get("nickname"), r.get("figureurl_qq")));
        routes.put("/api/my/pub/list", r -> {
            User u = user(r);
            return Map.of("list", page(filter(posts, p -> p.user_id == u.id), r));
        });
        routes.put("/api/my/topic/list", r -> {
            User u = user(r);
            List<Post> rows = topics.stream().filter(t -> t.user_id == u.id)
                    .map(t -> new Post(t.id, u, t.moments_content, t.create_time, u.mobile)).collect(Collectors.toList());
            return Map.of("list", page(rows, r));
        });
        routes.put("/api/my/pub/delete", r -> {
            User u = user(r);
            check(posts.removeIf(p -> p.user_id == u.id && String.valueOf(p.id).equals(r.get("id"))), "删除失败");
            return null;
        });
        routes.put("/api/my/topic/delete", r -> {
            User u = user(r);
            check(topics.removeIf(t -> t.user_id == u.id && String.valueOf(t.id).equals(r.get("id"))), "删除失败");
            return null;
        });
    }

    // ---- helpers for the addresses ----
    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Refuses the request with message unless ok. */
    private static void check(boolean ok, String message) {
        if (!ok) {
            throw new Refused(message);
        }
    }

    /** The first phone number in text, else otherwise. */
    private static String phone(String text, String otherwise) {
        Matcher m = PHONE.matcher(text);
        return m.find() ? m.group() : otherwise;
    }

    private User user(Req r) {
        User u = users.get(number(r.get("user_id")));
        check(u != null, "用户不存在");
        return u;
    }

    private Topic topic(String id) {
        return topics.stream().filter(t -> String.valueOf(t.id).equals(id)).findFirst()
                .orElseThrow(() -> new Refused("话题不存在"));
    }

    private Book book(User u, String id) {
        return books.stream().filter(b -> b.userId == u.id && String.valueOf(b.id).equals(id)).findFirst()
                .orElseThrow(() -> new Refused("订阅不存在"));
    }

    private static Region find(List<Region> list, String id) {
        return list == null ? null : list.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
    }

    private static List<Map<String, String>> idNames(List<Region> list) {
        return list.stream().map(x -> Map.of("id", x.id, "name", x.name)).collect(Collectors.toList());
    }

    /** A JSON object from key, value pairs, in order. */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static <T> List<T> filter(List<T> list, Predicate<T> keep) {
        return list.stream().filter(keep).collect(Collectors.toList());
    }

    /** Page r's "page" (1-based, 10 rows) of list, newest (last added) first; empty past the end. */
    private static <T> List<T> page(List<T> oldestFirst, Req r) {
        List<T> all = new ArrayList<>(oldestFirst);
        Collections.reverse(all);
        int page = Math.max(1, number(r.get("page")));
        int from = (page - 1) * PAGE_SIZE;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private void addPost(User u, String describes, String time) {
        posts.add(new Post(nextPost++, u, describes, time, phone(describes, "")));
    }

    private void addCredit(User u, String kind, String label, int amount) {
        u.credit += "get".equals(kind) ? amount : -amount;
        credits.add(new Credit(u, kind, label, amount));
    }

    private Map<String, Object> topicJson(Topic t, String host) {
        User u = users.getOrDefault(t.user_id, new User());
        List<String> img = t.img.stream().map(i -> i.startsWith("http") ? i : host + "img/" + i).collect(Collectors.toList());
        return map("id", String.valueOf(t.id), "nick_name", u.nick_name, "create_time", t.create_time,
                "moments_content", t.moments_content, "thumb_up_num", t.thumb_up_num,
                "comment_num", t.comments.size(), "profile_picture", u.profile_picture, "img", img);
    }

    private Map<String, Object> bookJson(Book b) {
        Region province = find(seed.provinces, b.province);
        Region city = find(province.cities, b.city);
        return map("id", b.id, "end_province", province.name, "end_city", city.name,
                "end_area", find(city.areas, b.area).name, "box_type", b.boxType, "box_time", b.boxTime,
                "accept_subscribe", b.accept, "mobile", b.mobile,
                "box_type_txt", BOX_TYPES[b.boxType], "box_time_txt", BOX_TIMES[b.boxTime]);
    }

    private Map<String, String> login(Req r, String nick, String picture) {
        String openid = r.get("openid");
        String unionid = r.get("unionid");
        check(!openid.isEmpty() || !unionid.isEmpty(), "登录失败");
        User found = users.values().stream().filter(u -> !unionid.isEmpty() && unionid.equals(u.unionid)).findFirst()
                .orElse(users.values().stream().filter(u -> !openid.isEmpty() && openid.equals(u.openid)).findFirst()
                        .orElse(null));
        if (found == null) {
            found = new User();
            found.id = nextUser++;
            found.openid = openid;
            found.unionid = unionid;
            found.nick_name = nick;
            found.profile_picture = picture;
            users.put(found.id, found);
        }
        return Map.of("user_id", String.valueOf(found.id));
    }

    // ---- stand-in for WeChat's and QQ's sign-in services ----

    /**
     * WeChat: sns/oauth2/access_token (code to token and openid) and sns/userinfo (token and openid
     * to the user); QQ: oauth2.0/me (token to openid and unionid, in a callback) and
     * user/get_user_info (token and openid to the user). An unknown code or token gets the service's
     * error answer. No charset in the Content-Type, as WeChat's own answer has none.
     */
    private void signIn(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            decodeForm(ex.getRequestURI().getRawQuery(), q);
            String service = path.startsWith("/sns/") ? "wx" : "qq";
            // the access_token address takes WeChat's code; the others a token, and all but oauth2.0/me its openid
            Predicate<Account> known = path.equals("/sns/oauth2/access_token") ? x -> x.code.equals(q.get("code"))
                    : x -> x.token.equals(q.get("access_token")) && (path.equals("/oauth2.0/me") || x.openid.equals(q.get("openid")));
            Account a = seed.accounts.stream().filter(x -> x.service.equals(service) && known.test(x)).findFirst().orElse(null);
            String avatar = a == null ? "" : "http://" + ex.getRequestHeaders().getFirst("Host") + "/img/avatar_" + a.openid + ".png";
            Object answer;
            if (path.equals("/sns/oauth2/access_token")) {
                // The seed's token is returned as is and never expires here, whatever expires_in
                // says, unlike WeChat's, which stops working after its 7200 seconds.
                answer = a == null ? map("errcode", 40029, "errmsg", "invalid code")
                        : map("access_token", a.token, "expires_in", 7200, "openid", a.openid, "scope", "snsapi_userinfo");
            } else if (path.equals("/sns/userinfo")) {
                answer = a == null ? map("errcode", 40001, "errmsg", "invalid credential")
                        : map("openid", a.openid, "nickname", a.nickname, "headimgurl", avatar, "unionid", a.unionid);
            } else if (path.equals("/oauth2.0/me")) {
                // QQ's real oauth2.0/me returns unionid only when the request asks for it with
                // unionid=1; this answer always includes it.
                answer = a == null ? map("error", 100016, "error_description", "access token check failed")
                        : map("client_id", a.appid, "openid", a.openid, "unionid", a.unionid);
            } else if (path.equals("/user/get_user_info")) {
                // QQ's real get_user_info answers with more fields, such as gender and
                // figureurl_qq_1; this one carries only the nickname and figureurl_qq_2, with ret
                // 0 and an empty msg.
                answer = a == null ? map("ret", 100016, "msg", "access token check failed")
                        : map("ret", 0, "msg", "", "nickname", a.nickname, "figureurl_qq_2", avatar);
            } else {
                send(ex, 404, "application/json", new byte[0]);
                return;
            }
            String json = gson.toJson(answer);
            send(ex, 200, "application/json", (path.equals("/oauth2.0/me") ? "callback( " + json + " );" : json)
                    .getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- HTML pages ----
    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\""
                + " content=\"width=device-width\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String agreement() {
        return html("用户协议", "<h3>用户协议</h3>"
                + "<p>欢迎使用本应用。您发布的找车、派单信息须真实有效，并对其内容负责。</p>"
                + "<p>我们仅为撮合信息使用您的手机号码，不会向第三方出售您的个人信息。</p>"
                + "<p>积分可按规则提现，提现申请经审核后发放。</p>"
                + "<p><a href=\"javascript:android.share()\">分享</a></p>");
    }

    private String carMap(String plate) {
        for (Plate p : seed.plates) {
            if (p.plate.equalsIgnoreCase(plate.trim())) {
                StringBuilder b = new StringBuilder("<h3>" + esc(p.plate) + " 的轨迹</h3><table border=\"1\">"
                        + "<tr><th>时间</th><th>位置</th><th>纬度</th><th>经度</th></tr>");
                for (Point t : p.track) {
                    b.append("<tr><td>").append(t.time).append("</td><td>").append(esc(t.place))
                            .append("</td><td>").append(t.lat).append("</td><td>").append(t.lng).append("</td></tr>");
                }
                return html("车辆轨迹", b.append("</table>").toString());
            }
        }
        return html("车辆轨迹", "<p>" + esc(plate) + "：暂无该车辆的轨迹信息</p>");
    }

    private static byte[] solidPng(Color color) throws IOException {
        BufferedImage img = new BufferedImage(720, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- HTTP plumbing ----
    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req();
            r.host = "http://" + (hostHeader != null ? hostHeader : "localhost:" + server.getAddress().getPort()) + "/";
            decodeForm(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
            } else {
                decodeForm(new String(body, StandardCharsets.UTF_8), r.p);
            }
            Api api = routes.get(path);
            if (path.startsWith("/img/") && images.containsKey(path.substring(5))) {
                byte[] img = images.get(path.substring(5));
                send(ex, 200, img[0] == (byte) 0x89 ? "image/png" : "image/jpeg", img);
            } else if (path.equals("/agreement")) {
                send(ex, 200, "text/html; charset=utf-8", agreement().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/car_map")) {
                send(ex, 200, "text/html; charset=utf-8", carMap(r.get("plate")).getBytes(StandardCharsets.UTF_8));
            } else if (api == null) {
                send(ex, 404, "application/json; charset=utf-8", reply(1, "地址不存在", null));
            } else {
                byte[] json;
                try {
                    json = reply(0, "ok", api.call(r));
                } catch (Refused e) {
                    json = reply(1, e.getMessage(), null);
                }
                send(ex, 200, "application/json; charset=utf-8", json);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", reply(1, "服务器错误", null));
        } finally {
            ex.close();
        }
    }

    private byte[] reply(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (code == 0) {
            o.add("data", data == null ? new JsonObject() : gson.toJsonTree(data));
        }
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** Decodes a query string or urlencoded form (a=b&c=d) as UTF-8 into the map. */
    private static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Minimal multipart/form-data parser: text fields into r.p, the part named "file" into r.file. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
            if (!name.find()) {
                continue; // the preamble or the closing "--"
            }
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (name.group(1).equals("file")) {
                r.file = bytes;
            } else {
                r.p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
