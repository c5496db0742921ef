// Stand-in for Minecraft's VertexConsumerProvider: hands out a vertex consumer per render layer.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joml.Vector3f;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** Stand-in for VertexConsumerProvider.Immediate: keeps one consumer per layer until drawn. */
    class class_4598 implements class_4597 {
        private final Map<class_1921, class_4588> buffers = new LinkedHashMap<>();
        private final List<String> drawn = new ArrayList<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return buffers.computeIfAbsent(layer, l -> new class_4588());
        }

        /** Draws what is pending: here it stays in the buffers until the host prints and empties them. */
        public void method_22993() {
        }

        /** Empties the buffers, returning what each layer held. */
        public Map<class_1921, class_4588> drain() {
            Map<class_1921, class_4588> drawn = new LinkedHashMap<>(buffers);
            buffers.clear();
            return drawn;
        }

        /** Texts and items drawn in the world through these buffers (the text and item renderers record them). */
        public void record(String line) {
            drawn.add(line);
        }

        public List<String> drawnInWorld() {
            return drawn;
        }

        /** A world position as the records print it. */
        public static String pos(Vector3f p) {
            return String.format(Locale.ROOT, "%.2f,%.2f,%.2f", p.x, p.y, p.z);
        }
    }
}
