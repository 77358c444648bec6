/*
 * Stand-in for the MDC server (redirect service, sync server, password reset and service-util endpoints) that
 * the app reaches as https://redirect.example, https://sync.example/... and https://collect.example/..., and the
 * client settings files at https://updates.example/clientsettings/...
 * A small HTTP(S) server on the JDK's com.sun.net.httpserver: it routes by path only (Router), answers from the
 * data folder (server.json, users.json) and keeps what changes in the store folder (Store).
 *
 * Start alone:  java -cp <gson>:<classes> server.MdcServer <port> <dataDir> <storeDir> [keystore.p12 password]
 * (HTTPS when a PKCS12 keystore is given, plain HTTP otherwise; port 0 = any free port). Routes are registered in
 * {@link #routes}; a group of endpoints is one class with a static register(Router, Store).
 */
package server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MdcServer {

    private final HttpServer http;
    private final ExecutorService workers;
    private final Store store;
    private final boolean https;

    private MdcServer(HttpServer http, ExecutorService workers, Store store, boolean https) {
        this.http = http;
        this.workers = workers;
        this.store = store;
        this.https = https;
    }

    /** Every endpoint served. */
    private static Router routes(Store store) {
        Router router = new Router(store);
        AccountRoutes.register(router, store);
        ServiceUtilRoutes.register(router, store);
        SyncRoutes.register(router, store);
        ClientSettingsRoutes.register(router, store);
        FetchRoutes.register(router, store);
        ResourceRoutes.register(router, store);
        FileRoutes.register(router, store);
        return router;
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port      the port, 0 for any free one (see {@link #getPort()})
     * @param dataDir   folder with server.json and users.json
     * @param storeDir  folder for the state the server keeps (created when missing)
     * @param sslOrNull serves HTTPS with this context, plain HTTP when null
     */
    public static MdcServer start(int port, File dataDir, File storeDir, SSLContext sslOrNull) throws IOException {
        Store store = new Store(dataDir, storeDir);
        Router router = routes(store);
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer http;
        if (sslOrNull != null) {
            HttpsServer httpsServer = HttpsServer.create(address, 50);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslOrNull));
            http = httpsServer;
        } else {
            http = HttpServer.create(address, 50);
        }
        AtomicInteger count = new AtomicInteger();
        ExecutorService workers = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "mdc-server-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(workers);
        http.createContext("/", router::dispatch);
        http.start();
        MdcServer server = new MdcServer(http, workers, store, sslOrNull != null);
        System.out.println("[server] " + (server.https ? "https" : "http") + " on 127.0.0.1:" + server.getPort()
                + ", data " + dataDir.getAbsolutePath() + ", store " + storeDir.getAbsolutePath());
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public boolean isHttps() {
        return https;
    }

    /** The folder where the server keeps its state and what it received. */
    public File getStoreDir() {
        return store.storeDir;
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
        System.out.println("[server] stopped");
    }

    /** An SSL context serving the first key of a PKCS12 keystore. */
    public static SSLContext sslContext(File keystoreP12, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystoreP12)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** args: port dataDir storeDir [keystore.p12 password] */
    public static void main(String[] args) throws Exception {
        if (args.length != 3 && args.length != 5) {
            System.err.println("usage: server.MdcServer <port> <dataDir> <storeDir> [keystore.p12 password]");
            System.exit(2);
        }
        SSLContext ssl = args.length == 5 ? sslContext(new File(args[3]), args[4].toCharArray()) : null;
        MdcServer server = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]), ssl);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
