/*
 * Writes a pending.tsv that takes Applier.main down each path it has: a good replace, a replace
 * whose staged content does not match the listed SHA-1, a delete, an unknown op, and an argv
 * relaunch through /bin/sh that writes a marker file. The test then checks file contents and that
 * the pending file was removed. It polls for the marker, because the relaunched process is not
 * awaited.
 */
package com.valnorix.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The applier's handling of pending.tsv. */
class ApplierTest {
    @TempDir Path tmp;

    @Test
    void appliesGoodOpsSkipsBadOnesThenRelaunches() throws Exception {
        Path good = Files.writeString(tmp.resolve("good.jar"), "old");
        Path goodStaged = Files.writeString(tmp.resolve("good.staged"), "new");
        Path bad = Files.writeString(tmp.resolve("bad.jar"), "old");
        Path badStaged = Files.writeString(tmp.resolve("bad.staged"), "tampered");
        Path gone = Files.writeString(tmp.resolve("gone.jar"), "x");
        Path marker = tmp.resolve("relaunched");
        Path pending = tmp.resolve("pending.tsv");
        Files.write(pending, List.of(
                "autorelaunch\ttrue",
                "relaunch-mode\targv",
                "relaunch-arg\t/bin/sh",
                "relaunch-arg\t-c",
                "relaunch-arg\techo up > '" + marker + "'",
                String.join("\t", "op", "replace", good.toString(), goodStaged.toString(), HashUtil.sha1File(goodStaged)),
                String.join("\t", "op", "replace", bad.toString(), badStaged.toString(), HashUtil.sha1File(goodStaged)),
                String.join("\t", "op", "delete", gone.toString()),
                "op\tchmod\t" + good));

        Applier.main(new String[] {pending.toString()});

        assertEquals("new", Files.readString(good));
        assertEquals("old", Files.readString(bad));
        assertFalse(Files.exists(gone));
        assertFalse(Files.exists(pending));
        // This polls for up to 5 s (50 × 100 ms) because Applier starts the process and returns
        // without waiting for it.
        for (int i = 0; i < 50 && !Files.exists(marker); i++) Thread.sleep(100);
        assertTrue(Files.exists(marker), "the relaunch command ran");
    }
}
