/*
 * Stub: the app's account API server. The real one is outside this project; this small server stands in for it.
 * It answers the form posts of the account screens, of the main screen's profile refresh and of the QR connect,
 * keeps its users in memory while it runs, and issues sessions that expire. Run it without a build:
 *
 *   java stubs/api-server/ApiServer.java PORT [MAIL_DIR] [SESSION_SECONDS]
 *
 * It listens on 127.0.0.1:PORT (the app's address is the system property api.url, see api.ApiClientFactory).
 * MAIL_DIR (default target/mail) is the mailbox: a code that the server "mails" is written to MAIL_DIR/EMAIL.txt.
 * SESSION_SECONDS (default 604800, a week) is how long a login's token is valid; its end is sent as "expire".
 *
 * Requests: POST, multipart/form-data (or url-encoded), any path; the field "act" names the request. The session
 * is the pair user_id + token. A status reply is {"error":CODE}, 0 for success; login and register answer the user
 * object (without the picture, which act=avatar gives), passwd {"error":0,"user_id":ID}, profile and avatar the
 * stored fields. A nickname has at most 32 characters, a picture (avatar_data) at most 48 KB of Base64 text.
 *
 * The QR connect: act=pc_connect (token = the PC's QR code; uuid, ip, name, model = the phone) is kept under its
 * token, and the PC side reads it back with GET /pc_connect?token=TOKEN, which answers
 * {"token":..,"uuid":..,"ip":..,"name":..,"model":..} or 404 {"error":404} while no phone has posted that token.
 *
 * A server in trouble: while the field outage is not 0, every request is answered with that HTTP status and an empty
 * body.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    static final Pattern EMAIL = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    static final int MAX_NAME = 32;
    static final int MAX_AVATAR = 48 * 1024;

    static class User {
        long id;
        String email, password, name, token, avatar = "", code, resetCode, newEmail;
        int emailValid;
        long expire;
    }

    final HttpServer server;
    final File mailDir;
    final long sessionMillis;
    final SecureRandom random = new SecureRandom();
    final Map<String, User> byEmail = new HashMap<>();
    final Map<Long, User> byId = new HashMap<>();
    final Map<String, Map<String, String>> connects = new HashMap<>();
    long nextId = 1001;
    public volatile int outage;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File mail = new File(args.length > 1 ? args[1] : "target/mail");
        long seconds = args.length > 2 ? Long.parseLong(args[2]) : 604800;
        new ApiServer(port, mail, seconds).start();
        System.out.println("API server on 127.0.0.1:" + port + ", mail in " + mail.getAbsolutePath());
    }

    public ApiServer(int port, File mailDir, long sessionSeconds) throws IOException {
        this.mailDir = mailDir;
        this.sessionMillis = sessionSeconds * 1000;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public ApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        if (outage != 0) {
            exchange.sendResponseHeaders(outage, -1);
            exchange.close();
            return;
        }
        String reply;
        int status = 200;
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                Map<String, String> query = urlDecoded(exchange.getRequestURI().getRawQuery());
                Map<String, String> device = connects.get(query.get("token"));
                status = device == null ? 404 : 200;
                reply = device == null ? error(404) : json(device);
            } else {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> form = type != null && type.startsWith("multipart/")
                        ? multipart(body, type) : urlDecoded(new String(body, StandardCharsets.UTF_8));
                reply = answer(form);
                System.out.println(form.get("act") + " " + form.getOrDefault("email", "") + " -> "
                        + (reply.length() > 120 ? reply.substring(0, 120) + "..." : reply));
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = error(400);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    public synchronized String answer(Map<String, String> form) {
        String act = String.valueOf(form.get("act"));
        String email = form.getOrDefault("email", "").trim();
        String password = form.getOrDefault("password", "");
        String newPassword = form.getOrDefault("new_password", "");
        User user;
        switch (act) {
            case "login":
                if (!validEmail(email)) return error(20203);
                user = byEmail.get(email);
                if (user == null || !user.password.equals(password)) return error(20206);
                return userJson(newSession(user));
            case "register":
                if (!validEmail(email)) return error(20103);
                if (byEmail.containsKey(email)) return error(20106);
                if (password.isEmpty()) return error(20105);
                user = new User();
                user.id = nextId++;
                user.email = email;
                user.password = password;
                user.name = email.substring(0, email.indexOf('@'));
                byEmail.put(email, user);
                byId.put(user.id, user);
                return userJson(newSession(user));
            case "reset_password_step1":
                if (!validEmail(email)) return error(20702);
                user = byEmail.get(email);
                if (user == null) return error(20704);
                user.resetCode = newCode();
                return mail(email, user.resetCode) ? error(0) : error(20706);
            case "reset_password_step2":
                user = byEmail.get(email);
                if (!validEmail(email) || user == null) return error(20802);
                if (user.resetCode == null || !user.resetCode.equals(form.get("token_validate"))) return error(20806);
                if (newPassword.isEmpty()) return error(20805);
                user.password = newPassword;
                user.resetCode = null;
                user.token = null;
                return error(0);
            case "email_validate_step1":
                if ((user = session(form)) == null) return error(20504);
                if (user.emailValid == 1) return error(20507);
                if (!validEmail(email)) return error(20510);
                if (byEmail.containsKey(email) && byEmail.get(email) != user) return error(20511);
                user.code = newCode();
                user.newEmail = email;
                return mail(email, user.code) ? error(0) : error(20509);
            case "email_validate_step2":
                if ((user = session(form)) == null) return error(20605);
                if (user.code == null || !user.code.equals(form.get("token_validate"))) return error(20607);
                byEmail.remove(user.email);
                user.email = user.newEmail;
                byEmail.put(user.email, user);
                user.emailValid = 1;
                user.code = null;
                return error(0);
            case "profile_update":
                if ((user = session(form)) == null) return error(21206);
                String name = form.getOrDefault("name", "").trim();
                if (name.isEmpty()) return error(21203);
                if (name.length() > MAX_NAME) return error(21204);
                user.name = name;
                return error(0);
            case "passwd":
                if ((user = session(form)) == null) return error(20406);
                if (!user.password.equals(password)) return error(20408);
                if (newPassword.equals(password)) return error(20409);
                if (newPassword.isEmpty()) return error(20407);
                user.password = newPassword;
                user.token = null;
                return "{\"error\":0,\"user_id\":" + user.id + "}";
            case "avatar_update":
                if ((user = session(form)) == null) return error(21007);
                String avatar = form.getOrDefault("avatar_data", "");
                if (avatar.length() > MAX_AVATAR) return error(21005);
                try {
                    if (Base64.getMimeDecoder().decode(avatar).length == 0) return error(21004);
                } catch (IllegalArgumentException e) {
                    return error(21004);
                }
                user.avatar = avatar;
                return error(0);
            case "delete_account":
                if ((user = session(form)) == null) return error(21306);
                if (!user.password.equals(password)) return error(21308);
                byEmail.remove(user.email);
                byId.remove(user.id);
                return error(0);
            case "profile":
                if ((user = session(form)) == null) return error(21007);
                return "{\"user_id\":" + user.id + ",\"name\":" + quote(user.name) + ",\"email\":" + quote(user.email)
                        + ",\"email_valid\":" + user.emailValid + "}";
            case "avatar":
                if ((user = session(form)) == null) return error(21007);
                return "{\"user_id\":" + user.id + ",\"avatar_data\":" + quote(user.avatar) + "}";
            case "pc_connect":
                String token = form.getOrDefault("token", "");
                if (token.isEmpty()) return error(22002);
                Map<String, String> device = new LinkedHashMap<>();
                device.put("token", token);
                for (String key : new String[]{"uuid", "ip", "name", "model"}) {
                    device.put(key, form.getOrDefault(key, ""));
                }
                connects.put(token, device);
                return error(0);
            default:
                return error(1);
        }
    }

    /** The user whose current token the form carries, while that session has not expired; else null. */
    User session(Map<String, String> form) {
        User user;
        try {
            user = byId.get(Long.parseLong(form.getOrDefault("user_id", "")));
        } catch (NumberFormatException e) {
            return null;
        }
        if (user == null || user.token == null || !user.token.equals(form.get("token"))
                || System.currentTimeMillis() >= user.expire) {
            return null;
        }
        return user;
    }

    User newSession(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        user.token = token.toString();
        user.expire = System.currentTimeMillis() + sessionMillis;
        return user;
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    boolean mail(String email, String code) {
        try {
            mailDir.mkdirs();
            Files.writeString(new File(mailDir, email + ".txt").toPath(), code);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static boolean validEmail(String email) {
        return email.length() <= 31 && EMAIL.matcher(email).matches();
    }

    static String userJson(User user) {
        String expire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(user.expire));
        return "{\"user_id\":" + user.id + ",\"name\":" + quote(user.name) + ",\"email\":" + quote(user.email)
                + ",\"email_valid\":" + user.emailValid + ",\"token\":" + quote(user.token)
                + ",\"expire\":" + quote(expire) + "}";
    }

    static String error(int code) {
        return "{\"error\":" + code + "}";
    }

    static String json(Map<String, String> map) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            out.append(out.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
        }
        return out.append('}').toString();
    }

    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : String.valueOf(text).toCharArray()) {
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                default: out.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return out.append('"').toString();
    }

    static Map<String, String> urlDecoded(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** The text fields of a multipart/form-data body (each part: headers, blank line, value). */
    static Map<String, String> multipart(byte[] body, String type) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!boundary.find()) {
            throw new IllegalArgumentException("no boundary");
        }
        // ISO-8859-1 keeps one char per byte, so the values can be cut out and decoded as UTF-8
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Pattern nameHeader = Pattern.compile("name=\"([^\"]*)\"");
        Map<String, String> form = new HashMap<>();
        for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = nameHeader.matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find() && part.endsWith("\r\n")) {
                String value = part.substring(split + 4, part.length() - 2);
                form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
