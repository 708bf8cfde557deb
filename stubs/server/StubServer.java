// Stand-in for the payment service's backend, which cannot be had here (JDK only: java stubs/server/StubServer.java).
// It serves every path the app names on 127.0.0.1 ports 80 (http) and 443 (https), decrypts each request's
// `sign` with the RSA private key that pairs with the app's asset key/version.txt, keeps the users of its run
// (phone, md5 of the password), and is also the SMS gateway: each code goes to its log and to the file
// <inbox>/<phone>, which tests and tries read as a user reads the phone. Each request's log line starts with
// its scheme (http or https).
// Arguments: <https keystore (PKCS12)> <store password> <inbox folder>. It prints "ready" once both ports listen.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * All state is static and shared by the http and https servers; handle is synchronized, so
 * requests from either port touch the users and codes maps one at a time.
 */
public class StubServer {
    static final String VERSION_NO = "101";
    static final Path HOME = Path.of("stubs/server");
    /**
     * Maps a phone number to the loginPasswd value sent on register or reset, kept as received;
     * login hashes it further before comparing.
     */
    static final Map<String, String> users = new HashMap<>();
    /**
     * Holds the latest SMS code per phone: a new send overwrites it, a check leaves it in place,
     * and only a successful password set removes it.
     */
    static final Map<String, String> codes = new HashMap<>();
    static final SecureRandom random = new SecureRandom();
    static PrivateKey key;
    /**
     * Rows of businesses.tsv split on tabs: column 0 is the bCode, 1 the name, 2 the picture used
     * by version(); blank lines are dropped.
     */
    static List<String[]> businesses;
    static Path inbox;

    public static void main(String[] args) throws Exception {
        // The MIME decoder skips line breaks, so the key file may hold wrapped Base64 text.
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getMimeDecoder().decode(Files.readString(HOME.resolve("private-key.txt")))));
        businesses = Files.readAllLines(HOME.resolve("businesses.tsv")).stream()
                .filter(l -> !l.isBlank()).map(l -> l.split("\t")).toList();
        // createDirectories also succeeds when the folder already exists and returns the path, so
        // a rerun keeps earlier inbox files.
        inbox = Files.createDirectories(Path.of(args[2]));

        KeyStore store = KeyStore.getInstance("PKCS12");
        // The one store password opens both the keystore and its private key; null trust managers
        // and random leave the JSSE defaults.
        store.load(new FileInputStream(args[0]), args[1].toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, args[1].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // HttpsServer is a subclass of HttpServer, so one loop gives both servers the same root
        // context, which catches every path.
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", StubServer::handle);
            server.start();
        }
        System.out.println("ready");
    }

    static synchronized void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            // Body and query are merged with the query applied last, so a key in both keeps the
            // query's value.
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (ex.getRequestURI().getRawQuery() != null) {
                form.putAll(parseForm(ex.getRequestURI().getRawQuery()));
            }
            // The business page is answered before any sign check, by plain bCode lookup; a
            // missing or unknown bCode gives 404.
            if (path.equals("/outer/busi.shtml")) {
                for (String[] b : businesses) {
                    if (b[0].equals(form.get("bCode"))) {
                        reply(ex, 200, "text/html", "<html><body><h1>" + b[1] + "</h1><p>业务编号 " + b[0] + "</p></body></html>");
                        return;
                    }
                }
                reply(ex, 404, "text/html", "<html><body>没有这个业务</body></html>");
                return;
            }
            Map<String, String> req;
            // A missing sign, bad Base64, wrong key or non-array plaintext all throw here and are
            // answered with HTTP 200 and code 999999, not an HTTP error.
            try {
                req = decryptSign(form.get("sign"));
            } catch (Exception e) {
                reply(ex, 200, "application/json", answer("999999", "请求签名错误"));
                return;
            }
            System.out.println((ex instanceof HttpsExchange ? "https " : "http ") + path + " " + req);
            // Only these paths have JSON handlers; any other signed path falls to null and a 404.
            String body = switch (path) {
                case "/interPhone/userOperate.shtml", "/interPhone/userWap.shtml" -> user(req);
                case "/outer/refreshVersion.shtml" -> version(req);
                default -> null;
            };
            if (body == null) {
                reply(ex, 404, "text/plain", "not found");
            } else {
                reply(ex, 200, "application/json", body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the failure came after headers were sent, this second reply can throw too, and
            // that is swallowed.
            try {
                reply(ex, 500, "text/plain", "error");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Dispatches on interfaceType; a registration runs sendMsg (code to inbox), optionally
     * checkMsg, then register, which checks the same code again before storing the password.
     */
    static String user(Map<String, String> req) throws Exception {
        String phone = req.getOrDefault("userName", "");
        String type = req.getOrDefault("interfaceType", "");
        String stored = users.get(phone);
        switch (type) {
            // For stored value s and phone p, the expected loginPasswd is the lower-case hex of
            // md5(md5(s) + p); an unknown phone fails without hashing.
            case "1": // login: md5(md5(md5(pwd)) + phone), the stand-in keeps md5(pwd)
                if (stored != null && md5(md5(stored) + phone).equals(req.get("loginPasswd"))) {
                    return answer("000000", "登录成功");
                }
                return answer("100001", "手机号或密码错误");
            case "phoneCheck":
            case "sendMsg":
                // Both types send a code only to an unregistered phone, while type 6 below sends
                // only to a registered one.
                return stored != null ? answer("100002", "该手机号已注册") : sendCode(phone);
            case "6":
                return stored == null ? answer("100003", "该手机号未注册") : sendCode(phone);
            case "7":
            case "checkMsg":
                return codeMatches(req) ? answer("000000", "验证码正确") : answer("100004", "短信验证码错误");
            case "register":
                if (stored != null) {
                    return answer("100002", "该手机号已注册");
                }
                return setPassword(req, phone);
            case "4":
                if (stored == null) {
                    return answer("100003", "该手机号未注册");
                }
                return setPassword(req, phone);
            default:
                return answer("999999", "不支持的接口类型");
        }
    }

    /**
     * Reads userName straight from the request rather than the defaulted phone; a phone with no
     * code sent never matches.
     */
    static boolean codeMatches(Map<String, String> req) {
        String code = codes.get(req.get("userName"));
        return code != null && code.equals(req.get("msgCode"));
    }

    static String setPassword(Map<String, String> req, String phone) {
        if (!codeMatches(req)) {
            return answer("100004", "短信验证码错误");
        }
        // The code is consumed only here, so a checkMsg followed by register can reuse the same
        // code.
        codes.remove(phone);
        users.put(phone, req.get("loginPasswd"));
        return answer("000000", "成功");
    }

    static String sendCode(String phone) throws Exception {
        // Requires 11 digits starting with 1; an empty userName fails here, so no code is stored.
        if (!phone.matches("1\\d{10}")) {
            return answer("100005", "手机号码格式不正确");
        }
        // Zero-padded to six digits, so 42 becomes 000042; every value from 000000 to 999999 is
        // possible.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        // Overwrites the phone's inbox file, so it always holds only the latest code.
        Files.writeString(inbox.resolve(phone), code);
        System.out.println("SMS to " + phone + ": " + code);
        return answer("000000", "验证码已发送");
    }

    static String version(Map<String, String> req) {
        // Only the exact string 101 counts as current; a missing or different version gets refresh
        // 1 with the full business list.
        if (VERSION_NO.equals(req.get("version"))) {
            return "{\"returnCode\":\"000000\",\"remark\":\"已是最新版本\",\"refresh\":0}";
        }
        StringBuilder list = new StringBuilder();
        for (String[] b : businesses) {
            list.append(list.length() == 0 ? "" : ",").append(String.format(
                    "{\"bCode\":%s,\"bName\":%s,\"bPic\":%s}", quote(b[0]), quote(b[1]), quote(b[2])));
        }
        return "{\"returnCode\":\"000000\",\"remark\":\"成功\",\"refresh\":1,\"versionNo\":" + quote(VERSION_NO)
                + ",\"bussi\":[" + list + "]}";
    }

    /**
     * Decrypts the Base64 sign in blocks of the modulus size and pulls the string-valued pairs out
     * of the JSON text.
     */
    static Map<String, String> decryptSign(String sign) throws Exception {
        byte[] data = Base64.getDecoder().decode(sign);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // A 1024-bit modulus gives 128-byte blocks; each ciphertext block is decrypted on its own
        // and the plaintexts are concatenated.
        int block = ((RSAKey) key).getModulus().bitLength() / 8;
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            plain.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        String json = plain.toString(StandardCharsets.UTF_8);
        if (!json.startsWith("[{")) {
            throw new IllegalArgumentException(json);
        }
        Map<String, String> map = new LinkedHashMap<>();
        // Matches only "key":"value" pairs with string values; numbers, booleans and nesting are
        // skipped, a repeated key keeps its last value, and the LinkedHashMap keeps text order for
        // the log line.
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        while (m.find()) {
            map.put(unescape(m.group(1)), unescape(m.group(2)));
        }
        return map;
    }

    static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                if (n == 'u') {
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    sb.append(switch (n) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> n; });
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        // An empty body splits to one empty string and yields no entries; a pair without '=' or
        // with an empty name is skipped, while an empty value is kept.
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String answer(String returnCode, String remark) {
        return "{\"returnCode\":" + quote(returnCode) + ",\"remark\":" + quote(remark) + "}";
    }

    static String quote(String s) {
        // Escapes only backslash and double quote, which is enough for the fixed remarks and the
        // business fields it wraps.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            // The mask keeps negative bytes from sign-extending, so each byte gives exactly two
            // lower-case hex digits and the digest 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static void reply(HttpExchange ex, int status, String type, String body) throws Exception {
        // The length header uses the UTF-8 byte count, not the character count, since each Chinese
        // character in the remarks takes three bytes.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
