// Stand-in for Minecraft's GameOptions: the HUD-hidden option, the attack key and the drop key.
package net.minecraft;

public class class_315 {
    public boolean field_1842;
    /** Bound to the left mouse button. */
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, "key.categories.gameplay");
    /** Bound to Q. */
    public final class_304 field_1869 = new class_304("key.drop", class_3675.class_307.field_1668, 81, "key.categories.inventory");
}
