package abc.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilHttpRequestTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filesRoundTripTextAndBytesLongerThanOneBuffer() throws Exception {
        String path = new File(tmp.getRoot(), "a/b/save.txt").getPath();
        new File(path).getParentFile().mkdirs();
        String text = "存档 " + "x".repeat(300);
        FileUtil.WriteText(path, text);
        assertEquals(text, FileUtil.ReadText(path));
        byte[] bytes = new byte[257];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        FileUtil.WriteBytes(path, bytes);
        assertArrayEquals(bytes, FileUtil.ReadBytes(path));
    }

    @Test
    public void postSendsTheFieldsAsAFormGetInItsQueryAndKeepsTheReply() throws Exception {
        BlockingQueue<String> bodies = new ArrayBlockingQueue<>(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/point", exchange -> {
            bodies.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] reply = "ok".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            HttpRequest request = HttpRequest.Post("http://127.0.0.1:" + server.getAddress().getPort() + "/point");
            request.AddField("reason", "load step 1");
            request.Send();
            assertEquals("POST /point reason=load+step+1", bodies.poll(5, TimeUnit.SECONDS));
            for (int i = 0; i < 200 && request.get_bytes() == null; i++) Thread.sleep(10);
            assertEquals("ok", new String(request.get_bytes()));
            // a GET sends its fields in the query string
            HttpRequest get = HttpRequest.Get("http://127.0.0.1:" + server.getAddress().getPort() + "/point?page=2");
            get.AddField("reason", "load step 1");
            get.Send();
            assertEquals("GET /point?page=2&reason=load+step+1 ", bodies.poll(5, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }
}
