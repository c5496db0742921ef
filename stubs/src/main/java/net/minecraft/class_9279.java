// Stand-in for Minecraft's NbtComponent (custom data): an NBT compound kept as a copy.
package net.minecraft;

public final class class_9279 {
    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.copy());
    }

    /** Changes the custom data of {@code stack} (an empty compound when it has none). */
    public static void method_57452(class_9331<class_9279> type, class_1799 stack, java.util.function.Consumer<class_2487> change) {
        class_9279 old = stack.method_57824(type);
        class_2487 nbt = old == null ? new class_2487() : old.method_57461();
        change.accept(nbt);
        // An empty compound is still set here; Minecraft removes the component instead.
        stack.method_57379(type, method_57456(nbt));
    }

    public class_2487 method_57461() {
        return nbt.copy();
    }

    public boolean method_57450(String key) {
        return nbt.method_10545(key);
    }

    public class_2487 method_57463() {
        return nbt.copy();
    }

    @Override
    public String toString() {
        return nbt.toString();
    }
}
