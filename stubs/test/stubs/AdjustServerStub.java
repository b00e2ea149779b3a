package stubs;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AdjustTestOptions;
import com.adjust.sdk.network.UtilNetworking;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for Adjust's attribution server, plain: over HTTPS on 127.0.0.1 it answers every
 * request (Adjust's POST /session, GET /attribution) with the same attribution and an adid made
 * from the device id that Adjust sends (gps_adid when present, else android_uuid).
 */
public class AdjustServerStub implements HttpHandler {
    public static final String NETWORK = "Stub Network";

    /** Starts the stand-in and points Adjust at it; call before Adjust starts. */
    public static void start() throws Exception {
        String store = "target/adjust-stub.p12";
        new java.io.File(store).delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store,
                "-storepass", "stubpass").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "stubpass".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "stubpass".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        // One context for both ends: the server's key, and trust in it for Adjust's connections.
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new AdjustServerStub());
        server.start();

        // Adjust is one instance per JVM; teardown also resets the URLs, so it comes first.
        AdjustTestOptions options = new AdjustTestOptions();
        options.teardown = true;
        Adjust.setTestOptions(options);
        String url = "https://127.0.0.1:" + server.getAddress().getPort();
        AdjustFactory.setBaseUrl(url);
        AdjustFactory.setGdprUrl(url);
        AdjustFactory.setSubscriptionUrl(url);
        AdjustFactory.setConnectionOptions(new UtilNetworking.IConnectionOptions() {
            @Override
            public void applyConnectionOptions(HttpsURLConnection connection, String clientSdk) {
                UtilNetworking.createDefaultConnectionOptions().applyConnectionOptions(connection, clientSdk);
                connection.setSSLSocketFactory(ssl.getSocketFactory());
            }
        });
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String form = exchange.getRequestMethod().equals("POST")
                ? new String(exchange.getRequestBody().readAllBytes(), "UTF-8") : exchange.getRequestURI().getRawQuery();
        String deviceId = null;
        for (String pair : String.valueOf(form).split("&")) {
            if (pair.startsWith("gps_adid=") || (pair.startsWith("android_uuid=") && deviceId == null)) {
                deviceId = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8");
            }
        }
        String body = deviceId == null ? "{}" : "{\"adid\":\"" + UUID.nameUUIDFromBytes(deviceId.getBytes()).toString().replace("-", "")
                + "\",\"attribution\":{\"tracker_token\":\"stub01\",\"tracker_name\":\"Stub\",\"network\":\"" + NETWORK
                + "\",\"campaign\":\"Camp\",\"adgroup\":\"Group\",\"creative\":\"Ad\"}}";
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
