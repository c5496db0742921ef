// Stand-in for the sync part's update server (manifest API and file host): serves one folder over HTTPS
// on a loopback port. GET /manifest answers the manifest computed from the files that are there now
// ({prune, files[{path, sha1, size, url}]}); GET /files/<path> answers a file. An optional
// manifest-extra.json in the folder (an array of file entries) replaces the computed entry of the same
// path or adds one. The key is self-signed (made once with the JDK's keytool); a client trusts it through
// the trust store this server writes (-Djavax.net.ssl.trustStore=... -Djavax.net.ssl.trustStorePassword=changeit).
package host.updateserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UpdateServer {
    public static final String TRUST_PASSWORD = "changeit";
    private static final String EXTRA = "manifest-extra.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final Path folder;
    private final HttpsServer server;

    private UpdateServer(Path folder, HttpsServer server) {
        this.folder = folder;
        this.server = server;
    }

    /** update server: UpdateServer <folder> [port] (default port 25590). */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("usage: UpdateServer <folder> [port]");
            System.exit(2);
        }
        UpdateServer s = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 25590);
        System.out.println("update server: serving " + s.folder);
        System.out.println("manifest: " + s.endpoint());
        System.out.println("trust store: " + trustStore() + " (password " + TRUST_PASSWORD + ")");
    }

    /** Starts serving {@code folder} on 127.0.0.1:{@code port} (0 = any free port). */
    public static UpdateServer start(Path folder, int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ensureKeys())) {
            keys.load(in, TRUST_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, TRUST_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        UpdateServer s = new UpdateServer(folder.toAbsolutePath().normalize(), https);
        https.createContext("/", s::handle);
        https.start();
        return s;
    }

    public String endpoint() {
        return base() + "/manifest";
    }

    public void stop() {
        server.stop(0);
    }

    /** The trust store that holds this server's certificate. */
    public static Path trustStore() {
        return tlsDir().resolve("trust.p12");
    }

    private String base() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status;
        try {
            if (!ex.getRequestMethod().equals("GET")) {
                status = send(ex, 405, new byte[0]);
            } else if (path.equals("/manifest")) {
                status = send(ex, 200, GSON.toJson(manifest()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                Path file = folder.resolve(path.substring("/files/".length())).normalize();
                status = file.startsWith(folder) && Files.isRegularFile(file)
                        ? send(ex, 200, Files.readAllBytes(file))
                        : send(ex, 404, new byte[0]);
            } else {
                status = send(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            status = send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("update server: GET " + path + " -> " + status);
    }

    private static int send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return status;
    }

    /** The manifest of what is in the folder now; its top folders are the ones the client may prune. */
    private JsonObject manifest() throws Exception {
        Map<String, JsonObject> files = new LinkedHashMap<>();
        JsonArray prune = new JsonArray();
        List<Path> all;
        try (Stream<Path> s = Files.walk(folder)) {
            all = s.filter(Files::isRegularFile).sorted().toList();
        }
        try (Stream<Path> s = Files.list(folder)) {
            s.filter(Files::isDirectory).sorted().forEach(d -> prune.add(d.getFileName().toString()));
        }
        for (Path p : all) {
            String rel = folder.relativize(p).toString().replace('\\', '/');
            if (rel.equals(EXTRA)) continue;
            JsonObject e = new JsonObject();
            e.addProperty("path", rel);
            e.addProperty("sha1", sha1(p));
            e.addProperty("size", Files.size(p));
            e.addProperty("url", new URI("https", null, "127.0.0.1", server.getAddress().getPort(),
                    "/files/" + rel, null, null).toASCIIString());
            files.put(rel, e);
        }
        Path extra = folder.resolve(EXTRA);
        if (Files.isRegularFile(extra)) {
            for (JsonElement e : JsonParser.parseString(Files.readString(extra)).getAsJsonArray()) {
                files.put(e.getAsJsonObject().get("path").getAsString(), e.getAsJsonObject());
            }
        }
        JsonObject m = new JsonObject();
        m.add("prune", prune);
        JsonArray list = new JsonArray();
        files.values().forEach(list::add);
        m.add("files", list);
        return m;
    }

    private static String sha1(Path p) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        return HexFormat.of().formatHex(md.digest(Files.readAllBytes(p)));
    }

    private static Path tlsDir() {
        return Path.of(System.getProperty("java.io.tmpdir"), "updateserver-tls");
    }

    /** Makes the self-signed key for 127.0.0.1 once, and the trust store that holds its certificate. */
    private static synchronized Path ensureKeys() throws Exception {
        Path dir = Files.createDirectories(tlsDir());
        Path keyStore = dir.resolve("server.p12");
        if (!Files.exists(keyStore) || !Files.exists(trustStore())) {
            Path tmp = dir.resolve("server.p12." + ProcessHandle.current().pid());
            Files.deleteIfExists(tmp);
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "updateserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", tmp.toString(), "-storepass", TRUST_PASSWORD)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed to make " + tmp);

            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(tmp)) {
                keys.load(in, TRUST_PASSWORD.toCharArray());
            }
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("updateserver", keys.getCertificate("updateserver"));
            Path trustTmp = dir.resolve("trust.p12." + ProcessHandle.current().pid());
            try (OutputStream out = Files.newOutputStream(trustTmp)) {
                trust.store(out, TRUST_PASSWORD.toCharArray());
            }
            Files.move(tmp, keyStore, StandardCopyOption.REPLACE_EXISTING);
            Files.move(trustTmp, trustStore(), StandardCopyOption.REPLACE_EXISTING);
        }
        return keyStore;
    }
}
