package risk.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import score.ScoreDataResponse;

@RunWith(RobolectricTestRunner.class)
public class ScoreClientTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private int status = 200;
    private String reply = "";
    private final List<String> received = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/model/score", exchange -> {
            received.add(exchange.getRequestMethod());
            received.add(exchange.getRequestHeaders().getFirst("appId"));
            received.add(exchange.getRequestHeaders().getFirst("Content-Type"));
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("silent.score.url", "http://localhost:" + server.getAddress().getPort());
        context.getSharedPreferences("SilentSDK", Context.MODE_PRIVATE).edit().putString("appId", "app-1").commit();
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("silent.score.url");
    }

    private ScoreDataResponse fetch(Map<String, String> fields) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ScoreDataResponse[] result = new ScoreDataResponse[1];
        new ScoreClient(context).fetchScore(fields, response -> {
            result[0] = response;
            done.countDown();
            return Unit.INSTANCE;
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void postsTheFormAndParsesTheScore() throws Exception {
        reply = "{\"code\":\"0\",\"message\":\"ok\",\"data\":{\"score\":\"712\"}}";
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("a b", "x&y");
        fields.put("orderNo", "42");

        assertEquals("712", fetch(fields).getScore());
        assertEquals(Arrays.asList("POST", "app-1", "application/x-www-form-urlencoded", "a+b=x%26y&orderNo=42"), received);
    }

    @Test
    public void aFailedStatusGivesNull() throws Exception {
        status = 503;
        reply = "busy";
        assertNull(fetch(Collections.emptyMap()));
    }
}
