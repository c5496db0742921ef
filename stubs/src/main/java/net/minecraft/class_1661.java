// Stand-in for Minecraft's PlayerInventory: its player, 36 main slots (0-8 the hotbar), the selected
// hotbar slot, the armour (slots 36-39, feet to head) and the off hand (slot 40).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1661 implements class_1263 {
    public final class_1657 field_7546;
    public final List<class_1799> field_7547 = new ArrayList<>(Collections.nCopies(36, class_1799.field_8037));
    public int field_7545;
    private final List<class_1799> armor = new ArrayList<>(Collections.nCopies(4, class_1799.field_8037));
    private class_1799 offHand = class_1799.field_8037;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    @Override
    public int method_5439() {
        return 41;
    }

    @Override
    public boolean method_5442() {
        return offHand.method_7960() && field_7547.stream().allMatch(class_1799::method_7960)
                && armor.stream().allMatch(class_1799::method_7960);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 s = method_5438(slot);
        return s.method_7960() ? class_1799.field_8037 : s.method_7971(amount);
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 s = method_5438(slot);
        method_5447(slot, class_1799.field_8037);
        return s;
    }

    /**
     * Does nothing here, while the game's PlayerInventory counts each change.
     */
    @Override
    public void method_5431() {}

    /**
     * Always true here, while the game's check needs this inventory's player not removed and the
     * given player within 8 blocks.
     */
    @Override
    public boolean method_5443(class_1657 player) {
        return true;
    }

    @Override
    public void method_5448() {
        field_7547.replaceAll(s -> class_1799.field_8037);
        armor.replaceAll(s -> class_1799.field_8037);
        offHand = class_1799.field_8037;
    }

    @Override
    public class_1799 method_5438(int slot) {
        if (slot >= 0 && slot < field_7547.size()) return field_7547.get(slot);
        if (slot >= 36 && slot < 40) return armor.get(slot - 36);
        return slot == 40 ? offHand : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < field_7547.size()) field_7547.set(slot, stack);
        else if (slot >= 36 && slot < 40) armor.set(slot - 36, stack);
        else if (slot == 40) offHand = stack;
    }

    /** Merges into stacks of the same item, then fills empty slots; what is left is dropped (printed). */
    public void method_7398(class_1799 stack) {
        int left = stack.method_7947();
        // Merges only into main slots in order, while the game tries the selected slot and off
        // hand first.
        for (int i = 0; i < field_7547.size() && left > 0; i++) {
            class_1799 s = field_7547.get(i);
            if (s.method_7960() || !s.canStackWith(stack)) continue;
            int add = Math.min(left, s.method_7914() - s.method_7947());
            if (add > 0) {
                s.method_7939(s.method_7947() + add);
                left -= add;
            }
        }
        for (int i = 0; i < field_7547.size() && left > 0; i++) {
            if (!field_7547.get(i).method_7960()) continue;
            int put = Math.min(left, stack.method_7914());
            field_7547.set(i, stack.method_46651(put));
            left -= put;
        }
        // Prints the rest, while the game's player drops it as an item.
        if (left > 0) host.Host.print("dropped " + stack.method_46651(left));
    }

    class_1799 offHand() {
        return offHand;
    }
}
