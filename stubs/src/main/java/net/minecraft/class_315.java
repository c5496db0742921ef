// Stand-in for Minecraft's GameOptions: the HUD-hidden option, the view distance, fov, perspective, and the attack,
// use and drop keys.
package net.minecraft;

public class class_315 {
    public boolean field_1842;
    /** View distance in chunks. */
    private final class_7172<Integer> viewDistance = new class_7172<>(12);

    public class_7172<Integer> method_42503() {
        return viewDistance;
    }

    /** Bound to the left mouse button. */
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, "key.categories.gameplay");
    /** Bound to Q. */
    public final class_304 field_1869 = new class_304("key.drop", class_3675.class_307.field_1668, 81, "key.categories.inventory");
    /** Bound to the right mouse button. */
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay");
    /** Field of view in degrees. */
    private final class_7172<Integer> fov = new class_7172<>(70);
    /**
     * Always the same value here; in the game, F5 cycles the view.
     */
    private final class_5498 perspective = class_5498.field_26664;

    public class_7172<Integer> method_41808() {
        return fov;
    }

    public class_5498 method_31044() {
        return perspective;
    }
}
