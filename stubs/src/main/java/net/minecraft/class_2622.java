// Stand-in for Minecraft's BlockEntityUpdateS2CPacket: a block entity's sync NBT for the clients;
// applied, the client's block entity at that position reads it.
package net.minecraft;

public final class class_2622 implements class_2596<class_2602> {
    private final class_2338 pos;
    private final class_2487 nbt;

    private class_2622(class_2338 pos, class_2487 nbt) {
        this.pos = pos;
        this.nbt = nbt;
    }

    /** create: from the entity's initial chunk data NBT. */
    public static class_2622 method_38585(class_2586 entity) {
        class_1937 world = entity.method_10997();
        class_7225.class_7874 registries = world != null ? world.method_30349() : new class_7225.class_7874() {};
        return new class_2622(entity.method_11016(), entity.method_16887(registries));
    }

    void apply(class_1937 clientWorld) {
        class_2586 entity = clientWorld.method_8321(pos);
        if (entity != null) entity.read(nbt, clientWorld.method_30349());
    }
}
