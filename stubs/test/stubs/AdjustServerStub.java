package stubs;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AdjustTestOptions;
import com.adjust.sdk.network.UtilNetworking;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for Adjust's attribution server; it is not rebuilt, so it is plain: every request
 * (Adjust's POST /session, GET /attribution) gets the same attribution, with an adid derived from
 * the device id that Adjust sends (gps_adid when present, else android_uuid).
 */
public class AdjustServerStub {
    public static final String NETWORK = "Stub Network";

    /** Starts the stand-in over HTTPS on 127.0.0.1 and points Adjust at it; call before Adjust starts. */
    public static void start() throws Exception {
        char[] pass = "stubpass".toCharArray();
        File store = new File("target/adjust-stub.p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stub", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "stubpass", "-validity", "2")
                .inheritIO().start();
        keytool.waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext serverSsl = SSLContext.getInstance("TLS");
        serverSsl.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        final SSLContext clientSsl = SSLContext.getInstance("TLS");
        clientSsl.init(null, tmf.getTrustManagers(), null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverSsl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();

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
                connection.setSSLSocketFactory(clientSsl.getSocketFactory());
            }
        });
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String form = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), "UTF-8")
                : exchange.getRequestURI().getRawQuery();
        String deviceId = null;
        for (String pair : (form == null ? "" : form).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && (kv[0].equals("gps_adid") || (kv[0].equals("android_uuid") && deviceId == null))) {
                deviceId = URLDecoder.decode(kv[1], "UTF-8");
            }
        }
        System.out.println("adjust stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + " device " + deviceId);
        String body = deviceId == null ? "{}" : "{\"adid\":\"" + adidFor(deviceId) + "\",\"attribution\":{"
                + "\"tracker_token\":\"stub01\",\"tracker_name\":\"Stub Tracker\",\"network\":\"" + NETWORK + "\","
                + "\"campaign\":\"Stub Campaign\",\"adgroup\":\"Stub Adgroup\",\"creative\":\"Stub Creative\"}}";
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The adid that the stand-in gives a device id: the MD5 of it in hex. */
    public static String adidFor(String deviceId) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(deviceId.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
