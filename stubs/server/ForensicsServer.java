// Stand-in for the liveness SDK's analysis server (the forensics API), which can't be had: a small
// HTTP server on this machine's loopback that a test or an example starts, and that the SDK reaches
// through the connection that the host sets (OzConnection's base address). It authorises the one
// user it is given, keeps folders with their uploaded media, and records the analyses asked of them.
// It has no analysis engine: each analysis finishes FAILED with a message that says so. The SDK's
// token header is named in its stripped string table, so its calls carry no token and none is asked.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ForensicsServer {
    private static final Pattern FOLDER = Pattern.compile("/api/folders/([^/]+)/?(media|analyses)?/?");

    /** A folder: its media (as the API shows them), the uploaded bytes by media id, and its analyses. */
    public static final class Folder {
        public final JsonArray media = new JsonArray();
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        public final JsonArray analyses = new JsonArray();
    }

    private final String email;
    private final String password;
    private final Map<String, Folder> folders = new ConcurrentHashMap<>();
    private HttpServer http;

    public ForensicsServer(String email, String password) {
        this.email = email;
        this.password = password;
    }

    /** Starts on a free loopback port; gives the base address for the SDK's connection. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/authorize/auth", this::authorize);
        http.createContext("/api/folders", this::folders);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public Folder folder(String id) {
        return folders.get(id);
    }

    private void authorize(HttpExchange exchange) throws IOException {
        JsonObject credentials = JsonParser.parseString(read(exchange)).getAsJsonObject().getAsJsonObject("credentials");
        if (!email.equals(credentials.get("email").getAsString()) || !password.equals(credentials.get("password").getAsString())) {
            send(exchange, 401, error("Wrong email or password"));
            return;
        }
        JsonObject session = new JsonObject();
        session.addProperty("session_id", 1);
        session.addProperty("user_id", email);
        session.addProperty("access_token", UUID.randomUUID().toString());
        session.addProperty("expire_token", UUID.randomUUID().toString());
        session.addProperty("expire_date", System.currentTimeMillis() / 1000 + 3600);
        send(exchange, 200, session);
    }

    private void folders(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post && path.matches("/api/folders/?")) {
            String id = UUID.randomUUID().toString();
            folders.put(id, new Folder());
            JsonObject answer = new JsonObject();
            answer.addProperty("folder_id", id);
            send(exchange, 200, answer);
            return;
        }
        Matcher matcher = FOLDER.matcher(path);
        Folder folder = matcher.matches() ? folders.get(matcher.group(1)) : null;
        if (folder == null) {
            send(exchange, 404, error("No such folder"));
            return;
        }
        String part = matcher.group(2);
        if (part == null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("folder_id", matcher.group(1));
            answer.add("media", folder.media);
            send(exchange, 200, answer);
        } else if (part.equals("media") && post) {
            send(exchange, 200, upload(folder, exchange));
        } else if (part.equals("analyses") && post) {
            send(exchange, 200, analyse(folder, matcher.group(1), JsonParser.parseString(read(exchange)).getAsJsonObject()));
        } else {
            send(exchange, 200, folder.analyses);
        }
    }

    private JsonArray upload(Folder folder, HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, Part> parts = multipart(exchange.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9));
        Part file = parts.get("media");
        JsonObject payload = JsonParser.parseString(new String(parts.get("payload").data, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject media = new JsonObject();
        String id = UUID.randomUUID().toString();
        media.addProperty("media_id", id);
        media.addProperty("media_type", file.fileName.endsWith(".mp4") ? "VIDEO_FOLDER" : "IMAGE_FOLDER");
        media.addProperty("original_name", file.fileName);
        media.add("tags", payload.get("tags"));
        folder.media.add(media);
        folder.files.put(id, file.data);
        JsonArray answer = new JsonArray();
        answer.add(media);
        return answer;
    }

    private JsonArray analyse(Folder folder, String folderId, JsonObject request) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("analyses")) {
            JsonObject asked = element.getAsJsonObject();
            JsonObject analysis = new JsonObject();
            analysis.addProperty("analyse_id", UUID.randomUUID().toString());
            analysis.addProperty("folder_id", folderId);
            analysis.addProperty("type", asked.get("type").getAsString());
            analysis.addProperty("state", "FINISHED");
            analysis.addProperty("resolution", "FAILED");
            analysis.addProperty("error_message", "The stand-in server has no analysis engine");
            analysis.add("meta_data", asked.get("meta_data"));
            JsonArray sources = new JsonArray();
            for (JsonElement mediaId : asked.getAsJsonArray("source_media")) {
                for (JsonElement media : folder.media) {
                    if (media.getAsJsonObject().get("media_id").equals(mediaId)) sources.add(media);
                }
            }
            analysis.add("source_media", sources);
            folder.analyses.add(analysis);
            answer.add(analysis);
        }
        return answer;
    }

    private static final class Part {
        String fileName;
        byte[] data;
    }

    /** The parts of a multipart/form-data body by their names. */
    private static Map<String, Part> multipart(byte[] body, String boundary) {
        Map<String, Part> parts = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i + delimiter.length <= body.length; i++) {
            if (Arrays.equals(body, i, i + delimiter.length, delimiter, 0, delimiter.length)) starts.add(i);
        }
        for (int n = 0; n + 1 < starts.size(); n++) {
            int from = starts.get(n) + delimiter.length + 2;
            int to = starts.get(n + 1) - 2;
            String text = new String(body, from, to - from, StandardCharsets.ISO_8859_1);
            int headersEnd = text.indexOf("\r\n\r\n");
            String headers = text.substring(0, headersEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            Part part = new Part();
            part.fileName = fileName.find() ? fileName.group(1) : null;
            part.data = Arrays.copyOfRange(body, from + headersEnd + 4, to);
            parts.put(name.group(1), part);
        }
        return parts;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error_message", message);
        return error;
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
