package com.valnorix.guard;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValnorixGuard implements ModInitializer {

	public static final Logger LOGGER = LoggerFactory.getLogger("ValnorixGuard");

	private static final SecureRandom RNG = new SecureRandom();
	/** pending players awaiting a challenge response: uuid → {nonce, deadline tick}. */
	private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();
	private static GuardConfig config;

	@Override
	public void onInitialize() {
		// Register payloads on both sides.
		PayloadTypeRegistry.playS2C().register(ChallengePayload.ID, ChallengePayload.CODEC);
		PayloadTypeRegistry.playC2S().register(ResponsePayload.ID, ResponsePayload.CODEC);

		// Payload types are registered before this return so both sides share the same IDs and
		// codecs.
		if (FabricLoader.getInstance().getEnvironmentType() != EnvType.SERVER) {
			return; // client side only registers payloads (done above)
		}

		config = GuardConfig.load();
		if (!config.enabled) {
			LOGGER.warn("[ValnorixGuard] disabled — set enabled:true and allowedModHashes[] in config/huataewguard.json");
		} else if (config.allowedModHashes.isEmpty()) {
			LOGGER.warn("[ValnorixGuard] enabled but allowedModHashes[] is EMPTY — every player would be kicked. Fill it in.");
		} else {
			LOGGER.info("[ValnorixGuard] enabled — {} allowed mod-set hash(es)", config.allowedModHashes.size());
		}

		// On join: send a challenge (only if enabled and the client can receive it).
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			GuardConfig cfg = GuardConfig.get(); // picks up live edits to the json
			if (!cfg.enabled) return;
			class_3222 player = handler.field_14140;

			// A client without the receiver for this channel cannot answer, so it is handled at
			// join instead of waiting for the timeout.
			if (!ServerPlayNetworking.canSend(player, ChallengePayload.ID)) {
				// Client can't receive the challenge, so it lacks the verification mod.
				if (cfg.kickIfNoMod) kick(player, cfg.kickNoMod, "no verification mod");
				return;
			}
			byte[] nonce = new byte[16];
			RNG.nextBytes(nonce);
			// A rejoin replaces any earlier entry, so only the latest nonce is accepted.
			PENDING.put(player.method_5667(), new Pending(nonce, server.method_3780() + cfg.timeoutTicks));
			ServerPlayNetworking.send(player, new ChallengePayload(nonce));
		});

		// On response: verify the HMAC + the mod/pack sets, else kick with the reason.
		ServerPlayNetworking.registerGlobalReceiver(ResponsePayload.ID, (payload, context) -> {
			class_3222 player = context.player();
			MinecraftServer server = player.method_5682();
			if (server == null) return;
			// Verification and kicking run on the server thread; the receiver callback may run on
			// the network thread.
			server.execute(() -> {
				// Removing before verifying makes each nonce single-use, so a second response for
				// the same challenge is ignored.
				Pending pending = PENDING.remove(player.method_5667());
				if (pending == null) return; // no challenge outstanding
				GuardConfig cfg = GuardConfig.get(); // lets you add mods to the allowlist live
				String reason = verdict(cfg, pending.nonce(), payload.sha(), payload.mac(), payload.rpSha());
				if (reason == null) return;
				// Pack violations use the packs kick reason, mod violations the mods one.
				String msg = reason.startsWith("pack") ? cfg.kickBadPacks : cfg.kickBadMods;
				kick(player, msg, reason);
			});
		});

		// Expire challenges that never got an answer (e.g. modded client that ignores the payload).
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			if (PENDING.isEmpty()) return;
			int now = server.method_3780();
			Iterator<Map.Entry<UUID, Pending>> it = PENDING.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<UUID, Pending> e = it.next();
				// Strictly greater, so the player is still accepted on the deadline tick itself.
				if (now > e.getValue().deadlineTick()) {
					it.remove();
					class_3222 player = server.method_3760().method_14602(e.getKey());
					// The player may already have left, in which case the entry is just dropped.
					if (player != null) kick(player, GuardConfig.get().kickNoMod, "no response (timeout)");
				}
			}
		});
	}

	/** null = allowed; otherwise the kick reason. */
	private static String verdict(GuardConfig cfg, byte[] nonce, byte[] sha, byte[] mac, byte[] rpSha) {
		// Both hashes must be exactly 32 bytes, the size of a SHA-256 digest or HMAC-SHA256
		// output.
		if (sha == null || mac == null || sha.length != 32 || mac.length != 32) {
			return "bad-response"; // not a well-formed response
		}
		// The MAC covers the pack hash only when a 32-byte one was sent; otherwise it covers (nonce ‖ modsSha).
		boolean hasRp = rpSha != null && rpSha.length == 32;
		byte[] signed = hasRp
				? GuardCrypto.concat(GuardCrypto.concat(nonce, sha), rpSha)
				: GuardCrypto.concat(nonce, sha);
		byte[] expected = GuardCrypto.hmac(GuardCrypto.secret(), signed);
		// Constant-time comparison, so the time taken does not reveal how many leading bytes
		// matched.
		if (!MessageDigest.isEqual(expected, mac)) return "bad-mac";

		// Mod check — the client's mod-set hash must be in the allowlist.
		String clientMods = GuardCrypto.bytesToHex(sha);
		// Exact string match, so the allowlist entries must use the same hex form as bytesToHex
		// produces.
		if (!cfg.allowedModHashes.contains(clientMods)) return "mod-set mismatch";

		// Resource-pack check — only when enabled.
		if (cfg.checkResourcePacks) {
			// An absent pack hash passes unless requireResourcePackHash is set.
			if (!hasRp) {
				// No pack hash sent.
				if (cfg.requireResourcePackHash) return "pack-hash-missing";
			} else if (!cfg.allowedResourcePackHashes.contains(GuardCrypto.bytesToHex(rpSha))) {
				// Reasons starting with "pack" select kickBadPacks in the response handler, so new
				// pack reasons must keep that prefix.
				return "pack-set mismatch";
			}
		}
		return null;
	}

	private static void kick(class_3222 player, String message, String reason) {
		LOGGER.info("[ValnorixGuard] kicking {} — {}", player.method_7334().getName(), reason);
		player.field_13987.method_52396(class_2561.method_43470(message));
	}

	private record Pending(byte[] nonce, int deadlineTick) {}
}
