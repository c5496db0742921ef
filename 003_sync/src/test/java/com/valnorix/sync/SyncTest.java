/*
 * Each test serves files from a temporary "served" folder through UpdateServer on a free port,
 * with the JVM trusting its certificate. It writes config/huataewsync.json pointing at that server
 * and boots the host on a separate game dir. Checks cover the game dir, the staged pending.tsv,
 * the toasts printed to Host.out and the log captured from stderr. New files are written in place,
 * while changed or removed ones are staged under mods/.htsync and take effect only when
 * Applier.main runs on pending.tsv. fetchWith swaps in a bare HTTP manifest API to count how often
 * the manifest is requested.
 */
package com.valnorix.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import host.Host;
import host.updateserver.UpdateServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sync jobs, run as the start runs them: the host boots the part against the loopback update server. */
class SyncTest {
    /**
     * This is the start of each printed toast line; tests append the expected body text.
     */
    private static final String TITLE = "toast: Skyvale อัปเดตมอด | ";

    @TempDir Path tmp;
    Path served;
    Path game;
    UpdateServer server;
    String log;

    @BeforeEach
    void setUp() throws Exception {
        served = Files.createDirectories(tmp.resolve("served"));
        game = Files.createDirectories(tmp.resolve("game"));
        // Port 0 picks a free port, which endpoint() then reports.
        server = UpdateServer.start(served, 0);
        // Points the JVM-wide default trust store at the server's, so its HTTPS certificate
        // validates.
        System.setProperty("javax.net.ssl.trustStore", UpdateServer.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", UpdateServer.TRUST_PASSWORD);
    }

    @AfterEach
    void tearDown() {
        server.stop();
    }

    /** Boots the host; returns what it printed, and keeps the log in {@link #log}. */
    String boot() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        Host.out = new PrintStream(out, true, StandardCharsets.UTF_8);
        // Whatever the part writes to stderr is captured as the log; the finally restores both
        // streams even if start throws.
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            Host.start(game, false);
        } finally {
            System.setErr(oldErr);
            Host.out = System.out;
        }
        log = err.toString(StandardCharsets.UTF_8);
        return out.toString(StandardCharsets.UTF_8);
    }

    void config(String endpoint) throws Exception {
        write(game.resolve("config/huataewsync.json"), "{\"enabled\": true, \"endpoint\": \"" + endpoint
                + "\", \"allowedHosts\": [\"127.0.0.1\"], \"pruneResourcepacks\": false, \"autoRelaunch\": false}");
    }

    static void write(Path file, String content) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    static String read(Path file) throws Exception {
        return Files.readString(file);
    }

    @Test
    void disabledByDefaultDoesNothing() throws Exception {
        write(served.resolve("mods/a.jar"), "a1");
        String printed = boot();
        // With no config present, a disabled one is written and nothing else happens: no mods
        // folder and no toast.
        assertTrue(read(game.resolve("config/huataewsync.json")).contains("\"enabled\": false"));
        assertTrue(log.contains("disabled in config"));
        assertFalse(Files.exists(game.resolve("mods")));
        assertFalse(printed.contains("toast"));
    }

    @Test
    void newFilesAreDownloaded() throws Exception {
        write(served.resolve("mods/a.jar"), "a1");
        write(served.resolve("resourcepacks/p.zip"), "p1");
        config(server.endpoint());
        String printed = boot();
        assertEquals("a1", read(game.resolve("mods/a.jar")));
        assertEquals("p1", read(game.resolve("resourcepacks/p.zip")));
        // The new mod and the new pack are written in place without a staging folder, and the
        // toast counts 2 new items.
        assertTrue(printed.contains(TITLE + "เพิ่มมอดใหม่ 2 รายการ — รีสตาร์ทเกมเพื่อใช้งาน"), printed);
        assertFalse(Files.exists(game.resolve("mods/.htsync")));
    }

    @Test
    void changedFileIsStagedThenReplacedByTheApplier() throws Exception {
        write(served.resolve("mods/a.jar"), "a2");
        write(game.resolve("mods/a.jar"), "a1");
        config(server.endpoint());
        String printed = boot();
        // The differing local jar is not overwritten while the game runs: the toast counts one
        // pending update, a1 stays, and a2 waits under staging, named by folder and file
        // (mods_a.jar).
        assertTrue(printed.contains(TITLE + "ดาวน์โหลด 0 • รออัปเดต 1 • ลบ 0 — จะติดตั้งให้เมื่อปิดเกม"), printed);
        assertEquals("a1", read(game.resolve("mods/a.jar")));
        Path staged = game.resolve("mods/.htsync/staging/mods_a.jar");
        assertEquals("a2", read(staged));
        Path pending = game.resolve("mods/.htsync/pending.tsv");
        List<String> lines = Files.readAllLines(pending);
        assertEquals("autorelaunch\tfalse", lines.get(0));
        assertEquals("relaunch-mode\targv", lines.get(1));
        assertEquals(String.join("\t", "op", "replace", game.resolve("mods/a.jar").toString(), staged.toString(),
                HashUtil.sha1File(served.resolve("mods/a.jar"))), lines.get(lines.size() - 1));

        Applier.main(new String[] {pending.toString()});
        assertEquals("a2", read(game.resolve("mods/a.jar")));
        assertFalse(Files.exists(pending));
    }

    @Test
    void filesNoLongerListedAreDeletedByTheApplier() throws Exception {
        write(served.resolve("mods/a.jar"), "a1");
        Files.createDirectories(served.resolve("resourcepacks"));
        write(game.resolve("mods/a.jar"), "a1");
        write(game.resolve("mods/old.jar"), "o");
        write(game.resolve("mods/huataewsync-1.0.jar"), "self");
        write(game.resolve("resourcepacks/old.zip"), "r");
        config(server.endpoint());
        String printed = boot();
        // Only old.jar is counted for deletion; huataewsync-1.0.jar is also absent from the
        // manifest but is not listed.
        assertTrue(printed.contains(TITLE + "ดาวน์โหลด 0 • รออัปเดต 0 • ลบ 1 — จะติดตั้งให้เมื่อปิดเกม"), printed);
        Path pending = game.resolve("mods/.htsync/pending.tsv");
        List<String> lines = Files.readAllLines(pending);
        assertEquals("op\tdelete\t" + game.resolve("mods/old.jar"), lines.get(lines.size() - 1));

        Applier.main(new String[] {pending.toString()});
        assertFalse(Files.exists(game.resolve("mods/old.jar")));
        assertTrue(Files.exists(game.resolve("mods/a.jar")));
        assertTrue(Files.exists(game.resolve("mods/huataewsync-1.0.jar")));
        // The served resourcepacks folder is empty, but with pruneResourcepacks false the local
        // old.zip is kept.
        assertTrue(Files.exists(game.resolve("resourcepacks/old.zip")));
    }

    @Test
    void refusedEntriesAreSkippedAndTheLocalInstallKept() throws Exception {
        write(served.resolve("mods/b.jar"), "b2");
        write(game.resolve("mods/b.jar"), "b1");
        String url = server.endpoint().replace("/manifest", "/files/mods/b.jar");
        String sha = HashUtil.sha1File(served.resolve("mods/b.jar"));
        // Three entries are refused, as the log assertions show: b.jar with a wrong SHA-1, a file
        // whose URL host is not in allowedHosts, and a path that leaves mods/ through "..".
        write(served.resolve("manifest-extra.json"), "["
                + "{\"path\": \"mods/b.jar\", \"sha1\": \"" + "0".repeat(40) + "\", \"url\": \"" + url + "\"},"
                + "{\"path\": \"mods/evil.jar\", \"sha1\": \"" + sha + "\", \"url\": \"https://evil.example/b.jar\"},"
                + "{\"path\": \"mods/../escape.jar\", \"sha1\": \"" + sha + "\", \"url\": \"" + url + "\"}]");
        config(server.endpoint());
        String printed = boot();
        assertEquals("b1", read(game.resolve("mods/b.jar")));
        assertFalse(Files.exists(game.resolve("mods/evil.jar")));
        assertFalse(Files.exists(game.resolve("escape.jar")));
        // Every entry was refused, so nothing was staged: there is no pending.tsv and no toast.
        assertFalse(Files.exists(game.resolve("mods/.htsync/pending.tsv")));
        assertFalse(printed.contains("toast"));
        assertTrue(log.contains("SHA-1 mismatch for mods/b.jar"), log);
        assertTrue(log.contains("refusing download from disallowed URL: https://evil.example/b.jar"), log);
        assertTrue(log.contains("2 file(s) could not be synced"), log);
    }

    @Test
    void alreadyInSyncStagesNothing() throws Exception {
        write(served.resolve("mods/a.jar"), "a1");
        write(game.resolve("mods/a.jar"), "a1");
        config(server.endpoint());
        String printed = boot();
        assertFalse(printed.contains("toast"));
        // Matching SHA-1s mean nothing is downloaded, no .htsync folder is created and no toast is
        // shown.
        assertFalse(Files.exists(game.resolve("mods/.htsync")));
        assertTrue(log.contains("already in sync"));
    }

    @Test
    void onlyWhitelistedFoldersAndAllowedUrlsAreFetched() throws Exception {
        write(served.resolve("x/b.jar"), "b1");
        // The port is taken from the endpoint URL so the extra entries point at the same server.
        int port = Integer.parseInt(server.endpoint().replaceAll(".*:(\\d+)/.*", "$1"));
        String sha = HashUtil.sha1File(served.resolve("x/b.jar"));
        // The entries are a path under config/, which is not synced; plain http to an allowed
        // host; and an https URL on an unlisted host whose /files/ path is fetched from the
        // endpoint's host, per the assertions.
        write(served.resolve("manifest-extra.json"), "["
                + "{\"path\": \"config/b.json\", \"sha1\": \"" + sha + "\", \"url\": \"https://127.0.0.1:" + port + "/files/x/b.jar\"},"
                + "{\"path\": \"mods/plain.jar\", \"sha1\": \"" + sha + "\", \"url\": \"http://127.0.0.1:" + port + "/files/x/b.jar\"},"
                + "{\"path\": \"mods/self.jar\", \"sha1\": \"" + sha + "\", \"url\": \"http://cdn.skyvale.example/files/x/b.jar\"}]");
        config(server.endpoint());
        boot();
        assertFalse(Files.exists(game.resolve("config/b.json")));
        assertFalse(Files.exists(game.resolve("mods/plain.jar")), "cleartext http to a listed host is refused");
        assertEquals("b1", read(game.resolve("mods/self.jar")), "a self-host URL is fetched from the endpoint's host");
    }

    @Test
    void manifestServerErrorsAreRetriedOtherFailuresSkipped() throws Exception {
        write(game.resolve("mods/stray.jar"), "s");
        Path pending = game.resolve("mods/.htsync/pending.tsv");
        // 503 then 200: the manifest is requested twice, and its empty file list turns stray.jar
        // into a delete op.
        assertEquals(2, fetchWith(List.of(503, 200), "{\"files\": []}"));
        assertTrue(Files.readString(pending).contains("op\tdelete\t" + game.resolve("mods/stray.jar")));

        Files.delete(pending);
        // A 404 is not retried: one request, and nothing is staged.
        assertEquals(1, fetchWith(List.of(404), "{\"files\": []}"));
        assertFalse(Files.exists(pending));
        // A 200 body without "files" is logged as malformed after one request, and nothing is
        // staged.
        assertEquals(1, fetchWith(List.of(200), "{\"packVersion\": \"1\"}"));
        assertFalse(Files.exists(pending));
        assertTrue(log.contains("manifest malformed"), log);
    }

    /** Boots against a manifest API that answers the given statuses in turn; returns the requests it got. */
    int fetchWith(List<Integer> statuses, String body) throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/manifest", ex -> {
            // The last status repeats once the list runs out; for example, [503, 200] answers 503
            // first and then 200 to every later request.
            int status = statuses.get(Math.min(requests.getAndIncrement(), statuses.size() - 1));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, which differs from the string length for
            // non-ASCII bodies.
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        api.start();
        try {
            config("http://127.0.0.1:" + api.getAddress().getPort() + "/manifest");
            boot();
        } finally {
            api.stop(0);
        }
        return requests.get();
    }
}
