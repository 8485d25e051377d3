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

    private final File root;
    private final File keyStore = new File("target/test-net/server.p12");
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    public StandInServer(File root) {
        this.root = root;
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
            http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
            http.createContext("/", new FileHandler(new File(root, HTTP_HOST)));
            http.setExecutor(executor);
            https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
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

    /** Answers with the file the decoded path names under its folder. */
    static class FileHandler implements HttpHandler {
        private final File folder;

        FileHandler(File folder) {
            this.folder = folder;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            try (InputStream body = ex.getRequestBody()) {
                body.readAllBytes();
                // getPath() is already URL-decoded: "/idea/love/1%20(3).jpg" -> "/idea/love/1 (3).jpg"
                Path file = new File(folder, ex.getRequestURI().getPath()).toPath();
                if (!Files.isRegularFile(file)) {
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
}
