// Stand-in for Minecraft's ItemStack: an item, a count, a damage and data components; written to
// and read from NBT as {id, count, components}.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private static final String DAMAGE = "minecraft:damage";
    private static final String MAX_DAMAGE = "minecraft:max_damage";

    private final class_1792 item;
    private int count;
    private int damage;
    private int maxDamage;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? class_1802.field_8162 : item.method_8389();
        this.count = count;
        this.maxDamage = this.item.maxDamage();
    }

    public boolean method_7960() {
        return this == field_8037 || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public void method_7934(int amount) {
        count -= amount;
    }

    /** Takes up to {@code amount} off this stack and returns them as a new stack. */
    public class_1799 method_7971(int amount) {
        int n = Math.min(amount, method_7947());
        class_1799 part = method_46651(n);
        method_7934(n);
        return part;
    }

    /** Same item and components. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.canStackWith(b);
    }

    public int method_7914() {
        return item.maxCount();
    }

    public boolean method_7963() {
        return maxDamage > 0;
    }

    public int method_7919() {
        return damage;
    }

    public int method_7936() {
        return maxDamage;
    }

    public class_1799 method_7972() {
        return method_46651(count);
    }

    public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.damage = damage;
        copy.maxDamage = maxDamage;
        copy.components.putAll(components);
        return copy;
    }

    /** The custom name, else the item's name. */
    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : item.method_7864(this);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** The name, then the lore lines. */
    public List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(method_7964());
        class_9290 lore = method_57824(class_9334.field_49632);
        if (lore != null) lines.addAll(lore.lines());
        return lines;
    }

    /** Extra tooltip data, as the item gives it. */
    public Optional<class_5632> method_32347() {
        return item.method_32346(this);
    }

    public class_2520 method_57358(class_7225.class_7874 registries) {
        if (method_7960()) throw new IllegalStateException("Cannot encode empty ItemStack");
        class_2487 nbt = new class_2487();
        nbt.put("id", class_7923.field_41178.method_10221(item).toString());
        nbt.put("count", count);
        class_2487 parts = componentsNbt();
        if (parts.keys().iterator().hasNext()) nbt.put("components", parts);
        return nbt;
    }

    private class_2487 componentsNbt() {
        class_2487 parts = new class_2487();
        if (maxDamage != item.maxDamage()) parts.put(MAX_DAMAGE, maxDamage);
        if (damage != 0) parts.put(DAMAGE, damage);
        for (Map.Entry<class_9331<?>, Object> e : components.entrySet()) parts.put(e.getKey().id(), e.getKey().write(e.getValue()));
        return parts;
    }

    /** Same item and components (the count aside). */
    boolean canStackWith(class_1799 other) {
        return item == other.item && componentsNbt().equals(other.componentsNbt());
    }

    /** The stack the NBT describes; empty when its id is not a registered item or a part is malformed. */
    public static Optional<class_1799> method_57360(class_7225.class_7874 registries, class_2520 nbt) {
        if (!(nbt instanceof class_2487 c) || !(c.get("id") instanceof String id)) return Optional.empty();
        class_2960 itemId = class_2960.method_12829(id);
        if (itemId == null || !class_7923.field_41178.method_10250(itemId)) return Optional.empty();
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(itemId),
                c.get("count") instanceof Number n ? n.intValue() : 1);
        try {
            class_2487 parts = c.method_10562("components");
            for (String key : parts.keys()) {
                Object value = parts.get(key);
                if (key.equals(DAMAGE)) stack.damage = ((Number) value).intValue();
                else if (key.equals(MAX_DAMAGE)) stack.maxDamage = ((Number) value).intValue();
                else for (class_9331<?> type : componentTypes()) if (type.id().equals(key)) stack.components.put(type, type.read(value));
            }
        } catch (RuntimeException e) {
            return Optional.empty();
        }
        return Optional.of(stack);
    }

    /** The game's components and those the mods registered. */
    private static List<class_9331<?>> componentTypes() {
        List<class_9331<?>> types = new ArrayList<>(class_9334.ALL);
        class_7923.field_49658.forEach(types::add);
        return types;
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }

    /** Whether the item is in the tag (bound on the item registry). */
    public boolean method_31573(class_6862<class_1792> tag) {
        return class_7923.field_41178.method_40266(tag)
                .map(list -> { for (class_6880<class_1792> e : list) if (e.comp_349() == method_7909()) return true; return false; })
                .orElse(false);
    }
}
