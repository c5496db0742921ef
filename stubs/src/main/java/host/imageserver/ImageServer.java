// Stand-in for the image host that shop category images are fetched from: serves the files of one
// folder over plain HTTP on a loopback port (GET /<name>); a missing file answers 404.
package host.imageserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ImageServer {
    private final HttpServer server;

    private ImageServer(HttpServer server) {
        this.server = server;
    }

    /** image server: ImageServer <folder> [port] (default port 25591). */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.out.println("usage: ImageServer <folder> [port]");
            System.exit(2);
        }
        start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 25591);
        System.out.println("image server: serving " + args[0]);
    }

    public static ImageServer start(Path folder, int port) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        });
        server.start();
        return new ImageServer(server);
    }

    /** The port it listens on (port 0 at the start picks a free one). */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
