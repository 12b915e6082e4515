/*
 * Stand-in for the entitlement server and the library server, for running and testing the app on
 * this machine. It is not the real service: a small HTTP server on localhost (the JDK's
 * com.sun.net.httpserver) that checks the accounts it is given, issues tokens and remembers them
 * and the devices registered, and lists the folios it is given.
 *
 * Run on its own: java stubs/standin/StandInServer.java [port] [accounts.properties] [folios dir]
 * (defaults: 8765, stubs/accounts.properties with lines of email=password, and stubs/folios, whose
 * folders each hold a Folio.xml).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private final HttpServer _server;
    private final Map<String, String> _accounts = new ConcurrentHashMap<String, String>();
    private final Map<String, String> _tokens = new ConcurrentHashMap<String, String>();
    private final List<String> _devices = new CopyOnWriteArrayList<String>();
    private final List<String> _folios = new CopyOnWriteArrayList<String>();
    private volatile long _lastModified = System.currentTimeMillis();

    public StandInServer(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        _server.createContext("/entitlement/SignInWithCredentials", new Handler() {
            @Override
            String answer(HttpExchange exchange, Map<String, String> query, String body) throws IOException {
                return signIn(exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Content-Type"), query, body);
            }
        });
        _server.createContext("/entitlement/RenewAuthToken", new Handler() {
            @Override
            String answer(HttpExchange exchange, Map<String, String> query, String body) {
                String email = _tokens.remove(String.valueOf(query.get("authToken")));
                return email == null ? result(401, "InvalidToken", null) : result(200, "", issueToken(email));
            }
        });
        _server.createContext("/entitlement/RegisterDevice", new Handler() {
            @Override
            String answer(HttpExchange exchange, Map<String, String> query, String body) {
                String token = query.get("authToken");
                if (query.get("uuid") == null) {
                    return result(400, "MissingDeviceId", null);
                } else if (token != null && !_tokens.containsKey(token)) {
                    return result(401, "InvalidToken", null);
                }
                _devices.add(query.get("uuid"));
                return result(200, "", token);
            }
        });
        _server.createContext("/library/folios", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StringBuilder library = new StringBuilder("<library>");
                for (String folio : _folios) {
                    library.append(folio);
                }
                exchange.getResponseHeaders().set("Last-Modified", getLastModified());
                send(exchange, 200, "application/xml", library.append("</library>").toString().getBytes("UTF-8"));
            }
        });
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in server on http://localhost:" + start(args).getPort());
    }

    /**
     * Starts a server as main does, with the same arguments.
     */
    public static StandInServer start(String... args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        Properties accounts = new Properties();
        InputStream in = new FileInputStream(args.length > 1 ? args[1] : "stubs/accounts.properties");
        try {
            accounts.load(in);
        } finally {
            in.close();
        }
        for (String email : accounts.stringPropertyNames()) {
            server.addAccount(email, accounts.getProperty(email));
        }
        File[] folios = new File(args.length > 2 ? args[2] : "stubs/folios").listFiles();
        for (File folio : folios == null ? new File[0] : folios) {
            File xml = new File(folio, "Folio.xml");
            if (xml.isFile()) {
                server.addFolio(new String(Files.readAllBytes(xml.toPath()), "UTF-8"));
            }
        }
        server.start();
        return server;
    }

    public void addAccount(String email, String password) {
        _accounts.put(email, password);
    }

    /**
     * The device id of each registration, in order.
     */
    public List<String> getRegisteredDevices() {
        return _devices;
    }

    /**
     * Lists the folio, a Folio.xml, in the library from now on.
     */
    public void addFolio(String folioXml) {
        _folios.add(folioXml.replaceFirst("^\\s*<\\?xml[^>]*>", ""));
        _lastModified = System.currentTimeMillis();
    }

    public String getLastModified() {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(_lastModified).atZone(ZoneOffset.UTC));
    }

    public int getPort() {
        return _server.getAddress().getPort();
    }

    public void start() {
        _server.start();
    }

    public void stop() {
        _server.stop(0);
    }

    /**
     * Version 1 POSTs the credentials as a form, version 2 as a credentials XML; credentials in the
     * URL are refused.
     */
    private String signIn(String method, String contentType, Map<String, String> query, String body) throws IOException {
        String email;
        String password;
        if (!method.equals("POST") || query.containsKey("password")) {
            return result(400, "BadRequest", null);
        } else if ("application/x-www-form-urlencoded".equals(contentType)) {
            Map<String, String> form = parse(body);
            email = form.get("emailAddress");
            password = form.get("password");
        } else {
            email = xmlElement(body, "emailAddress");
            password = xmlElement(body, "password");
        }
        if (email == null || password == null || query.get("uuid") == null) {
            return result(400, "BadRequest", null);
        }
        if (!password.equals(_accounts.get(email))) {
            return result(401, "InvalidCredentials", null);
        }
        return result(200, "", issueToken(email));
    }

    private String issueToken(String email) {
        String token = UUID.randomUUID().toString();
        _tokens.put(token, email);
        return token;
    }

    private static String xmlElement(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return matcher.find() ? matcher.group(1).replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&") : null;
    }

    private static String result(int code, String errorCode, String token) {
        return "<result httpResponseCode=\"" + code + "\" errorCode=\"" + errorCode + "\">"
                + (token == null ? "" : "<authToken>" + token + "</authToken>") + "</result>";
    }

    /**
     * Answers with the result's own response code as the HTTP status.
     */
    private abstract static class Handler implements HttpHandler {

        abstract String answer(HttpExchange exchange, Map<String, String> query, String body) throws IOException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
                String answer = answer(exchange, query, new String(readAll(exchange.getRequestBody()), "UTF-8"));
                Matcher code = Pattern.compile("httpResponseCode=\"(\\d+)\"").matcher(answer);
                send(exchange, code.find() ? Integer.parseInt(code.group(1)) : 200, "application/xml", answer.getBytes("UTF-8"));
            } finally {
                exchange.close();
            }
        }
    }

    /**
     * The pairs of a URL-encoded query or form.
     */
    static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> pairs = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                pairs.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return pairs;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }
}
