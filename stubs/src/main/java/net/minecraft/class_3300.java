// Stand-in for Minecraft's ResourceManager: the resource packs in the game dir's resourcepacks/
// folder (each a folder, all enabled, in name order) and what they hold under assets/.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

public class class_3300 {
    /** Every pack's copy of the resource, in pack order. */
    public List<class_3298> method_14489(class_2960 id) {
        List<class_3298> found = new ArrayList<>();
        Path packs = FabricLoader.getInstance().getGameDir().resolve("resourcepacks");
        if (!Files.isDirectory(packs)) return found;
        try (Stream<Path> list = Files.list(packs)) {
            // Only folder packs are searched; zip packs and the game's own assets are not.
            for (Path pack : list.filter(Files::isDirectory).sorted().toList()) {
                Path file = pack.resolve("assets").resolve(id.namespace()).resolve(id.path());
                if (Files.isRegularFile(file)) found.add(new class_3298(file));
            }
        } catch (IOException e) {
            return found;
        }
        return found;
    }
}
