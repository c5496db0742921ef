package com.valnorix.sync;

import com.google.gson.Gson;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class SyncEngine {
    private SyncEngine() {}

    private static final Gson GSON = new Gson();
    private static final String HTSYNC_DIR = ".htsync";
    private static final int FETCH_ATTEMPTS = 3;
    private static final int DOWNLOAD_ATTEMPTS = 2;

    /** API manifest payload (subset we care about). */
    static final class Manifest {
        String packVersion;
        List<String> prune;
        List<Entry> files;
    }

    /** One file entry from the manifest. */
    static final class Entry {
        String path;   // instance-relative, "/" or "\" separators
        String sha1;   // hex digest
        long size;
        String url;
        /** Optional environment tag from the manifest; not used by the sync. */
        String env;
    }

    /** Run the full update flow. Never throws — all failures are logged and skipped. */
    public static void run() {
        try {
            SyncConfig cfg = SyncConfig.load();
            if (!cfg.enabled) {
                ValnorixSync.LOGGER.info("[ValnorixSync] disabled in config — skipping.");
                return;
            }

            Path gameDir = FabricLoader.getInstance().getGameDir();   // <instance>/.minecraft
            Path modsDir = gameDir.resolve("mods");
            Path htsync  = modsDir.resolve(HTSYNC_DIR);

            // 1. Fetch desired file list.
            Manifest mf = fetchManifest(cfg);
            if (mf == null) return;                 // API down / bad payload — keep local install.
            if (mf.files == null) mf.files = new ArrayList<>();

            // Index desired files by their instance-relative path (lowercased for case-insensitive FS).
            Map<String, Entry> desired = new LinkedHashMap<>();
            for (Entry e : mf.files) {
                if (e == null || e.path == null || e.sha1 == null || e.url == null) continue;
                String rel = e.path.replace('\\', '/');
                // Split with limit 2 keeps only the first segment, so "mods/a.jar" gives "mods"
                // and a bare "mods" gives "mods" too.
                String top = rel.split("/", 2)[0];
                if (!top.equals("mods") && !top.equals("resourcepacks")) continue; // whitelist guard
                // Reject paths that climb out of the whitelisted folder.
                if (("/" + rel + "/").contains("/../")) continue;
                // Entries that differ only in case collapse to one key; the later entry wins but
                // keeps the first one's position.
                desired.put(rel.toLowerCase(Locale.ROOT), e);
            }

            // What this run will change (replaces + deletes).
            List<String> pendingLines = new ArrayList<>();
            int liveAdds = 0;      // brand-new files written straight to live
            int staged   = 0;      // existing files replaced via the .htsync applier (restart needed)
            int deletes  = 0;      // obsolete files queued for deletion
            int failed   = 0;

            // 2. Ensure every desired file exists at the current version.
            for (Entry e : desired.values()) {
                // Rebuilt from e.path rather than the map key so the file is written with the
                // manifest's own casing.
                String rel = e.path.replace('\\', '/');
                Path target = gameDir.resolve(rel);
                try {
                    if (Files.exists(target)) {
                        // Running jars can't be overwritten in place — stage replacement for next launch.
                        String local = HashUtil.sha1File(target);
                        if (local.equalsIgnoreCase(e.sha1)) continue;   // up to date
                        // Flattening the path into one name keeps same-named files from mods and
                        // resourcepacks apart, e.g. "mods/a.jar" becomes "mods_a.jar".
                        Path stagedFile = htsync.resolve("staging").resolve(safeName(rel));
                        if (download(cfg, e, stagedFile)) {
                            pendingLines.add(String.join("\t", "op", "replace",
                                    target.toAbsolutePath().toString(),
                                    stagedFile.toAbsolutePath().toString(), e.sha1));
                            staged++;
                        } else {
                            failed++;
                        }
                    } else {
                        // Missing file = a new mod/resourcepack: fetch it straight into the
                        // real directory; it is picked up on the next start.
                        if (download(cfg, e, target)) liveAdds++;
                        else failed++;
                    }
                } catch (Exception ex) {
                    ValnorixSync.LOGGER.warn("[ValnorixSync] failed on {}: {}", rel, ex.toString());
                    failed++;
                }
            }

            // 3. Prune obsolete files (mods always; resourcepacks only if config and server allow it).
            List<String> pruneDirs = new ArrayList<>();
            pruneDirs.add("mods");
            boolean rpPruneAllowed = cfg.pruneResourcepacks
                    && (mf.prune == null || mf.prune.contains("resourcepacks"));
            if (rpPruneAllowed) pruneDirs.add("resourcepacks");

            for (String dirName : pruneDirs) {
                Path dir = gameDir.resolve(dirName);
                if (!Files.isDirectory(dir)) continue;
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
                    for (Path p : ds) {
                        // Only regular files directly in the folder are considered, so
                        // subdirectories such as mods/.htsync and anything inside them are never
                        // pruned.
                        if (!Files.isRegularFile(p)) continue;
                        String name = p.getFileName().toString();
                        String rel = dirName + "/" + name;
                        // The key is rebuilt from the directory and file name only, so desired
                        // entries in subfolders never match here.
                        if (desired.containsKey(rel.toLowerCase(Locale.ROOT))) continue;
                        // Keeps this mod's own jar and leftover .part downloads out of the delete
                        // list.
                        if (isProtected(name)) continue;
                        pendingLines.add(String.join("\t", "op", "delete",
                                p.toAbsolutePath().toString()));
                        deletes++;
                    }
                }
            }

            // 4. Commit. Replaces/deletes need a restart → stage + auto-relaunch handover.
            if (!pendingLines.isEmpty()) {
                scheduleApplier(cfg, gameDir, htsync, pendingLines);
                Notify.toast("Skyvale อัปเดตมอด",
                        String.format("ดาวน์โหลด %d • รออัปเดต %d • ลบ %d — จะติดตั้งให้เมื่อปิดเกม",
                                liveAdds, staged, deletes));
            } else if (liveAdds > 0) {
                // Only new mods — already in place; they load after a restart.
                Notify.toast("Skyvale อัปเดตมอด",
                        String.format("เพิ่มมอดใหม่ %d รายการ — รีสตาร์ทเกมเพื่อใช้งาน", liveAdds));
            } else if (failed == 0) {
                // Logged only when nothing was added, staged, deleted or failed.
                ValnorixSync.LOGGER.info("[ValnorixSync] already in sync with the server pack.");
                // Silent when nothing changed — no toast, no spam on every game start.
            }
            // Failures are reported whichever branch ran above.
            if (failed > 0) {
                ValnorixSync.LOGGER.warn("[ValnorixSync] {} file(s) could not be synced (see above).", failed);
            }
        } catch (Throwable t) {
            ValnorixSync.LOGGER.error("[ValnorixSync] sync aborted with an unexpected error", t);
            // Never blocks launch — swallow and let the game start with whatever is on disk.
        }
    }

    // ── manifest fetch (with retry) ──────────────────────────────────────────

    private static Manifest fetchManifest(SyncConfig cfg) {
        HttpClient http = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(8))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
        for (int attempt = 1; attempt <= FETCH_ATTEMPTS; attempt++) {
            try {
                // A malformed endpoint makes URI.create throw on every attempt, so it is still
                // tried three times with backoff before the sync is skipped.
                HttpRequest req = HttpRequest.newBuilder(URI.create(cfg.endpoint))
                        .timeout(Duration.ofSeconds(15))
                        .header("User-Agent", "ValnorixSync/" + versionString())
                        .GET().build();
                HttpResponse<String> resp = http.send(req,
                        HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                int sc = resp.statusCode();
                if (sc == 200) {
                    Manifest mf = GSON.fromJson(resp.body(), Manifest.class);
                    // A body that parses to null, such as an empty one, or a payload without a
                    // files array, is treated as malformed and not retried.
                    if (mf == null || mf.files == null) {
                        ValnorixSync.LOGGER.warn("[ValnorixSync] manifest malformed — skipping sync.");
                        return null;
                    }
                    return mf;
                }
                if (sc >= 500 && attempt < FETCH_ATTEMPTS) {
                    // Only 5xx responses and exceptions are retried; any other non-200 status,
                    // including 4xx and 3xx left after redirects, gives up at once. With 3
                    // attempts the waits are 2 s then 4 s.
                    ValnorixSync.LOGGER.warn("[ValnorixSync] manifest fetch HTTP {} (attempt {}/{}) — retrying…",
                            sc, attempt, FETCH_ATTEMPTS);
                    backoff(attempt);
                    continue;
                }
                ValnorixSync.LOGGER.warn("[ValnorixSync] manifest fetch returned {} — skipping sync.", sc);
                return null;
            } catch (Exception e) {
                if (attempt < FETCH_ATTEMPTS) {
                    ValnorixSync.LOGGER.warn("[ValnorixSync] manifest fetch failed ({}) — retry {}/{}…",
                            e.toString(), attempt, FETCH_ATTEMPTS);
                    backoff(attempt);
                } else {
                    ValnorixSync.LOGGER.warn("[ValnorixSync] could not reach manifest API after {} attempts ({}) — skipping sync.",
                            FETCH_ATTEMPTS, e.toString());
                    return null;
                }
            }
        }
        // Reached only if FETCH_ATTEMPTS were below 1; every last attempt returns inside the loop.
        return null;
    }

    private static void backoff(int attempt) {
        // Restores the interrupt flag, but the caller still goes on to the next attempt.
        try { Thread.sleep(2000L * attempt); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
    }

    // ── download + SHA-1 gate ────────────────────────────────────────────────

    /** Download e.url into dest (via dest+".part"), verify SHA-1, then move into place. */
    private static boolean download(SyncConfig cfg, Entry e, Path dest) {
        // Rebasing runs before the host check, so a self-host URL is checked against the
        // configured endpoint's host, not the host written in the manifest.
        String url = resolveSelfHost(cfg, e.url);   // rebase self-host URLs onto the configured endpoint
        if (!hostAllowed(cfg, url)) {
            ValnorixSync.LOGGER.warn("[ValnorixSync] refusing download from disallowed URL: {}", url);
            return false;
        }
        // The .part file sits next to dest so the final move stays within one directory.
        Path part = dest.resolveSibling(dest.getFileName().toString() + ".part");
        HttpClient http = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
        for (int attempt = 1; attempt <= DOWNLOAD_ATTEMPTS; attempt++) {
            try {
                Files.createDirectories(dest.getParent());
                HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                        .timeout(Duration.ofMinutes(5))
                        .header("User-Agent", "ValnorixSync/" + versionString())
                        .GET().build();
                // ofFile creates or truncates the .part file on each attempt.
                HttpResponse<Path> resp = http.send(req, HttpResponse.BodyHandlers.ofFile(part));
                if (resp.statusCode() != 200) {
                    ValnorixSync.LOGGER.warn("[ValnorixSync] download {} -> HTTP {} (attempt {}/{})",
                            e.path, resp.statusCode(), attempt, DOWNLOAD_ATTEMPTS);
                    Files.deleteIfExists(part);
                    if (attempt < DOWNLOAD_ATTEMPTS) { backoff(attempt); continue; }
                    return false;
                }
                String got = HashUtil.sha1File(part);
                if (!got.equalsIgnoreCase(e.sha1)) {
                    ValnorixSync.LOGGER.warn("[ValnorixSync] SHA-1 mismatch for {} (expected {}, got {}, attempt {}/{}) — discarded.",
                            e.path, e.sha1, got, attempt, DOWNLOAD_ATTEMPTS);
                    Files.deleteIfExists(part);
                    if (attempt < DOWNLOAD_ATTEMPTS) { backoff(attempt); continue; }
                    return false;
                }
                // For staged files this overwrites any copy left in staging by an earlier run.
                Files.move(part, dest, StandardCopyOption.REPLACE_EXISTING);
                return true;
            } catch (Exception ex) {
                ValnorixSync.LOGGER.warn("[ValnorixSync] download failed for {} (attempt {}/{}): {}",
                        e.path, attempt, DOWNLOAD_ATTEMPTS, ex.toString());
                try { Files.deleteIfExists(part); } catch (Exception ignore) {}
                if (attempt < DOWNLOAD_ATTEMPTS) { backoff(attempt); continue; }
                return false;
            }
        }
        return false;
    }

    private static boolean hostAllowed(SyncConfig cfg, String url) {
        try {
            URI u = URI.create(url);
            // A URL with no scheme, or one that fails to parse, is refused.
            String scheme = u.getScheme() == null ? "" : u.getScheme().toLowerCase(Locale.ROOT);
            String host = u.getHost() == null ? "" : u.getHost().toLowerCase(Locale.ROOT);
            if (!scheme.equals("http") && !scheme.equals("https")) return false;
            // Only the host is compared, exactly and case-insensitively; port and subdomains are
            // not matched.
            boolean listed = cfg.allowedHosts.stream().anyMatch(h -> h.equalsIgnoreCase(host));
            if (!listed) return false;
            // Cleartext HTTP is only accepted for the self-host domain and the fixed IP
            // literal; every other listed host must use HTTPS.
            if (scheme.equals("http")
                    && !host.endsWith("skyvale.example")
                    && !host.equals("203.0.113.10")) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /** URLs on the self-host domain are rebased onto the scheme, host and port of the configured
     *  API endpoint, keeping their path and query. Any other URL is returned unchanged. */
    private static String resolveSelfHost(SyncConfig cfg, String url) {
        try {
            URI u = URI.create(url);
            String host = u.getHost() == null ? "" : u.getHost().toLowerCase(Locale.ROOT);
            if (!host.endsWith("skyvale.example")) return url;
            URI ep = URI.create(cfg.endpoint);
            // getPort is -1 when the endpoint has no explicit port, so the scheme's default port
            // applies.
            String port = ep.getPort() > 0 ? (":" + ep.getPort()) : "";
            // The manifest URL's scheme, host, port and fragment are dropped; raw path and query
            // keep their percent-encoding.
            return ep.getScheme() + "://" + ep.getHost() + port
                    + u.getRawPath() + (u.getRawQuery() != null ? "?" + u.getRawQuery() : "");
        } catch (Exception e) {
            return url;
        }
    }

    // ── prune safety ─────────────────────────────────────────────────────────

    /** Files we must never delete no matter what the manifest says. */
    private static boolean isProtected(String fileName) {
        String n = fileName.toLowerCase(Locale.ROOT);
        // Prefix match, so any file whose name starts with this string is kept.
        return n.startsWith("huataewsync") || n.endsWith(".part");
    }

    private static String safeName(String rel) {
        // Replaces path separators and characters not allowed in Windows file names with "_".
        return rel.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    // ── stage → shutdown-hook applier + auto-relaunch ────────────────────────

    /** Writes everything the applier needs (relaunch info + pending ops), then arms a JVM
     *  shutdown hook that starts the applier in a separate process when the game exits. */
    private static void scheduleApplier(SyncConfig cfg, Path gameDir, Path htsync, List<String> pendingLines) {
        // Locate our own jar so the applier can run com.valnorix.sync.Applier from it.
        Path ownJar = resolveOwnJar();
        if (ownJar == null) {
            ValnorixSync.LOGGER.warn("[ValnorixSync] cannot locate own jar — staged updates will apply on the next full launcher sync instead of automatically.");
            return;
        }
        try {
            Files.createDirectories(htsync);
            Path pendingFile = htsync.resolve("pending.tsv");

            List<String> lines = new ArrayList<>();
            // File layout: tab-separated header lines first, then one line per op.
            lines.add("autorelaunch\t" + cfg.autoRelaunch);

            // ── How to relaunch this game ────────────────────────────────────────
            // Prefer the structured command + arguments; if those are unavailable,
            // fall back to the raw command line.
            ProcessHandle.Info info = ProcessHandle.current().info();
            java.util.Optional<String> command = info.command();
            java.util.Optional<String[]> arguments = info.arguments();
            java.util.Optional<String> commandLine = info.commandLine();
            // Separate argv entries spare the applier from re-splitting one command string whose
            // quoting may be lost.
            if (command.isPresent() && arguments.isPresent()) {
                lines.add("relaunch-mode\targv");
                lines.add("relaunch-arg\t" + command.get());
                for (String a : arguments.get()) lines.add("relaunch-arg\t" + a);
            } else if (commandLine.isPresent()) {
                lines.add("relaunch-mode\tcmdline");
                lines.add("relaunch-cmdline\t" + commandLine.get());
            } else {
                lines.add("relaunch-mode\tnone");
            }

            lines.addAll(pendingLines);
            // Overwrites any pending.tsv still left from an earlier run that was not applied.
            Files.write(pendingFile, lines);

            // The hook runs only on an orderly JVM exit, not when the process is killed.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    // Copy our jar to a temp dir and run the applier from that copy.
                    Path tmpDir = Files.createTempDirectory("htsync-applier");
                    Path applierJar = tmpDir.resolve("applier.jar");
                    Files.copy(ownJar, applierJar, StandardCopyOption.REPLACE_EXISTING);
                    boolean win = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
                    // Uses the same Java runtime the game is running on.
                    Path javaBin = Path.of(System.getProperty("java.home"), "bin", win ? "java.exe" : "java");
                    List<String> cmd = new ArrayList<>();
                    cmd.add(javaBin.toString());
                    cmd.add("-cp");
                    cmd.add(applierJar.toString());
                    cmd.add("com.valnorix.sync.Applier");
                    cmd.add(pendingFile.toAbsolutePath().toString());
                    ProcessBuilder pb = new ProcessBuilder(cmd);
                    pb.redirectErrorStream(true);
                    pb.redirectOutput(htsync.resolve("applier.log").toFile());
                    // The child is not waited for, so the game can finish exiting while the
                    // applier runs.
                    pb.start();
                    ValnorixSync.LOGGER.info("[ValnorixSync] applier scheduled ({} op(s)).", pendingLines.size());
                } catch (Throwable t) {
                    ValnorixSync.LOGGER.error("[ValnorixSync] failed to launch applier on shutdown", t);
                }
            }, "huataewsync-shutdown"));
        } catch (Exception e) {
            ValnorixSync.LOGGER.error("[ValnorixSync] failed to schedule applier", e);
        }
    }

    /** Resolve the on-disk path of the jar this mod is running from. */
    private static Path resolveOwnJar() {
        try {
            // Falls through to the code-source lookup when the mod is not found or its origin has
            // no jar file.
            Optional<ModContainer> mc = FabricLoader.getInstance().getModContainer("huataewsync");
            if (mc.isPresent()) {
                List<Path> paths = mc.get().getOrigin().getPaths();
                for (Path p : paths) {
                    if (Files.isRegularFile(p) && p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".jar")) {
                        return p;
                    }
                }
            }
        } catch (Throwable ignore) {}
        try {
            Path p = Path.of(SyncEngine.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // In a development run the code source is a directory, so this returns null.
            return Files.isRegularFile(p) ? p : null;
        } catch (Throwable t) {
            return null;
        }
    }

    private static String versionString() {
        try {
            // "dev" is used when the mod container or its version cannot be read.
            return FabricLoader.getInstance().getModContainer("huataewsync")
                    .map(c -> c.getMetadata().getVersion().getFriendlyString())
                    .orElse("dev");
        } catch (Throwable t) { return "dev"; }
    }
}
