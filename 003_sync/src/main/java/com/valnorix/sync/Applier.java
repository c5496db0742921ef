/*
 * Reads pending.tsv line by line. Settings lines update the relaunch state, with relaunch-arg
 * lines adding up in order. Ops run as soon as they are read, so their order in the file is the
 * order on disk. A replace is checked against its SHA-1 before any move, and every file action
 * goes through retry. The pending file is deleted after all lines whatever their outcome, and only
 * then is the relaunch command started, without waiting for it.
 */
package com.valnorix.sync;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Applies the staged updates once the game has exited: run by SyncEngine's shutdown hook in a separate
 * JVM from a copy of this jar, with the path of pending.tsv; its output is applier.log. Reads the
 * lines SyncEngine writes (autorelaunch, relaunch-mode, relaunch-arg, relaunch-cmdline, op replace, op
 * delete), applies the ops, then starts the game again when autorelaunch is true. Needs only the JDK.
 */
public final class Applier {
    private Applier() {}

    /** The exiting game may still hold its jars for a moment; each op is tried this often, 500 ms apart. */
    private static final int ATTEMPTS = 20;

    public static void main(String[] args) {
        if (args.length != 1) {
            log("usage: Applier <pending.tsv>");
            return;
        }
        Path pendingFile = Path.of(args[0]);
        List<String> lines;
        try {
            lines = Files.readAllLines(pendingFile, StandardCharsets.UTF_8);
        } catch (Exception e) {
            log("cannot read " + pendingFile + ": " + e);
            return;
        }

        boolean autoRelaunch = false;
        String mode = "none";
        List<String> relaunchArgs = new ArrayList<>();
        String relaunchCmdline = null;
        int applied = 0;
        int failed = 0;
        for (String line : lines) {
            if (line.isBlank()) continue;
            // Limit -1 keeps trailing empty fields, so "op\tdelete\t" has three fields with an
            // empty path instead of two.
            String[] f = line.split("\t", -1);
            switch (f[0]) {
                // A missing value, or anything other than a case-insensitive "true", leaves
                // relaunch off.
                case "autorelaunch" -> autoRelaunch = f.length > 1 && Boolean.parseBoolean(f[1]);
                case "relaunch-mode" -> mode = f.length > 1 ? f[1] : "none";
                case "relaunch-arg" -> relaunchArgs.add(f.length > 1 ? f[1] : "");
                case "relaunch-cmdline" -> relaunchCmdline = f.length > 1 ? f[1] : null;
                case "op" -> {
                    // A failed op is only counted; the lines after it are still applied.
                    if (applyOp(f)) applied++;
                    else failed++;
                }
                default -> log("skipping unknown line: " + line);
            }
        }
        log("applied " + applied + " op(s), " + failed + " failed");
        try {
            // The file is removed even when ops failed, so failed ops are not kept for another
            // run.
            Files.deleteIfExists(pendingFile);
        } catch (Exception e) {
            log("cannot remove " + pendingFile + ": " + e);
        }

        if (!autoRelaunch) return;
        List<String> cmd = switch (mode) {
            case "argv" -> relaunchArgs;
            // cmdline is split on runs of whitespace, so "java -jar game.jar" gives three
            // arguments, and an argument containing spaces cannot be expressed; argv mode passes
            // each relaunch-arg whole.
            case "cmdline" -> relaunchCmdline == null ? List.of() : Arrays.asList(relaunchCmdline.trim().split("\\s+"));
            default -> List.of();
        };
        // An empty list, or an empty first element such as a blank relaunch-arg, means there is
        // nothing to start.
        if (cmd.isEmpty() || cmd.get(0).isEmpty()) {
            log("no relaunch command (mode " + mode + ")");
            return;
        }
        try {
            new ProcessBuilder(cmd).inheritIO().start();
            log("relaunched: " + String.join(" ", cmd));
        } catch (Exception e) {
            log("relaunch failed: " + e);
        }
    }

    /** op replace <target> <staged> <sha1> | op delete <path>. */
    private static boolean applyOp(String[] f) {
        String op = String.join(" ", f);
        // A replace needs exactly five fields: op, replace, target, staged and sha1.
        if (f.length == 5 && f[1].equals("replace")) {
            Path target = Path.of(f[2]);
            Path staged = Path.of(f[3]);
            try {
                String got = HashUtil.sha1File(staged);
                // The comparison ignores case because sha1File returns lower-case hex while the
                // listed value may not be.
                if (!got.equalsIgnoreCase(f[4])) {
                    log("staged file " + staged + " has SHA-1 " + got + ", expected " + f[4] + " - not replacing " + target);
                    return false;
                }
            } catch (Exception e) {
                log("cannot read staged file " + staged + ": " + e);
                return false;
            }
            return retry(op, () -> Files.move(staged, target, StandardCopyOption.REPLACE_EXISTING));
        }
        if (f.length == 3 && f[1].equals("delete")) {
            // deleteIfExists makes an already-missing path count as done.
            return retry(op, () -> Files.deleteIfExists(Path.of(f[2])));
        }
        log("skipping malformed op: " + op);
        return false;
    }

    private interface FileOp {
        void run() throws Exception;
    }

    private static boolean retry(String op, FileOp action) {
        // The loop header has no bound; the loop ends on success, on the ATTEMPTS-th failure or on
        // interruption.
        for (int attempt = 1; ; attempt++) {
            try {
                action.run();
                log("done: " + op);
                return true;
            } catch (Exception e) {
                if (attempt >= ATTEMPTS) {
                    log("failed: " + op + " (" + e + ")");
                    return false;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    // The interrupt flag is restored and the op counts as failed with no further
                    // attempts.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
    }

    private static void log(String msg) {
        // The time of day without nanoseconds prefixes each line, e.g. "14:03:07 [Applier] done:
        // ...".
        System.out.println(LocalTime.now().withNano(0) + " [Applier] " + msg);
        System.out.flush();
    }
}
