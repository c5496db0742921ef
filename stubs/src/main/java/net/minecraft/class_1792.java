// Stand-in for Minecraft's Item: a stack size, a durability (0 = none) and a name made from its
// registry id ("gold_nugget" is "Gold Nugget").
package net.minecraft;

import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Collectors;

public class class_1792 implements class_1935 {
    private final int maxCount;
    private final int maxDamage;

    public class_1792() {
        this(64, 0);
    }

    public class_1792(int maxCount, int maxDamage) {
        this.maxCount = maxCount;
        this.maxDamage = maxDamage;
    }

    public class_1792(class_1793 settings) {
        // Settings give only a stack size here, so these items never have durability.
        this(settings.maxCount, 0);
    }

    /** Extra tooltip data for a stack of this item: none unless the item says otherwise. */
    public Optional<class_5632> method_32346(class_1799 stack) {
        return Optional.empty();
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public class_1799 method_7854() {
        return new class_1799(this);
    }

    /** The translation key: item.<namespace>.<path>. */
    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.namespace() + "." + id.path();
    }

    /** The name a stack of this item shows when it has no custom name. */
    public class_2561 method_7864(class_1799 stack) {
        String path = class_7923.field_41178.method_10221(this).path();
        // Built from the id here; Minecraft's gives the translated key.
        return class_2561.method_43470(Arrays.stream(path.split("_"))
                .map(w -> w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1))
                .collect(Collectors.joining(" ")));
    }

    /** Adds this item's own tooltip lines for {@code stack}: none unless the item says otherwise. */
    public void method_7851(class_1799 stack, class_9635 context, java.util.List<class_2561> tooltip, class_1836 type) {}

    /** Whether a stack of this item shows the enchantment glint: not unless the item says otherwise. */
    public boolean method_7886(class_1799 stack) {
        return false;
    }

    int maxCount() {
        return maxCount;
    }

    int maxDamage() {
        return maxDamage;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    /** Stand-in for Item.Settings: the stack size. */
    public static class class_1793 {
        private int maxCount = 64;

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }

    /** Stand-in for Item.TooltipContext: where a tooltip is built. */
    public interface class_9635 {
        class_9635 field_51353 = new class_9635() {};

        static class_9635 method_59528(class_1937 world) {
            return new class_9635() {};
        }
    }
}
