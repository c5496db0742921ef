package com.valnorix.sync;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/** Config at config/huataewsync.json; written with the defaults when missing. */
public class SyncConfig {
    public boolean enabled = false;
    /** URL of the manifest API. */
    public String endpoint = "";
    /** Hosts that files may be downloaded from. */
    public List<String> allowedHosts = new ArrayList<>();
    /** Also delete resource packs the manifest no longer lists (when the server allows it too). */
    public boolean pruneResourcepacks = false;
    /** Start the game again once the staged updates are applied. */
    public boolean autoRelaunch = true;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static SyncConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("huataewsync.json");
        try {
            if (Files.exists(path)) {
                SyncConfig cfg = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), SyncConfig.class);
                if (cfg == null) cfg = new SyncConfig();
                if (cfg.allowedHosts == null) cfg.allowedHosts = new ArrayList<>();
                return cfg;
            }
        } catch (Exception e) {
            ValnorixSync.LOGGER.error("[ValnorixSync] failed to read config, using defaults", e);
            // The broken file is left as it is, so the user's settings are not lost.
            return new SyncConfig();
        }
        // Missing file: write out and use the defaults.
        SyncConfig def = new SyncConfig();
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(def), StandardCharsets.UTF_8);
        } catch (IOException e) {
            ValnorixSync.LOGGER.error("[ValnorixSync] failed to write config", e);
        }
        return def;
    }
}
