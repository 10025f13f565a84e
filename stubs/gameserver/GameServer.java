/*
 * Stand-in for the game's servers, run on this machine (java's built-in HTTP server):
 *   POST /token        signs an OSS upload from the posted form fields (the voice upload token)
 *   PUT  /bucket/key   OSS storage: keeps the file when its Authorization is a valid signature
 *   GET  /files/key    voice download: serves a kept file
 *   POST /report       daemon reports: prints each one
 * Usage: java gameserver.GameServer [port] (8090 by default).
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GameServer {
    private static final String ACCESS_ID = "voice";
    private final byte[] secret = Long.toHexString(System.nanoTime()).getBytes(StandardCharsets.UTF_8);
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/token", this::token);
        server.createContext("/files/", this::download);
        server.createContext("/report", this::report);
        // Catches every path the other contexts do not and acts as OSS storage; unlike OSS it
        // answers only PUT, so a GET of /bucket/key gives 404, and the bucket part is dropped from
        // the stored key, so one key under two buckets is one file.
        server.createContext("/", this::put);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private String sign(String method, String md5, String type, String date, String ossHeaders, String resource)
            throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        String text = method + "\n" + md5 + "\n" + type + "\n" + date + "\n" + ossHeaders + resource;
        return "OSS " + ACCESS_ID + ":"
                + Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        try {
            String token = sign(value(form.get("httpMethod")), value(form.get("md5")), value(form.get("type")),
                    value(form.get("date")), value(form.get("ossHeaders")), value(form.get("resource")));
            answer(ex, 200, token.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            answer(ex, 500, new byte[0]);
        }
    }

    private void put(HttpExchange ex) throws IOException {
        String resource = ex.getRequestURI().getPath();
        int slash = resource.indexOf('/', 1);
        if (!ex.getRequestMethod().equals("PUT") || slash < 0) {
            answer(ex, 404, new byte[0]);
            return;
        }
        byte[] data = ex.getRequestBody().readAllBytes();
        String md5 = value(ex.getRequestHeaders().getFirst("Content-MD5"));
        String acl = ex.getRequestHeaders().getFirst("x-oss-object-acl");
        String ossHeaders = acl == null ? "" : "x-oss-object-acl:" + acl + "\n";
        try {
            String expected = sign("PUT", md5, value(ex.getRequestHeaders().getFirst("Content-Type")),
                    value(ex.getRequestHeaders().getFirst("Date")), ossHeaders, resource);
            boolean md5Ok = md5.isEmpty()
                    || md5.equals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data)));
            // Unlike OSS, which refuses with an XML error body and also refuses a Date too far
            // from its own clock, this check never looks at the Date's age and answers 403 with an
            // empty body.
            if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization")) || !md5Ok) {
                answer(ex, 403, new byte[0]);
                return;
            }
        } catch (GeneralSecurityException e) {
            answer(ex, 500, new byte[0]);
            return;
        }
        files.put(resource.substring(slash + 1), data);
        System.out.println("GameServer: kept " + resource + " (" + data.length + " bytes)");
        answer(ex, 200, new byte[0]);
    }

    private void download(HttpExchange ex) throws IOException {
        byte[] data = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
        if (data == null) {
            answer(ex, 404, new byte[0]);
        } else {
            answer(ex, 200, data);
        }
    }

    private void report(HttpExchange ex) throws IOException {
        String report = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("GameServer: report " + report);
        reports.add(report);
        answer(ex, 200, new byte[0]);
    }

    private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("GameServer listening on 127.0.0.1:" + server.port());
    }
}
