package stub.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (its configuration, feeds and services), started in-process by
 * the tests and the start example: an HTTP server on 127.0.0.1:8734 that serves the files under
 * stubs/server/feeds/ by request path, 404 when there is none, and answers the ad tracking URLs
 * under /track/ (which the streams' stitched ads name) with an empty 200. It records each request,
 * and a test may answer a path itself with {@link #answer}.
 */
public final class StubServer {

    public static final int PORT = 8734;

    public static final String URL = "http://127.0.0.1:" + PORT;

    private static final File FEEDS = new File("stubs/server/feeds");

    /**
     * The requests received, oldest first.
     */
    public static final List<Request> REQUESTS = Collections.synchronizedList(new ArrayList<Request>());

    private static final Map<String, Answer> ANSWERS = new ConcurrentHashMap<String, Answer>();

    private static HttpServer sServer;

    private StubServer() {
    }

    /**
     * Starts the server once; while another process holds the port, retries for two minutes.
     */
    public static synchronized void start() throws IOException, InterruptedException {
        if (sServer != null) return;

        final long deadline = System.currentTimeMillis() + 120000;
        while (sServer == null) {
            try {
                sServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) throw e;
                Thread.sleep(1000);
            }
        }
        sServer.createContext("/", StubServer::serve);
        sServer.start();
    }

    /**
     * Answers requests for the path with the given status, body and "Name: value" headers instead
     * of the file, until {@link #reset}.
     */
    public static void answer(String path, int status, byte[] body, String... headers) {
        ANSWERS.put(path, new Answer(status, body, headers));
    }

    /**
     * Drops the answers set by {@link #answer} and the recorded requests.
     */
    public static void reset() {
        ANSWERS.clear();
        REQUESTS.clear();
    }

    public static Request lastRequest() {
        return REQUESTS.get(REQUESTS.size() - 1);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        REQUESTS.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                exchange.getRequestHeaders(), new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));

        Answer answer = ANSWERS.get(path);
        final File file = new File(FEEDS, path);
        if (answer == null && file.isFile()) {
            answer = new Answer(200, Files.readAllBytes(file.toPath()), "Content-Type: " + contentType(file.getName()));
        } else if (answer == null && path.startsWith("/track/")) {
            answer = new Answer(200, new byte[0]);
        } else if (answer == null) {
            answer = new Answer(404, "Not found".getBytes("UTF-8"));
        }

        for (String header : answer.headers) {
            final int colon = header.indexOf(':');
            exchange.getResponseHeaders().add(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    private static String contentType(String name) {
        final String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "xml":
            case "plist":
                return "text/xml; charset=utf-8";
            case "json":
                return "application/json; charset=utf-8";
            case "html":
                return "text/html; charset=utf-8";
            case "png":
                return "image/png";
            case "jpg":
                return "image/jpeg";
            default:
                return "application/octet-stream";
        }
    }

    /**
     * A received request: method, path with its query, headers and body.
     */
    public static final class Request {
        public final String method;
        public final String uri;
        public final Headers headers;
        public final String body;

        Request(String method, String uri, Headers headers, String body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }
    }

    private static final class Answer {
        final int status;
        final byte[] body;
        final String[] headers;

        Answer(int status, byte[] body, String... headers) {
            this.status = status;
            this.body = body;
            this.headers = headers;
        }
    }
}
