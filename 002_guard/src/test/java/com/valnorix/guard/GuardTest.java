/*
 * Tests the guard part through the test Host, mostly its server half. Each start rewrites
 * config/huataewguard.json with fixed kick messages (NOMOD, BADMODS, BADPACKS) and a newer
 * modification time, then boots a host. Tests join players, feed responses with "recv", advance
 * ticks and read kicks from the printed output. Most responses are built by hand with GuardCrypto
 * to reach each verdict: mod hash not allowlisted, wrong MAC, missing or unlisted resource-pack
 * hash, or no answer in time. One test runs the real client initializer on a captured challenge,
 * and the last covers how the config is written, kept and reloaded.
 */
package com.valnorix.guard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Host;
import host.Wire;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuardTest {
    @TempDir static Path gameDir;
    /**
     * Each config write adds 1000 ms to this and stamps the file with it, so every rewrite gets a
     * distinct, newer timestamp.
     */
    static long mtime = 1_000_000_000_000L;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    Host host;

    @BeforeAll
    static void files() throws Exception {
        Files.createDirectories(gameDir.resolve("mods"));
        Files.writeString(gameDir.resolve("mods/a.jar"), "a");
        Files.writeString(gameDir.resolve("mods/b.jar"), "b");
    }

    private void start(boolean server, String configJson) throws Exception {
        // Autoflush makes each print reach the buffer before out() reads it.
        Host.out = new PrintStream(printed, true, StandardCharsets.UTF_8);
        Path cfg = gameDir.resolve("config/huataewguard.json");
        Files.createDirectories(cfg.getParent());
        if (configJson == null) {
            // A null config removes the file, so the part starts with no file and writes its
            // defaults.
            Files.deleteIfExists(cfg);
        } else {
            JsonObject o = JsonParser.parseString(configJson).getAsJsonObject();
            o.addProperty("kickNoMod", "NOMOD");
            o.addProperty("kickBadMods", "BADMODS");
            o.addProperty("kickBadPacks", "BADPACKS");
            Files.writeString(cfg, o.toString());
            Files.setLastModifiedTime(cfg, FileTime.fromMillis(mtime += 1000));
        }
        host = Host.start(gameDir, server);
    }

    private String out() {
        return printed.toString(StandardCharsets.UTF_8);
    }

    private byte[] lastNonce() {
        List<ChallengePayload> c = Wire.SENT_PAYLOADS.stream().filter(p -> p instanceof ChallengePayload)
                .map(p -> (ChallengePayload) p).toList();
        // Returns the nonce of the most recent challenge, or null if no challenge has been sent.
        return c.isEmpty() ? null : c.get(c.size() - 1).nonce();
    }

    private static String hex(byte[] b) {
        // An empty array becomes "-" so the recv command still gets a token in that position.
        return b.length == 0 ? "-" : HexFormat.of().formatHex(b);
    }

    private static String modsHex() throws Exception {
        return GuardCrypto.bytesToHex(GuardCrypto.folderSha(gameDir.resolve("mods")));
    }

    /** alice answers with these hashes and a MAC over the nonce the server sent her. */
    private void answer(byte[] sha, byte[] rp, byte[] key) {
        byte[] nonce = lastNonce();
        // The MAC covers the nonce and sha, plus rp only when rp is a full 32-byte hash; for
        // example, 16 + 32 + 32 bytes give an 80-byte signed input, while an empty rp signs only
        // 48 bytes.
        byte[] signed = rp.length == 32 ? GuardCrypto.concat(GuardCrypto.concat(nonce, sha), rp) : GuardCrypto.concat(nonce, sha);
        host.command("recv alice ResponsePayload " + hex(sha) + " " + hex(GuardCrypto.hmac(key, signed)) + " " + hex(rp));
    }

    @Test
    void clientAnswerIsAcceptedByTheServerOnlyWhenAllowListed() throws Exception {
        for (boolean listed : new boolean[] {true, false}) {
            printed.reset();
            // Over the two passes, the real hash on the allowlist lets alice stay, and "00" gets
            // her kicked with BADMODS.
            start(true, "{enabled:true, allowedModHashes:['" + (listed ? modsHex() : "00") + "']}");
            host.command("join alice");
            byte[] nonce = lastNonce();
            // the client half answers the challenge as the game's client does
            new ValnorixGuardClient().onInitializeClient();
            assertTrue(net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.deliver(new ChallengePayload(nonce)));
            // the answer is hashed on its own thread
            for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("huataewguard-respond")) t.join(5000);
            host.command("sent");
            ResponsePayload r = (ResponsePayload) Wire.SENT_PAYLOADS.get(Wire.SENT_PAYLOADS.size() - 1);
            assertEquals(modsHex(), GuardCrypto.bytesToHex(r.sha()));
            // There is no resourcepacks folder, and folderSha digests a missing folder as the
            // empty set, so the pack hash is still a full 32 bytes.
            assertEquals(32, r.rpSha().length);
            host.command("recv alice ResponsePayload " + hex(r.sha()) + " " + hex(r.mac()) + " " + hex(r.rpSha()));
            // 300 ticks pass the default 200-tick timeout, so an answer left without a verdict
            // would show up as a NOMOD kick.
            host.command("tick 300");
            assertEquals(!listed, out().contains("kicked alice: BADMODS"), out());
            assertFalse(out().contains("NOMOD"), out());
        }
    }

    @Test
    void joinSendsAChallengeOnlyWhenEnabledAndKicksClientsWithoutTheMod() throws Exception {
        start(true, "{enabled:false}");
        host.command("join alice");
        assertEquals(null, lastNonce());

        start(true, "{enabled:true, allowedModHashes:['00']}");
        host.command("join bob nomod");
        assertTrue(out().contains("kicked bob: NOMOD"), out());
        host.command("join alice");
        // Each challenge nonce is 16 bytes.
        assertEquals(16, lastNonce().length);

        start(true, "{enabled:true, kickIfNoMod:false}");
        host.command("join bob nomod");
        host.command("tick 300");
        // printed is not reset in this test, so the one match is the earlier NOMOD kick: with
        // kickIfNoMod false, bob is kicked neither at join nor after 300 ticks.
        assertEquals(1, out().split("kicked bob").length - 1);
    }

    @Test
    void verdictKicksWithTheMessageOfEachReason() throws Exception {
        byte[] sha = GuardCrypto.folderSha(gameDir.resolve("mods"));
        // This folder does not exist, so rp is the 32-byte digest of the empty set.
        byte[] rp = GuardCrypto.folderSha(gameDir.resolve("none"));
        String allowed = "allowedModHashes:['" + modsHex() + "']";
        // In order: a 31-byte mod hash and a wrong key each give BADMODS; no pack hash is fine
        // while packs are unchecked; a required but absent pack hash gives BADPACKS; absent and
        // not required stays; an unlisted pack hash gives BADPACKS; a listed one stays.
        Object[][] cases = {
            // config, sha, rpSha, key, expected kick (null: stays)
            {"{enabled:true," + allowed + "}", new byte[31], rp, GuardCrypto.secret(), "BADMODS"},
            {"{enabled:true," + allowed + "}", sha, rp, "wrong".getBytes(), "BADMODS"},
            {"{enabled:true," + allowed + "}", sha, new byte[0], GuardCrypto.secret(), null},
            {"{enabled:true,checkResourcePacks:true,requireResourcePackHash:true," + allowed + "}", sha, new byte[0], GuardCrypto.secret(), "BADPACKS"},
            {"{enabled:true,checkResourcePacks:true," + allowed + "}", sha, new byte[0], GuardCrypto.secret(), null},
            {"{enabled:true,checkResourcePacks:true," + allowed + "}", sha, rp, GuardCrypto.secret(), "BADPACKS"},
            {"{enabled:true,checkResourcePacks:true," + allowed + ",allowedResourcePackHashes:['" + GuardCrypto.bytesToHex(rp) + "']}", sha, rp, GuardCrypto.secret(), null},
        };
        for (Object[] c : cases) {
            printed.reset();
            start(true, (String) c[0]);
            host.command("join alice");
            answer((byte[]) c[1], (byte[]) c[2], (byte[]) c[3]);
            String expected = (String) c[4];
            assertEquals(expected != null, out().contains("kicked alice: " + expected), c[0] + "\n" + out());
            // a second answer to the same challenge is ignored
            answer((byte[]) c[1], (byte[]) c[2], "wrong".getBytes());
            // There is at most one kick per case: the replayed answer with a wrong key neither
            // adds a kick nor causes one after a passing answer.
            assertEquals(expected == null ? 0 : 1, out().split("kicked alice").length - 1, out());
        }
    }

    @Test
    void noAnswerWithinTheTimeoutKicks() throws Exception {
        start(true, "{enabled:true, timeoutTicks:20, allowedModHashes:['00']}");
        host.command("join alice");
        // With timeoutTicks 20, tick 20 is still in time; tick 21 kicks, and the timeout uses the
        // NOMOD message.
        host.command("tick 20");
        assertFalse(out().contains("kicked alice"), out());
        host.command("tick 1");
        assertTrue(out().contains("kicked alice: NOMOD"), out());
    }

    @Test
    void configIsWrittenWhenMissingKeptWhenBrokenAndReloadedWhenChanged() throws Exception {
        Path cfg = gameDir.resolve("config/huataewguard.json");
        // With no file present, the part writes its defaults: disabled, with a 200-tick timeout.
        start(true, null);
        GuardConfig def = new Gson().fromJson(Files.readString(cfg), GuardConfig.class);
        assertFalse(def.enabled);
        assertEquals(200, def.timeoutTicks);

        Files.writeString(cfg, "{ broken");
        Files.setLastModifiedTime(cfg, FileTime.fromMillis(mtime += 1000));
        assertFalse(GuardConfig.get().enabled);
        // A broken file leaves the last good config loaded and is not overwritten on disk.
        assertEquals("{ broken", Files.readString(cfg));

        Files.writeString(cfg, "{\"enabled\": true, \"allowedModHashes\": null}");
        Files.setLastModifiedTime(cfg, FileTime.fromMillis(mtime += 1000));
        assertTrue(GuardConfig.get().enabled);
        // A null allowlist in the JSON is read as an empty list.
        assertTrue(GuardConfig.get().allowedModHashes.isEmpty());

        Files.writeString(cfg, "{ broken again");
        Files.setLastModifiedTime(cfg, FileTime.fromMillis(mtime += 1000));
        // The second broken write keeps the enabled config loaded just before it, so the fallback
        // is the last good load, not the defaults.
        assertTrue(GuardConfig.get().enabled);
    }
}
