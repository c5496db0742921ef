// Stand-in for Minecraft's SimpleInventory: a fixed number of stacks in a list.
package net.minecraft;

public class class_1277 implements class_1263 {
    private final class_2371<class_1799> stacks;

    public class_1277(int size) {
        stacks = class_2371.method_10213(size, class_1799.field_8037);
    }

    @Override public int method_5439() { return stacks.size(); }

    @Override public boolean method_5442() { return stacks.stream().allMatch(class_1799::method_7960); }

    @Override public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037;
    }

    @Override public class_1799 method_5434(int slot, int amount) {
        class_1799 s = method_5438(slot);
        return s.method_7960() ? class_1799.field_8037 : s.method_7971(amount);
    }

    @Override public class_1799 method_5441(int slot) {
        class_1799 s = method_5438(slot);
        if (slot >= 0 && slot < stacks.size()) stacks.set(slot, class_1799.field_8037);
        return s;
    }

    @Override public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < stacks.size()) stacks.set(slot, stack);
    }

    /**
     * Does nothing here, while the game's SimpleInventory notifies its listeners on markDirty.
     */
    @Override public void method_5431() {}

    @Override public boolean method_5443(class_1657 player) { return true; }

    @Override public void method_5448() { stacks.replaceAll(s -> class_1799.field_8037); }
}
