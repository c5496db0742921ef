// Stand-in for Fabric Loader: the side, the game and config folders and the mods the host found.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private EnvType env = EnvType.CLIENT;
    private Path gameDir = Path.of(".").toAbsolutePath().normalize();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public EnvType getEnvironmentType() {
        return env;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        // Fabric Loader creates this folder when it is missing; this stub does not.
        return gameDir.resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    /** Set by the host at start. */
    public void setup(EnvType env, Path gameDir) {
        this.env = env;
        this.gameDir = gameDir.toAbsolutePath().normalize();
        this.mods.clear();
    }

    /** Called by the host for each fabric.mod.json it finds. */
    public void addMod(ModContainer mod) {
        mods.put(mod.getMetadata().getId(), mod);
    }
}
