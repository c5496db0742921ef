// Stand-in for Fabric Loader's ModContainer: a mod's metadata, where it was loaded from and the files
// in it.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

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

    /** A file inside the mod (its folder or jar), if it is there. */
    public Optional<Path> findPath(String file) {
        for (Path root : origin.getPaths()) {
            Path base = root;
            if (Files.isRegularFile(root)) {
                try {
                    FileSystem jar = FileSystems.newFileSystem(root);
                    base = jar.getPath("/");
                } catch (IOException e) {
                    continue;
                }
            }
            Path p = base.resolve(file);
            if (Files.exists(p)) return Optional.of(p);
        }
        return Optional.empty();
    }
}
