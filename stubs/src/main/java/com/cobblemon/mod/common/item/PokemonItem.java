// Stand-in for Cobblemon's PokemonItem: an item showing a species (kept in the stack's custom data)
// and named after it.
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.pokemon.Species;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public class PokemonItem extends class_1792 {
    public PokemonItem() {
        super(1, 0);
    }

    public static class_1799 from(Species species, String[] aspects) {
        return from(species, aspects, 1);
    }

    public static class_1799 from(Species species, String[] aspects, int count) {
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "pokemon_item")), count);
        class_2487 data = new class_2487().method_10582("species", species.getName())
                .method_10582("aspects", String.join(",", aspects));
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(data));
        return stack;
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        class_9279 data = stack.method_57824(class_9334.field_49628);
        String species = data == null ? "" : data.method_57461().method_10558("species");
        // Uses the species' raw name, where Cobblemon shows its translated name.
        return species.isEmpty() ? super.method_7864(stack) : class_2561.method_43470(species);
    }
}
