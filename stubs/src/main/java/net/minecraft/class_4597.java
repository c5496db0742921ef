// Stand-in for Minecraft's VertexConsumerProvider: hands out a vertex consumer per render layer.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** Stand-in for VertexConsumerProvider.Immediate: keeps one consumer per layer until drawn. */
    class class_4598 implements class_4597 {
        private final Map<class_1921, class_4588> buffers = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return buffers.computeIfAbsent(layer, l -> new class_4588());
        }

        /** Empties the buffers, returning what each layer held. */
        public Map<class_1921, class_4588> drain() {
            Map<class_1921, class_4588> drawn = new LinkedHashMap<>(buffers);
            buffers.clear();
            return drawn;
        }
    }
}
