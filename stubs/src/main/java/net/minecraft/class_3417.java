// Stand-in for Minecraft's SoundEvents: the sounds the mods name, in the sound registry, with the
// other sound ids the mods name (vanilla and Cobblemon).
package net.minecraft;

public final class class_3417 {
    private class_3417() {}

    /** ui.button.click */
    public static final class_6880<class_3414> field_15015 = entry("minecraft", "ui.button.click");
    /** block.note_block.pling */
    public static final class_6880<class_3414> field_14793 = entry("minecraft", "block.note_block.pling");

    static {
        for (String id : new String[] {"ui.toast.challenge_complete", "block.note_block.bass", "block.anvil.use"}) {
            register("minecraft", id);
        }
        for (String id : new String[] {"item.pokedex.click", "pc.on", "pc.off"}) register("cobblemon", id);
    }

    private static class_3414 register(String namespace, String path) {
        class_2960 id = class_2960.method_60655(namespace, path);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    private static class_6880<class_3414> entry(String namespace, String path) {
        class_3414 event = register(namespace, path);
        return () -> event;
    }

    /** Called by Registries so that the sounds are in the registry before it is read. */
    static void bootstrap() {}
}
