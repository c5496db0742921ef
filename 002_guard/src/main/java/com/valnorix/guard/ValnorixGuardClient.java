/*
 * Answers each server challenge on the client: a daemon thread takes the cached mod-set and pack
 * hashes, MACs the nonce, mods hash and pack hash with the shared secret, and sends all three
 * back.
 */
package com.valnorix.guard;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class ValnorixGuardClient implements ClientModInitializer {

	@Override
	public void onInitializeClient() {
		// Warm the hash caches early, then answer each challenge on a separate thread so hashing never
		// blocks the game.
		GuardCrypto.warmAsync();
		ClientPlayNetworking.registerGlobalReceiver(ChallengePayload.ID, (payload, context) -> {
			byte[] nonce = payload.nonce();
			Thread t = new Thread(() -> {
				try {
					byte[] sha = GuardCrypto.clientModsShaCached();
					byte[] rpSha = GuardCrypto.clientResourcePacksShaCached();
					// The server includes the pack hash in its MAC only when it is 32 bytes long;
					// for any other length its expected MAC leaves it out and will not match this
					// one.
					byte[] mac = GuardCrypto.hmac(GuardCrypto.secret(), GuardCrypto.concat(GuardCrypto.concat(nonce, sha), rpSha));
					ClientPlayNetworking.send(new ResponsePayload(sha, mac, rpSha));
				} catch (Exception e) {
					ValnorixGuard.LOGGER.error("[ValnorixGuard] failed to answer challenge", e);
				}
			}, "huataewguard-respond");
			t.setDaemon(true);
			t.start();
		});
	}
}
