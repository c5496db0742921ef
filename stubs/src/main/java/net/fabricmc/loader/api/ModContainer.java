// Stand-in for Fabric Loader's ModContainer: a mod's metadata and where it was loaded from.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public class ModContainer {
    private final ModMetadata metadata;
    private final ModOrigin origin;

    public ModContainer(String id, String version, List<Path> paths) {
        this.metadata = new ModMetadata(id, version);
        this.origin = new ModOrigin(paths);
    }

    public ModMetadata getMetadata() {
        return metadata;
    }

    public ModOrigin getOrigin() {
        return origin;
    }
}
