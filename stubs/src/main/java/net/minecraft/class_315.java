// Stand-in for Minecraft's GameOptions: the HUD-hidden option and the attack and use keys.
package net.minecraft;

public class class_315 {
    public boolean field_1842;
    /** Bound to the left mouse button. */
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, "key.categories.gameplay");
    /** Bound to the right mouse button. */
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay");
}
