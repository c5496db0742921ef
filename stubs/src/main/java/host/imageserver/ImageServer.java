// Stand-in for the image host that shop category images (and elvirix's images) are fetched from, and
// for the music host of norrolia's songs: serves the files of one folder over plain HTTP on a loopback
// port (GET /<name>, with its length); a missing file answers 404. Optionally at a set rate (bytes a
// second), as a slow link would, so a download's progress can be seen.
package host.imageserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

public final class ImageServer {
    private final HttpServer server;

    private ImageServer(HttpServer server) {
        this.server = server;
    }

    /** image server: ImageServer <folder> [port] [bytes a second] (default port 25591, no limit). */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.out.println("usage: ImageServer <folder> [port] [bytes-per-second]");
            System.exit(2);
        }
        start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 25591,
                args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("file server: serving " + args[0]);
    }

    public static ImageServer start(Path folder, int port) throws IOException {
        return start(folder, port, 0);
    }

    public static ImageServer start(Path folder, int port, int bytesPerSecond) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) try (OutputStream out = exchange.getResponseBody()) {
                // a tenth of the rate each 100 ms
                int step = bytesPerSecond > 0 ? Math.max(1, bytesPerSecond / 10) : body.length;
                for (int at = 0; at < body.length; at += step) {
                    out.write(body, at, Math.min(step, body.length - at));
                    out.flush();
                    if (bytesPerSecond > 0) try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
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
