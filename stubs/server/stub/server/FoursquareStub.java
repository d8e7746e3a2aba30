/*
 * Imitates Foursquare's OAuth sign-in and a few v2 API endpoints over HTTPS on the loopback
 * address. start loads the PKCS12 key store, builds a TLS context, binds the port (retrying while
 * it is taken) and registers four handlers. authenticate mints tokens into a shared set that self
 * and checkIn then require. checkIn appends to CHECKINS, and reset clears it along with the
 * tokens.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Stand-in for Foursquare, a sign-in service and outside server, started in-process by the tests
 * and the start example: an HTTPS server on 127.0.0.1:443 with the self-signed certificate that
 * the build makes in target/stub-tls.p12. The test JVM's hosts file (stubs/server/hosts) points
 * foursquare.com and api.foursquare.com here, and its trust store is that same file. It serves
 * the OAuth authorize page, which signs its one account in at once and redirects to redirect_uri
 * with {@code #access_token=...}; users/self and checkins/add for the tokens it gave; and the
 * venues under stubs/server/foursquare/venues/.
 */
public final class FoursquareStub {

    public static final int PORT = 443;

    public static final String KEYSTORE = "target/stub-tls.p12";

    public static final String KEYSTORE_PASSWORD = "stubserver";

    private static final File FILES = new File("stubs/server/foursquare");

    /**
     * The check-ins received, oldest first, each as {venueId, oauth_token}.
     */
    public static final List<String[]> CHECKINS = Collections.synchronizedList(new ArrayList<String[]>());

    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    private static HttpsServer sServer;

    private FoursquareStub() {
    }

    /**
     * Starts the server once; while another process holds the port, retries for two minutes.
     */
    public static synchronized void start() throws Exception {
        if (sServer != null) return;

        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        final InputStream in = new FileInputStream(KEYSTORE);
        try {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        final long deadline = System.currentTimeMillis() + 120000;
        while (sServer == null) {
            try {
                sServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) throw e;
                Thread.sleep(1000);
            }
        }
        sServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        sServer.createContext("/oauth2/authenticate", FoursquareStub::authenticate);
        sServer.createContext("/v2/users/self", FoursquareStub::self);
        sServer.createContext("/v2/checkins/add", FoursquareStub::checkIn);
        sServer.createContext("/v2/venues/", FoursquareStub::venue);
        sServer.start();
    }

    /**
     * Forgets the tokens given and the check-ins received.
     */
    public static void reset() {
        TOKENS.clear();
        CHECKINS.clear();
    }

    /**
     * Unlike Foursquare's authorize page, which asks the user to log in and approve the app, this
     * grants a fresh random token at once. It does so for any request that has
     * response_type=token, a client_id and a redirect_uri, and it never checks the client_id
     * against a registered app.
     */
    private static void authenticate(HttpExchange exchange) throws IOException {
        final Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        final String redirect = query.get("redirect_uri");
        if (!"token".equals(query.get("response_type")) || query.get("client_id") == null || redirect == null) {
            send(exchange, 400, "{\"meta\":{\"code\":400,\"errorType\":\"param_error\"}}");
            return;
        }
        final String token = UUID.randomUUID().toString();
        TOKENS.add(token);
        exchange.getResponseHeaders().add("Location", redirect + "#access_token=" + token);
        send(exchange, 302, "");
    }

    private static void self(HttpExchange exchange) throws IOException {
        if (!TOKENS.contains(String.valueOf(parse(exchange.getRequestURI().getRawQuery()).get("oauth_token")))) {
            send(exchange, 401, "{\"meta\":{\"code\":401,\"errorType\":\"invalid_auth\"}}");
            return;
        }
        send(exchange, 200, new String(Files.readAllBytes(new File(FILES, "users/self.json").toPath()), "UTF-8"));
    }

    private static void checkIn(HttpExchange exchange) throws IOException {
        final Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
        final String venueId = form.get("venueId");
        final String token = form.get("oauth_token");
        if (!"POST".equals(exchange.getRequestMethod()) || token == null || !TOKENS.contains(token)) {
            send(exchange, 401, "{\"meta\":{\"code\":401,\"errorType\":\"invalid_auth\"}}");
        } else if (venueId == null || !new File(FILES, "venues/" + venueId + ".json").isFile()) {
            send(exchange, 400, "{\"meta\":{\"code\":400,\"errorType\":\"param_error\"}}");
        } else {
            CHECKINS.add(new String[] {venueId, token});
            send(exchange, 200, "{\"meta\":{\"code\":200},\"response\":{\"checkin\":{\"id\":\"" + CHECKINS.size()
                    + "\",\"venue\":{\"id\":\"" + venueId + "\"}}}}");
        }
    }

    private static void venue(HttpExchange exchange) throws IOException {
        final String id = exchange.getRequestURI().getPath().substring("/v2/venues/".length());
        final File file = new File(FILES, "venues/" + id + ".json");
        if (id.contains("/") || !file.isFile()) {
            send(exchange, 404, "{\"meta\":{\"code\":404,\"errorType\":\"not_found\"}}");
            return;
        }
        send(exchange, 200, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    private static Map<String, String> parse(String query) {
        final Map<String, String> values = new HashMap<String, String>();
        if (query != null) {
            for (NameValuePair pair : URLEncodedUtils.parse(query, StandardCharsets.UTF_8)) {
                values.put(pair.getName(), pair.getValue());
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        final byte[] body = json.getBytes("UTF-8");
        if (body.length > 0) exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
