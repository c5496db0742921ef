// Stand-in for Minecraft's BlockEntity: its type, position, block state and world, and the NBT it
// saves, syncs to clients and reads back.
package net.minecraft;

public class class_2586 {
    private final class_2591<?> type;
    protected final class_2338 field_11867;
    protected class_1937 field_11863;
    private class_2680 state;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos.method_10062();
        this.state = state;
    }

    public class_2591<?> method_11017() {
        return type;
    }

    public class_2338 method_11016() {
        return field_11867;
    }

    public class_2680 method_11010() {
        return state;
    }

    public class_1937 method_10997() {
        return field_11863;
    }

    /** writeNbt: what the entity saves (nothing of its own here). */
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
    }

    /** readNbt */
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
    }

    /** toInitialChunkDataNbt: what a client is sent with the chunk (nothing by default). */
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return new class_2487();
    }

    /** toUpdatePacket: none by default. */
    public class_2596<class_2602> method_38235() {
        return null;
    }

    /** markDirty: the stand-in world is never saved, so there is nothing to schedule. */
    public void method_5431() {
    }

    /** The NBT the entity saves (writeNbt into a new compound). */
    public class_2487 saved(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        method_11007(nbt, registries);
        return nbt;
    }

    void placedIn(class_1937 world) {
        field_11863 = world;
    }

    void stateChanged(class_2680 state) {
        this.state = state;
    }

    void read(class_2487 nbt, class_7225.class_7874 registries) {
        method_11014(nbt, registries);
    }
}
