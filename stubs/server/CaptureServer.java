// Stand-in for the capture core's own server (authorisation, tokens, capture configuration), which
// can't be had: a small HTTP server on this machine's loopback that a test or an example starts, and
// that the core reaches through the setting RemoteApi.SERVER_URL. It authorises the host keys it is
// given for their bundle identifiers, issues tokens, hands out its RSA public key, and opens the
// sealed captures (AES-GCM payload, RSA-OAEP key) that the core sends with a token it issued.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CaptureServer {
    private final Map<String, String> bundleByHostKey;
    private final Set<String> authorizations = ConcurrentHashMap.newKeySet();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final KeyPair keyPair;
    private HttpServer http;

    /** @param bundleByHostKey the host keys it authorises, each for its bundle identifier */
    public CaptureServer(Map<String, String> bundleByHostKey) throws GeneralSecurityException {
        this.bundleByHostKey = bundleByHostKey;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        this.keyPair = generator.generateKeyPair();
    }

    /** Starts on a free loopback port; gives the address to put in the setting. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/authorization", exchange -> handle(exchange, this::authorize));
        http.createContext("/token", exchange -> handle(exchange, this::token));
        http.createContext("/configuration", exchange -> handle(exchange, this::configuration));
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private JsonObject authorize(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String hostKey = request.has("hostKey") ? request.get("hostKey").getAsString() : "";
        String bundle = bundleByHostKey.get(hostKey);
        if (bundle == null || !request.has("bundleIdentifier")
                || !bundle.equals(request.get("bundleIdentifier").getAsString())) {
            throw new Refused(401, "host key not authorised for this bundle identifier");
        }
        String authorization = UUID.randomUUID().toString();
        authorizations.add(authorization);
        JsonObject response = new JsonObject();
        response.addProperty("authorization", authorization);
        return response;
    }

    private JsonObject token(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorizations.contains(authorization)) {
            throw new Refused(401, "unknown authorisation");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject response = new JsonObject();
        response.addProperty("token", token);
        return response;
    }

    private JsonObject configuration(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ") || !tokens.contains(header.substring(7))) {
            throw new Refused(401, "unknown token");
        }
        JsonObject response = new JsonObject();
        response.addProperty("publicKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
        return response;
    }

    /** Opens a capture that the core sealed: gives its payload, if it carries a token this server issued. */
    public JsonObject open(String encrypted) throws GeneralSecurityException {
        Base64.Decoder base64 = Base64.getDecoder();
        JsonObject envelope = JsonParser.parseString(
                new String(base64.decode(encrypted), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!tokens.contains(envelope.get("token").getAsString())) {
            throw new GeneralSecurityException("the capture carries a token that this server did not issue");
        }
        Cipher unwrap = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        unwrap.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        byte[] key = unwrap.doFinal(base64.decode(envelope.get("key").getAsString()));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(128, base64.decode(envelope.get("iv").getAsString())));
        byte[] payload = cipher.doFinal(base64.decode(envelope.get("data").getAsString()));
        return JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    interface Handler {
        JsonObject respond(HttpExchange exchange) throws IOException;
    }

    static void handle(HttpExchange exchange, Handler handler) throws IOException {
        int status;
        JsonObject body;
        try {
            body = handler.respond(exchange);
            status = 200;
        } catch (Refused refused) {
            status = refused.status;
            body = new JsonObject();
            body.addProperty("error", refused.getMessage());
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static final class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
