// Stand-in for the app vendor's server and WeChat's OAuth endpoint, which cannot be reached here:
// an HTTP server on 127.0.0.1, port chosen at start. As a billing stand-in it reports no order paid
// unless test code sets it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;

public class StandInServer implements HttpHandler {
    private final HttpServer server;
    private final String signKey;
    private final Map<String, String> paidBooks = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private int orderNo;

    public StandInServer(String signKey) throws IOException {
        this.signKey = signKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addPaidBook(String openid, int dutyCode, int id) {
        String books = paidBooks.get(openid);
        paidBooks.put(openid, (books == null ? "" : books + ",") + "[" + dutyCode + "," + id + "]");
    }

    /** Marks the order of a book as paid: called by test code only. */
    public synchronized void setPaid(int bookid) {
        paidOrders.add(String.valueOf(bookid));
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String bookid = query.get("bookid");
        String body = null;
        // Unlike WeChat's endpoint, which takes code from the query string and also returns
        // refresh_token and scope, this reads code from the form body, ignores appid and secret,
        // and returns only access_token, expires_in and openid.
        if (path.equals("/sns/oauth2/access_token")) {
            Scanner form = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String openid = openid(parse(form.hasNext() ? form.next() : "").get("code"));
            body = openid == null || openid.isEmpty() ? "{\"errcode\":40029,\"errmsg\":\"invalid code\"}"
                    : "{\"access_token\":\"AT" + System.nanoTime() + "\",\"expires_in\":7200,\"openid\":\"" + openid + "\"}";
        } else if (signed(query)) {
            if (path.equals("/v3/Ufiles/wxfindpay")) {
                String books = paidBooks.get(openid(query.get("code")));
                body = "[" + (books == null ? "" : books) + "]";
            } else if (path.equals("/v3/Ufiles/wxpay") && bookid != null) {
                body = "[\"1900000100\",\"wx" + ++orderNo + "B" + bookid + "\",\"" + Long.toHexString(System.nanoTime())
                        + "\",\"" + System.currentTimeMillis() / 1000 + "\"]";
            } else if (path.equals("/v3/Ufiles/wxqueryorder") && bookid != null) {
                body = paidOrders.contains(bookid) ? "[\"SUCCESS\",1,\"激活成功\",\"感谢您的支持，欢迎到应用商店给我们好评。\"]" : "[\"NOTPAY\",0,\"\",\"\"]";
            }
        }
        byte[] bytes = (body == null ? "refused" : body).getBytes("UTF-8");
        exchange.sendResponseHeaders(body == null ? 403 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The WeChat stand-in's codes are the openid, a dot and a one-time part; others are invalid. */
    private static String openid(String code) {
        return code == null ? null : code.substring(0, Math.max(0, code.lastIndexOf('.')));
    }

    private boolean signed(Map<String, String> query) {
        String sign = query.remove("sign");
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : query.entrySet()) {
            plain.append(plain.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((plain + signKey).getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, md5)).equals(sign);
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new TreeMap<>();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }
}
