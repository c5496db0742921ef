// Stand-in for Minecraft's DataComponentTypes: the components the mods set on stacks. Text values
// are kept in NBT as JSON strings.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public final class class_9334 {
    private class_9334() {}

    /** custom_data */
    public static final class_9331<class_9279> field_49628 = new class_9331<>("minecraft:custom_data",
            c -> c.method_57461(), nbt -> class_9279.method_57456((class_2487) nbt));
    /** custom_name */
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name",
            class_9334::textToNbt, class_9334::textFromNbt);
    /** lore */
    public static final class_9331<class_9290> field_49632 = new class_9331<>("minecraft:lore",
            lore -> new ArrayList<Object>(lore.lines().stream().map(class_9334::textToNbt).toList()),
            nbt -> new class_9290(((List<?>) nbt).stream().map(class_9334::textFromNbt).toList()));
    /** custom_model_data */
    public static final class_9331<class_9280> field_49637 = new class_9331<>("minecraft:custom_model_data",
            c -> c.value(), nbt -> new class_9280(((Number) nbt).intValue()));

    /** max_damage */
    public static final class_9331<Integer> field_50072 = new class_9331<>("minecraft:max_damage",
            v -> v, nbt -> ((Number) nbt).intValue());
    /** max_stack_size */
    public static final class_9331<Integer> field_50071 = new class_9331<>("minecraft:max_stack_size",
            v -> v, nbt -> ((Number) nbt).intValue());
    /** rarity */
    public static final class_9331<class_1814> field_50073 = new class_9331<>("minecraft:rarity",
            v -> v.name(), nbt -> class_1814.valueOf(String.valueOf(nbt)));

    static final List<class_9331<?>> ALL = List.of(field_49628, field_49631, field_49632, field_49637,
            field_50072, field_50071, field_50073);

    /**
     * Only the text's plain string is kept, so styles and child parts are lost, unlike Minecraft,
     * whose text codec keeps them.
     */
    private static Object textToNbt(class_2561 text) {
        return new JsonPrimitive(text.getString()).toString();
    }

    /**
     * Only a JSON string or an object's "text" key is read; styles and "extra" parts are not,
     * unlike Minecraft.
     */
    private static class_2561 textFromNbt(Object nbt) {
        String s = String.valueOf(nbt);
        try {
            JsonElement json = JsonParser.parseString(s);
            if (json.isJsonPrimitive()) return class_2561.method_43470(json.getAsString());
            if (json.isJsonObject() && json.getAsJsonObject().has("text")) {
                return class_2561.method_43470(json.getAsJsonObject().get("text").getAsString());
            }
        } catch (RuntimeException e) {
            // not JSON: the string itself
        }
        return class_2561.method_43470(s);
    }
}
