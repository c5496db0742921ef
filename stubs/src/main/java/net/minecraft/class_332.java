// Stand-in for Minecraft's DrawContext: records what is drawn (texts, items, textures, tooltips,
// models and fills), with positions after the matrix transforms, for the host to print. Parts
// wholly outside the active scissor are not drawn.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.joml.Vector3f;

/**
 * Minecraft's DrawContext renders pixels, but this stub logs each draw as one text line instead,
 * ignoring text colour, shadow flags and texture sizes, and it logs a shape that is only partly
 * inside the scissor whole rather than clipping it.
 */
public class class_332 {
    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers = new class_4597.class_4598();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<String> drawn = new ArrayList<>();

    public class_332(class_310 client) {
        this.client = client;
    }

    /** What was drawn, one line each, in order ("fill ..." lines included). */
    public List<String> drawn() {
        return drawn;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public class_4597.class_4598 method_51450() {
        return vertexConsumers;
    }

    public int method_51421() {
        return client.method_22683().method_4486();
    }

    public int method_51443() {
        return client.method_22683().method_4502();
    }

    /** Draws what the vertex consumers hold. */
    public void method_51452() {
        // Logs one line per render layer at the matrix origin, where Minecraft would flush the
        // buffered geometry to the screen.
        for (Map.Entry<class_1921, class_4588> e : vertexConsumers.drain().entrySet()) {
            int[] at = point(0, 0);
            drawn.add("model " + e.getKey() + " " + e.getValue().vertices() + " vertices at " + at[0] + "," + at[1]);
        }
    }

    // --- scissor ---

    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] top = scissors.peek();
        scissors.push(top == null ? new int[] {x1, y1, x2, y2}
                : new int[] {Math.max(x1, top[0]), Math.max(y1, top[1]), Math.min(x2, top[2]), Math.min(y2, top[3])});
    }

    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("scissor stack underflow");
        scissors.pop();
    }

    // --- fills ---

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fill(x1, y1, x2, y2, String.format("#%08X", color));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        fill(x1, y1, x2, y2, String.format("#%08X-#%08X", colorTop, colorBottom));
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    private void fill(int x1, int y1, int x2, int y2, String color) {
        int[] r = rect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
        if (r != null) drawn.add("fill " + r[0] + "," + r[1] + " " + r[2] + "," + r[3] + " " + color);
    }

    // --- text ---

    /** Returns the x after the text. */
    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        int width = renderer.method_1727(text);
        int[] r = rect(x, y, x + width, y + renderer.field_2000);
        if (r != null && !text.isEmpty()) drawn.add("text \"" + text + "\" at " + r[0] + "," + r[1]);
        return x + width;
    }

    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(renderer, text.getString(), x, y, color, shadow);
    }

    public int method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return method_51433(renderer, class_327.string(text), x, y, color, shadow);
    }

    public int method_25303(class_327 renderer, String text, int x, int y, int color) {
        return method_51433(renderer, text, x, y, color, true);
    }

    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        return method_51439(renderer, text, x, y, color, true);
    }

    public int method_35720(class_327 renderer, class_5481 text, int x, int y, int color) {
        return method_51430(renderer, text, x, y, color, true);
    }

    /** Centred on {@code centerX}. */
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_25300(renderer, text.getString(), centerX, y, color);
    }

    /** Centred on {@code centerX}. */
    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_51433(renderer, text, centerX - renderer.method_1727(text) / 2, y, color, true);
    }

    // --- textures and items ---

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        int[] r = rect(x, y, x + width, y + height);
        if (r != null) {
            drawn.add("texture " + texture + " at " + r[0] + "," + r[1] + " size " + (r[2] - r[0]) + "x" + (r[3] - r[1])
                    + " from " + (int) u + "," + (int) v + " " + regionWidth + "x" + regionHeight);
        }
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
        method_25293(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /**
     * Minecraft renders every item's model, but this stub logs the stack as a line and draws a
     * model only for items with a Fabric builtin renderer.
     */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        int[] r = rect(x, y, x + 16, y + 16);
        if (r != null) drawn.add("item " + stack + " at " + r[0] + "," + r[1]);
        // an item drawn by code (Fabric's builtin item renderers) draws its model in the gui slot
        var custom = net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry.INSTANCE.get(stack.method_7909());
        if (r == null || custom == null) return;
        matrices.method_22903();
        matrices.method_46416(x, y, 0);
        custom.render(stack, class_811.field_4317, matrices, vertexConsumers, 0xF000F0, 0);
        method_51452();
        matrices.method_22909();
    }

    /** The count (when not 1) at the slot's bottom right. */
    public void method_51431(class_327 renderer, class_1799 stack, int x, int y) {
        method_51432(renderer, stack, x, y, null);
    }

    /** {@code countLabel} in place of the count when given. */
    public void method_51432(class_327 renderer, class_1799 stack, int x, int y, String countLabel) {
        // Minecraft also draws the durability bar and cooldown overlay here; this stub draws only
        // the count text.
        if (stack.method_7960()) return;
        String label = countLabel != null ? countLabel : stack.method_7947() != 1 ? String.valueOf(stack.method_7947()) : null;
        if (label != null) method_51433(renderer, label, x + 17 - renderer.method_1727(label), y + 9, 0xFFFFFF, true);
    }

    // --- tooltips ---

    public void method_51446(class_327 renderer, class_1799 stack, int x, int y) {
        method_51434(renderer, class_437.method_25408(client, stack), x, y);
    }

    public void method_51438(class_327 renderer, class_2561 text, int x, int y) {
        method_51434(renderer, List.of(text), x, y);
    }

    public void method_51437(class_327 renderer, List<class_2561> lines, Optional<class_5632> data, int x, int y) {
        // The tooltip data argument is ignored, unlike Minecraft, which draws its component inside
        // the tooltip.
        method_51434(renderer, lines, x, y);
    }

    public void method_51434(class_327 renderer, List<class_2561> lines, int x, int y) {
        tooltip(lines.stream().map(class_2561::getString).toList(), x, y);
    }

    public void method_51447(class_327 renderer, List<? extends class_5481> lines, int x, int y) {
        tooltip(lines.stream().map(class_327::string).toList(), x, y);
    }

    private void tooltip(List<String> lines, int x, int y) {
        if (lines.isEmpty()) return;
        // Logged at the given point, whereas Minecraft offsets the tooltip from the cursor and
        // keeps it on screen.
        int[] at = point(x, y);
        drawn.add("tooltip at " + at[0] + "," + at[1] + ": " + String.join(" | ", lines));
    }

    // --- positions ---

    private int[] point(float x, float y) {
        Vector3f p = matrices.method_23760().method_23761().transformPosition(new Vector3f(x, y, 0));
        return new int[] {Math.round(p.x), Math.round(p.y)};
    }

    /** The rectangle after the transforms, or null when it lies wholly outside the scissor. */
    private int[] rect(int x1, int y1, int x2, int y2) {
        int[] a = point(x1, y1);
        int[] b = point(x2, y2);
        int[] r = {Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1])};
        int[] s = scissors.peek();
        if (s != null && (r[2] <= s[0] || r[0] >= s[2] || r[3] <= s[1] || r[1] >= s[3])) return null;
        return r;
    }
}
