// Stand-in for Minecraft's RenderLayer: how a texture is drawn (entity translucent or cutout,
// with or without back-face culling).
package net.minecraft;

/**
 * This stub holds only a name and a texture, unlike Minecraft's layer, which also carries its
 * vertex format and render state.
 */
public record class_1921(String name, class_2960 texture) {
    public static class_1921 method_23580(class_2960 texture) {
        return new class_1921("entity_translucent", texture);
    }

    public static class_1921 method_23689(class_2960 texture) {
        return new class_1921("entity_translucent_cull", texture);
    }

    public static class_1921 method_23578(class_2960 texture) {
        return new class_1921("entity_cutout_no_cull", texture);
    }

    public static class_1921 method_23594() {
        return new class_1921("lines", null);
    }

    public static class_1921 method_23576(class_2960 texture) {
        return new class_1921("entity_cutout", texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "(" + texture + ")";
    }

    public static class_1921 method_49042() {
        return new class_1921("debug_quads", null);
    }
}
