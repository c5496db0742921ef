// Stand-in for Minecraft's World: client or server side, its registries, its dimension, and the
// block states and block entities set in it (the host places them; every other position is air).
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1937 {
    private static final class_5455 REGISTRIES = new class_5455();

    public final boolean field_9236;
    private final class_5321<class_1937> dimension = new class_5321<>(class_2960.method_60655("minecraft", "overworld"));
    private final Map<class_2338, class_2680> states = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();

    public class_1937(boolean client) {
        this.field_9236 = client;
    }

    public class_5455 method_30349() {
        return REGISTRIES;
    }

    /** The dimension; the stand-in world is the overworld. */
    public class_5321<class_1937> method_27983() {
        return dimension;
    }

    public class_2680 method_8320(class_2338 pos) {
        return states.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /** Sets the state at {@code pos}; a block with a block entity gets a new one there. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        states.put(pos, state);
        blockEntities.remove(pos);
        if (state.method_26204() instanceof class_2343 provider) {
            class_2586 entity = provider.method_10123(pos, state);
            if (entity != null) blockEntities.put(pos, entity);
        }
        return true;
    }

    /** The block entities in this world, for the host's world frame. */
    public Collection<class_2586> blockEntities() {
        return Collections.unmodifiableCollection(blockEntities.values());
    }

    /** Plays a sound at a position: printed as the sound manager prints it, with the position. */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        host.Host.print("sound " + class_1109.method_4757(sound, pitch, volume) + " at " + x + "," + y + "," + z);
    }
}
