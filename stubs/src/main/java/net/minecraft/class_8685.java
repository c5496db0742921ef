// Stand-in for Minecraft's SkinTextures: a skin texture and its model (slim or wide).
package net.minecraft;

public record class_8685(class_2960 comp_1626, class_7920 comp_1629) {
    /** The skin every player shows here: the default wide skin. */
    static final class_8685 DEFAULT = new class_8685(
            class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"), class_7920.field_41123);

    /** Stand-in for SkinTextures.Model. */
    public enum class_7920 {
        /** slim */ field_41122,
        /** wide */ field_41123
    }
}
