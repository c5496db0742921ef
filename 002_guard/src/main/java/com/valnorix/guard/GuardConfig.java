package com.valnorix.guard;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Config at config/huataewguard.json. LIVE-RELOADABLE: {@link #get()} stats the file and reparses only when
 * its last-modified time changes, so you can edit config/huataewguard.json (add hashes, enable, etc.) WITHOUT
 * restarting the server. JOIN events re-check it.
 *
 * allowedModHashes holds the exact hex mod-set hashes that are let in.
 */
public class GuardConfig {
	public boolean enabled = false;
	public boolean kickIfNoMod = true;
	/**
	 * At 20 ticks per second, 200 ticks is the 10 seconds; the deadline is the join tick plus this
	 * value.
	 */
	public int timeoutTicks = 200;            // 10s to respond, else kick
	public List<String> allowedModHashes = new ArrayList<>();

	/** Also verify the client's resource-pack set hash against allowedResourcePackHashes. */
	public boolean checkResourcePacks = false;
	/** When checking packs, kick a client that sends NO pack hash. */
	public boolean requireResourcePackHash = false;
	public List<String> allowedResourcePackHashes = new ArrayList<>();

	// Configurable kick messages (stored in huataewguard.json).
	public String kickNoMod = "คุณต้องเข้าผ่าน Valnorix Launcher เท่านั้น (ไม่พบมอดตรวจสอบ)";
	public String kickBadMods = "ตรวจพบมอดที่ไม่ได้รับอนุญาต — กรุณาเปิดผ่าน Valnorix Launcher ใหม่";
	public String kickBadPacks = "ตรวจพบรีซอร์สแพ็คที่ไม่ได้รับอนุญาต (เช่น X-Ray) — กรุณาเปิดผ่าน Valnorix Launcher ใหม่";

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static volatile GuardConfig INSTANCE;
	/**
	 * Starts at -1 so the first get() always loads, since a real or missing-file mtime is never
	 * -1.
	 */
	private static volatile long loadedMtime = -1;

	private static java.nio.file.Path configPath() {
		return FabricLoader.getInstance().getConfigDir().resolve("huataewguard.json");
	}

	/** Returns the current config, reloading from disk if the file changed since last read. */
	public static synchronized GuardConfig get() {
		java.nio.file.Path path = configPath();
		long mtime;
		try {
			// A missing file maps to mtime 0, so deleting the file also counts as a change and
			// triggers a reload that writes defaults back.
			mtime = Files.exists(path) ? Files.getLastModifiedTime(path).toMillis() : 0L;
		} catch (IOException e) {
			// Reusing the loaded mtime makes the comparison below match, so a failed stat keeps
			// the current instance instead of reloading.
			mtime = loadedMtime; // keep current on I/O hiccup
		}
		if (INSTANCE == null || mtime != loadedMtime) {
			GuardConfig prev = INSTANCE;
			// INSTANCE is replaced only after read() returns a complete object, so callers never
			// see a half-parsed config.
			INSTANCE = read(path);
			loadedMtime = mtime;
			// The reload log is skipped on the very first load, when there is no previous
			// instance.
			if (prev != null) {
				ValnorixGuard.LOGGER.info("[ValnorixGuard] config reloaded — {} allowed mod-set hash(es)", INSTANCE.allowedModHashes.size());
			}
		}
		return INSTANCE;
	}

	/** Same as {@link #get()}. */
	public static GuardConfig load() {
		return get();
	}

	private static GuardConfig read(java.nio.file.Path path) {
		try {
			if (Files.exists(path)) {
				String json = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
				// Gson leaves fields absent from the json at their field initializers, so an older
				// file keeps the defaults for new keys.
				GuardConfig cfg = GSON.fromJson(json, GuardConfig.class);
				// An empty or whitespace-only file parses to null.
				if (cfg == null) cfg = new GuardConfig();
				// An explicit null in the json would otherwise make the contains() checks throw.
				if (cfg.allowedModHashes == null) cfg.allowedModHashes = new ArrayList<>();
				if (cfg.allowedResourcePackHashes == null) cfg.allowedResourcePackHashes = new ArrayList<>();
				return cfg;
			}
		} catch (Exception e) {
			// A parse error leaves the file untouched and keeps the previous config (or unsaved
			// defaults on the first load).
			ValnorixGuard.LOGGER.error("[ValnorixGuard] failed to read config, keeping previous config", e);
			return INSTANCE != null ? INSTANCE : new GuardConfig();
		}
		// Missing file: write out and use the defaults.
		GuardConfig def = new GuardConfig();
		def.save(path);
		return def;
	}

	public void save(java.nio.file.Path path) {
		try {
			Files.createDirectories(path.getParent());
			Files.write(path, GSON.toJson(this).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			ValnorixGuard.LOGGER.error("[ValnorixGuard] failed to write config", e);
		}
	}
}
