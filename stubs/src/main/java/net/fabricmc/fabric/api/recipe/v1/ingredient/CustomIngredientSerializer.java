// Stand-in for Fabric API's CustomIngredientSerializer: how a custom ingredient is saved and synced,
// registered under its id (an id registered twice fails).
package net.fabricmc.fabric.api.recipe.v1.ingredient;

import com.mojang.serialization.MapCodec;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public interface CustomIngredientSerializer<T extends CustomIngredient> {
    Map<class_2960, CustomIngredientSerializer<?>> REGISTERED = new HashMap<>();

    class_2960 getIdentifier();

    MapCodec<T> getCodec(boolean allowEmpty);

    class_9139<class_9129, T> getPacketCodec();

    static void register(CustomIngredientSerializer<?> serializer) {
        if (REGISTERED.putIfAbsent(serializer.getIdentifier(), serializer) != null) {
            throw new IllegalArgumentException("CustomIngredientSerializer with id " + serializer.getIdentifier() + " already registered");
        }
    }
}
