// Stand-in for Minecraft's Items: air and the items the mods name, in the item registry, with the
// Cobblemon items the mods name by id.
package net.minecraft;

import com.cobblemon.mod.common.item.PokeBallItem;
import com.cobblemon.mod.common.item.PokemonItem;

public final class class_1802 {
    private class_1802() {}

    static final class_1792 AIR = register("minecraft", "air", new class_1792());
    public static final class_1792 field_8162 = AIR;
    public static final class_1792 field_8106 = register("minecraft", "chest", new class_1792());
    public static final class_1792 field_8407 = register("minecraft", "paper", new class_1792());
    public static final class_1792 field_8695 = register("minecraft", "gold_ingot", new class_1792());
    public static final class_1792 field_8077 = register("minecraft", "barrier", new class_1792());
    public static final class_1792 field_8882 = register("minecraft", "egg", new class_1792(16, 0));
    public static final class_1792 field_8634 = register("minecraft", "ender_pearl", new class_1792(16, 0));
    public static final class_1792 field_8204 = register("minecraft", "filled_map", new class_1792());
    public static final class_1792 field_8789 = register("minecraft", "red_bed", new class_1792(1, 0));
    public static final class_1792 field_8255 = register("minecraft", "grass_block", new class_1792());

    static {
        register("minecraft", "gold_nugget", new class_1792());
        register("cobblemon", "poke_ball", new PokeBallItem());
        register("cobblemon", "great_ball", new PokeBallItem());
        register("minecraft", "sand", new class_1792());
        register("minecraft", "red_sand", new class_1792());
        register("cobblemon", "pokemon_item", new PokemonItem());
    }

    private static class_1792 register(String namespace, String path, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(namespace, path), item);
    }

    /** Called by Registries so that the items are in the registry before it is read. */
    static void bootstrap() {}
}
