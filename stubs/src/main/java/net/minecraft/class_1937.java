// Stand-in for Minecraft's World: client or server side, its registries, its dimension, and the
// block states and block entities set in it (every other position is air). Every chunk counts as
// loaded.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class class_1937 implements class_4538 {
    private static final class_5455 REGISTRIES = new class_5455();

    public final boolean field_9236;
    private final class_5321<class_1937> dimension = new class_5321<>(class_2960.method_60655("minecraft", "overworld"));
    private final Map<class_2338, class_2680> states = new LinkedHashMap<>();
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

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return states.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    @Override
    public boolean method_8393(int chunkX, int chunkZ) {
        return true;
    }

    /** The server of a server world; null on the client. */
    public MinecraftServer method_8503() {
        return null;
    }

    /**
     * Sets the state at {@code pos}. On a server world the old state's block hears that it was
     * replaced (on a client its block entity just goes when the block changes); a block with a block
     * entity gets one, kept while the block stays the same. False when nothing changed.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The flags are ignored here; Minecraft uses them to choose which neighbours and listeners
        // hear of the change.
        pos = pos.method_10062();
        class_2680 old = method_8320(pos);
        if (old.equals(state)) return false;
        if (state.method_26215()) states.remove(pos);
        else states.put(pos, state);
        if (!field_9236) old.method_26204().method_9536(old, this, pos, state, false);
        else if (old.hasBlockEntity() && !old.method_27852(state.method_26204())) method_8544(pos);
        class_2586 entity = blockEntities.get(pos);
        if (entity != null && state.method_27852(old.method_26204())) {
            entity.stateChanged(state);
        } else if (state.method_26204() instanceof class_2343 provider && method_8320(pos).equals(state)) {
            entity = provider.method_10123(pos, state);
            if (entity != null) {
                entity.placedIn(this);
                blockEntities.put(pos, entity);
            }
        }
        blockChanged(pos, method_8320(pos));
        return true;
    }

    /** removeBlock: the position becomes air. */
    public boolean method_8650(class_2338 pos, boolean move) {
        // The move argument and any fluid are ignored here; Minecraft adds the moved flag and
        // leaves the position's fluid in place.
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /** removeBlockEntity */
    public void method_8544(class_2338 pos) {
        blockEntities.remove(pos);
    }

    /** updateListeners: a server world sends the block entity's update to the clients. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    /** After a block change (the server world passes it on to its clients). */
    protected void blockChanged(class_2338 pos, class_2680 state) {
    }

    /** The non-air blocks set in this world, in the order they were set. */
    public Map<class_2338, class_2680> blocks() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(states));
    }

    /** The block entities in this world, for the host's world frame. */
    public Collection<class_2586> blockEntities() {
        return Collections.unmodifiableCollection(new java.util.ArrayList<>(blockEntities.values()));
    }

    /** Plays a sound at a position: printed as the sound manager prints it, with the position. */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        host.Host.print("sound " + class_1109.method_4757(sound, pitch, volume) + " at " + x + "," + y + "," + z);
    }
}
