// Stand-in for the betting service's claim endpoint, which is the maker's and can't be had here.
// It listens on 127.0.0.1:8888 over TLS, records each client against its ticket and answers as QRDialogFragment reads.
// Start: java stubs/server/bettingservice/BettingService.java target/proxyapk.jks
package bettingservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BettingService {

    static final String[] FIELDS = {"externalInfo", "nom", "numTel", "cin", "numTicket"};

    // numTicket -> the client's fields, as received
    public final Map<String, Map<String, String>> clients = new ConcurrentHashMap<>();
    private final HttpsServer server;

    private BettingService(String keyStore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8888), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/qrscanne/bettingService/saveNewClient", this::saveNewClient);
    }

    public static BettingService start(String keyStore) throws Exception {
        BettingService service = new BettingService(keyStore);
        service.server.start();
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    private void saveNewClient(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Map<String, String> client = new LinkedHashMap<>();
        String answer = null;
        for (String field : FIELDS) {
            String value = query.get(field);
            if (value == null || value.trim().isEmpty()) {
                answer = "{\"status\":1701,\"data\":{\"status\":\"Champ manquant : " + field + "\",\"statusAR\":\"حقل ناقص : " + field + "\"}}";
                break;
            }
            client.put(field, value.trim());
        }
        if (answer == null) {
            clients.put(client.get("numTicket"), client);
            System.out.println("recorded " + client);
            StringBuilder data = new StringBuilder();
            for (Map.Entry<String, String> entry : client.entrySet()) {
                data.append(data.length() == 0 ? "" : ",").append('"').append(entry.getKey()).append("\":\"")
                        .append(entry.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            answer = "{\"status\":1700,\"data\":{" + data + "}}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "target/proxyapk.jks");
        System.out.println("Betting service stand-in on https://127.0.0.1:8888/qrscanne/bettingService/saveNewClient");
    }
}
