/*
 * Stand-in for the app's event collector, a server that can't be had here (see README). It accepts
 * the app's gzipped JSON POSTs, prints each batch it receives, and answers 200 with
 * nextRequestWaitMillis from its command line.
 *
 * Run: java stubs/Collector.java PORT WAIT_MILLIS
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class Collector {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        long waitMillis = Long.parseLong(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            InputStream body = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(body);
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + new String(body.readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = ("{\"nextRequestWaitMillis\":" + waitMillis + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.out.println("collector listening on port " + port);
    }
}
