// Stand-in for Minecraft's Inventory: numbered stacks that can be read, taken and set.
package net.minecraft;

public interface class_1263 {
    int method_5439();

    boolean method_5442();

    class_1799 method_5438(int slot);

    /** Takes up to {@code amount} from the slot. */
    class_1799 method_5434(int slot, int amount);

    /** Takes the whole stack out of the slot. */
    class_1799 method_5441(int slot);

    void method_5447(int slot, class_1799 stack);

    void method_5431();

    boolean method_5443(class_1657 player);

    void method_5448();
}
