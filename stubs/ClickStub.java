// Stand-in for the two outside services that MainActivity asks on first launch, which can't be
// reached here: the public-IP service (GET / answers the caller's address as plain text) and the
// click service (GET /ip/{ip} answers {"clid": ..., "query": ...} for the click that
// stubs/clicks.tsv records for that address: address, click id, query string, tab-separated).
// JDK only. Start it from the project's root: java stubs/ClickStub.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ClickStub {

    private static final Path CLICKS = Path.of("stubs", "clicks.tsv");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ClickStub::answer);
        server.start();
        System.out.println("ClickStub listening on 127.0.0.1:" + args[0]);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/")) {
            send(exchange, 200, "text/plain", exchange.getRemoteAddress().getAddress().getHostAddress());
        } else if (path.startsWith("/ip/")) {
            String address = path.substring("/ip/".length());
            String[] click = {"", "", ""};
            for (String line : Files.readAllLines(CLICKS)) {
                String[] fields = line.split("\t", -1);
                if (fields.length == 3 && fields[0].equals(address)) {
                    click = fields;
                }
            }
            send(exchange, 200, "application/json",
                    "{\"clid\": " + json(click[1]) + ", \"query\": " + json(click[2]) + "}");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private static String json(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
