/*
 * Opening the app on an account without user_data_sent should post the user's details to
 * report_url once and then mark them sent, even when the post fails. A JDK HttpServer on loopback
 * records each request's method and body in posts.
 */
package app.ralrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.utils.UserDefaults;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();

    private void open(JSONObject account) throws Exception {
        final Host host = new Host(account);
        // Returns once the app has committed user_data_sent, the only sign that the report attempt
        // has finished.
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new UserDefaults(host.app).isUserDataSent();
            }
        });
        host.close();
    }

    private JSONObject reportingTo(HttpServer server) throws Exception {
        server.createContext("/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The \A delimiter makes next() return the whole body as one token.
                posts.add(exchange.getRequestMethod() + " " + new Scanner(exchange.getRequestBody()).useDelimiter("\\A").next());
                // A length of -1 sends no response body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        return Start.account().put("report_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/report");
    }

    @Test
    public void postsTheUserOnceAndMarksItSent() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        JSONObject account = reportingTo(server);
        open(account);
        // The body is form-encoded, so the @ in the email arrives as %40.
        assertEquals("POST username=demo&u_email=demo%40example.com&u_mobile=0000000000&u_remarks=none", posts.poll());
        // A second open on the same preferences finds user_data_sent set. The half-second wait
        // gives any stray post time to arrive before asserting none did.
        new Host(account).close();
        Thread.sleep(500);
        assertNull(posts.poll());
        server.stop(0);
    }

    @Test
    public void marksItSentWhenNothingListens() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        JSONObject account = reportingTo(server);
        // Stopping the server first makes the post fail; the flag must still be set, or await
        // times out.
        server.stop(0);
        open(account);
        assertNull(posts.poll());
    }
}
