// Stand-in server for the app's two fixed hosts: a static file server, no canned logic.
// HTTP on 127.0.0.1:80 serves <root>/wallpapers.example/**, HTTPS on 127.0.0.1:443 serves
// <root>/moreapps.example/**. The request path, URL-decoded, names a file under the host's folder.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    public static final String HTTP_HOST = "wallpapers.example";
    public static final String HTTPS_HOST = "moreapps.example";
    private static final String ADDRESS = "127.0.0.1";
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** How long start() waits for a port another run still holds. */
    private static final long BIND_WAIT_MS = 20_000;

    private final File root;
    private final File keyStore;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    public StandInServer(File root) {
        this(root, new File("target/test-net/server.p12"));
    }

    public StandInServer(File root, File keyStore) {
        this.root = root;
        this.keyStore = keyStore;
    }

    public synchronized void start() throws IOException, GeneralSecurityException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        // Default provider on purpose: with Robolectric's Conscrypt installed first, SunJSSE
        // breaks in the test JVM.
        SSLContext tls = SSLContext.getInstance("TLS");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, PASSWORD);
        tls.init(kmf.getKeyManagers(), null, null);
        try {
            http = HttpServer.create();
            bind(http, 80);
            http.createContext("/", new FileHandler(new File(root, HTTP_HOST)));
            http.setExecutor(executor);
            https = HttpsServer.create();
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            bind(https, 443);
            https.createContext("/", new FileHandler(new File(root, HTTPS_HOST)));
            https.setExecutor(executor);
        } catch (IOException e) {
            stop();
            throw e;
        }
        http.start();
        https.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Binds the port, waiting a while if another run still holds it. */
    private static void bind(HttpServer server, int port) throws IOException {
        long end = System.currentTimeMillis() + BIND_WAIT_MS;
        while (true) {
            try {
                server.bind(new InetSocketAddress(ADDRESS, port), 0);
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".php") || lower.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    /** Answers GET and POST with the file the decoded path names under its folder. */
    static class FileHandler implements HttpHandler {
        private final File folder;

        FileHandler(File folder) {
            this.folder = folder;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            try (InputStream body = ex.getRequestBody()) {
                body.readAllBytes();
                String method = ex.getRequestMethod();
                if (!"GET".equals(method) && !"POST".equals(method)) {
                    ex.sendResponseHeaders(405, -1);
                    return;
                }
                Path base = folder.toPath().toAbsolutePath().normalize();
                // getPath() is already URL-decoded: "/idea/love/1%20(3).jpg" -> "/idea/love/1 (3).jpg"
                String path = ex.getRequestURI().getPath();
                Path file = base.resolve(path == null ? "" : path.replaceFirst("^/+", "")).normalize();
                if (!file.startsWith(base)) {
                    ex.sendResponseHeaders(403, -1);
                    return;
                }
                if (!Files.isRegularFile(file) || !file.toRealPath().startsWith(base.toRealPath())) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] data = Files.readAllBytes(file);
                ex.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
                ex.sendResponseHeaders(200, data.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
            } finally {
                ex.close();
            }
        }
    }

    /** Starts the server on args[0] (default stubs/server/files), keystore args[1], until killed. */
    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : "stubs/server/files");
        StandInServer server = args.length > 1 ? new StandInServer(root, new File(args[1])) : new StandInServer(root);
        server.start();
        System.out.println("Stand-in server: http://" + HTTP_HOST + " and https://" + HTTPS_HOST
                + " on " + ADDRESS + " from " + root.getAbsolutePath());
        Thread.currentThread().join();
    }
}
