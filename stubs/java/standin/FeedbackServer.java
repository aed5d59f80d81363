// Stand-in for the app's feedback server (the string resource feedback_url): a small HTTP server
// on the loopback address that decrypts each posted feedback with CryptLib and the shared key.
package standin;

import com.peldalix.video.player.videoplayer.utils.CryptLib;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each POSTed feedback (a CryptLib ciphertext of a JSON object) in order and answers 200
 * with an encrypted {"status":"received"}. A body that does not decrypt to a JSON object gets 400
 * and is not kept; any other method gets 405.
 */
public class FeedbackServer {
    private final int port;
    private final String key;
    private final List<String> received = new ArrayList<>();
    private HttpServer server;

    public FeedbackServer(int port, String key) {
        this.port = port;
        this.key = key;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The decrypted feedback bodies received so far, in order.
     */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                reply(exchange, 405, "");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            CryptLib crypt = new CryptLib();
            String feedback;
            try {
                feedback = crypt.decryptCipherTextWithRandomIV(body, key);
            } catch (Exception e) {
                feedback = null;
            }
            String trimmed = feedback == null ? "" : feedback.trim();
            if (!trimmed.startsWith("{") || !trimmed.endsWith("}")) {
                reply(exchange, 400, "");
                return;
            }
            synchronized (received) {
                received.add(feedback);
            }
            reply(exchange, 200, crypt.encryptPlainTextWithRandomIV("{\"status\":\"received\"}", key));
        } catch (Exception e) {
            reply(exchange, 500, "");
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /**
     * Usage: java -cp target/classes standin.FeedbackServer PORT KEY. Runs until killed.
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java -cp target/classes standin.FeedbackServer PORT KEY");
            System.exit(2);
        }
        FeedbackServer server = new FeedbackServer(Integer.parseInt(args[0]), args[1]);
        server.start();
        System.out.println("Feedback server listening on http://" + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + args[0] + "/feedback");
        System.out.flush();
    }
}
