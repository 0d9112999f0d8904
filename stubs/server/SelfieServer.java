// Stand-in for the selfie library's server (licence check, session tokens, liveness check), which
// can't be had: a small HTTP server on this machine's loopback that a test or an example starts, and
// that the library reaches through the setting HttpClients.SERVER_URL (selfielib.server). It refuses
// every licence, whatever the key. It issues tokens for the Basic credentials it is given, and takes
// liveness checks that carry a token it issued and two JPEG selfies. It has no liveness engine: it
// gives each such check a new capture id and a result of "real" without looking at the faces.
package server;

import br.com.evladex.sdk.android.selfielib.ConfigKey;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.ResponseBody;

public final class SelfieServer {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private HttpServer http;

    /** Starts on a free loopback port; gives the base address to put in the setting. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/mobile/sdk-licenca", exchange -> CaptureServer.handle(exchange, this::license));
        http.createContext("/" + ConfigKey.init.decode(), exchange -> CaptureServer.handle(exchange, this::token));
        http.createContext("/check/", exchange -> CaptureServer.handle(exchange, this::check));
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private JsonObject license(HttpExchange exchange) {
        JsonObject response = new JsonObject();
        response.addProperty("type", "error");
        return response;
    }

    private JsonObject token(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst(ConfigKey.authorization.decode());
        String basic = ConfigKey.basic.decode();
        if (header == null || !header.startsWith(basic) || header.length() == basic.length()) {
            throw new CaptureServer.Refused(401, "no Basic credentials");
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject response = new JsonObject();
        response.addProperty(ConfigKey.token.decode(), token);
        return response;
    }

    private JsonObject check(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst(ConfigKey.authorization.decode());
        String bearer = ConfigKey.bearer.decode();
        if (header == null || !header.startsWith(bearer) || !tokens.contains(header.substring(bearer.length()))) {
            throw new CaptureServer.Refused(401, "token is invalid");
        }
        Map<String, byte[]> parts = multipart(exchange);
        if (!isJpeg(parts.get("selfieA")) || !isJpeg(parts.get("selfieB"))) {
            throw new CaptureServer.Refused(400, "selfieA and selfieB must be JPEG images");
        }
        JsonObject response = new JsonObject();
        response.addProperty("id", UUID.randomUUID().toString());
        response.addProperty("result", "real");
        return response;
    }

    /** The parts of a multipart/form-data body by their names. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        MediaType mediaType = type == null ? null : MediaType.parse(type);
        if (mediaType == null || mediaType.parameter("boundary") == null) return parts;
        try (MultipartReader reader = new MultipartReader(
                ResponseBody.create(exchange.getRequestBody().readAllBytes(), mediaType))) {
            for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                Matcher name = NAME.matcher(String.valueOf(part.headers().get("Content-Disposition")));
                byte[] data = part.body().readByteArray();
                if (name.find()) parts.put(name.group(1), data);
            }
        } catch (IOException malformed) {
            throw new CaptureServer.Refused(400, "malformed multipart body");
        }
        return parts;
    }

    private static boolean isJpeg(byte[] data) {
        return data != null && data.length >= 3
                && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8 && (data[2] & 0xFF) == 0xFF;
    }
}
