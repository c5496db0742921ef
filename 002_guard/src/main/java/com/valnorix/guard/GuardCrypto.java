package com.valnorix.guard;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.List;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Hashes and the HMAC shared by both halves: the client hashes its mod and resource-pack sets,
 * the server checks the MAC over the challenge nonce with the same key.
 */
public final class GuardCrypto {
	/**
	 * Static helpers only; never instantiated.
	 */
	private GuardCrypto() {}

	/**
	 * Both halves must hold the same bytes. A client and a server with different keys always fail
	 * the MAC check.
	 */
	private static final byte[] SECRET = "huataewguard/hmac-key/v1".getBytes(StandardCharsets.UTF_8);

	/**
	 * Each is filled on its first successful computation, under the class lock of the two
	 * synchronized getters.
	 */
	private static byte[] modsSha;
	private static byte[] resourcePacksSha;

	public static byte[] secret() {
		// A copy, so callers cannot alter the shared key.
		return SECRET.clone();
	}

	public static byte[] concat(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/** HMAC-SHA256: always 32 bytes. */
	public static byte[] hmac(byte[] key, byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return mac.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("HmacSHA256 unavailable", e);
		}
	}

	/** Lower-case hex, the form the allowlists in huataewguard.json use. */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		// Each byte always gives two digits, and the mask keeps a negative byte's sign bits out of
		// the high nibble. For example, byte 0x0A gives "0a".
		for (byte b : bytes) sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		return sb.toString();
	}

	/** SHA-256 of the mod set in the game dir's mods/, computed once. */
	public static synchronized byte[] clientModsShaCached() throws IOException {
		// If hashing throws, the field stays null and the next call tries again.
		if (modsSha == null) modsSha = folderSha(FabricLoader.getInstance().getGameDir().resolve("mods"));
		return modsSha;
	}

	/** SHA-256 of the resource-pack set in the game dir's resourcepacks/, computed once. */
	public static synchronized byte[] clientResourcePacksShaCached() throws IOException {
		if (resourcePacksSha == null) resourcePacksSha = folderSha(FabricLoader.getInstance().getGameDir().resolve("resourcepacks"));
		return resourcePacksSha;
	}

	/** Computes both hashes in the background so the first challenge is answered at once. */
	public static void warmAsync() {
		// If warming fails, the getters compute the hash themselves when the challenge arrives.
		Thread t = new Thread(() -> {
			try {
				clientModsShaCached();
				clientResourcePacksShaCached();
			} catch (Exception e) {
				ValnorixGuard.LOGGER.warn("[ValnorixGuard] could not hash the client files", e);
			}
		}, "huataewguard-warm");
		// A daemon thread, so an unfinished hash never keeps the JVM from exiting.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * A set hash: each regular file of the folder in name order contributes its name and the
	 * SHA-256 of its content. A missing folder is the empty set.
	 */
	static byte[] folderSha(Path dir) throws IOException {
		MessageDigest set = sha256();
		if (Files.isDirectory(dir)) {
			List<Path> files;
			try (Stream<Path> s = Files.list(dir)) {
				// Only top-level regular files count; subfolders are ignored. Sorting makes the
				// hash independent of listing order.
				files = s.filter(Files::isRegularFile).sorted().toList();
			}
			for (Path f : files) {
				MessageDigest one = sha256();
				try (InputStream in = Files.newInputStream(f)) {
					byte[] buf = new byte[8192];
					// read returns -1 at end of file, so the loop stops there.
					for (int n; (n = in.read(buf)) > 0; ) one.update(buf, 0, n);
				}
				set.update(f.getFileName().toString().getBytes(StandardCharsets.UTF_8));
				// A zero byte separates the name from the digest that follows it.
				set.update((byte) 0);
				set.update(one.digest());
			}
		}
		// An empty folder and a missing one give the same digest.
		return set.digest();
	}

	private static MessageDigest sha256() {
		try {
			return MessageDigest.getInstance("SHA-256");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("SHA-256 unavailable", e);
		}
	}
}
