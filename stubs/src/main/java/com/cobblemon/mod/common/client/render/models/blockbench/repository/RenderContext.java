// Stand-in for Cobblemon's RenderContext: typed values (texture, scale, species, ...) a model renders
// with; the keys are on its Companion.
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

import java.util.HashMap;
import java.util.Map;

public class RenderContext {
    public static final Companion Companion = new Companion();

    private final Map<Key, Object> values = new HashMap<>();

    public void put(Key key, Object value) {
        values.put(key, value);
    }

    public Object request(Key key) {
        return values.get(key);
    }

    public record Key(String name) {
    }

    public enum RenderState {
        WORLD
    }

    public static final class Companion {
        private static final Key TEXTURE = new Key("texture");
        private static final Key SCALE = new Key("scale");
        private static final Key SPECIES = new Key("species");
        private static final Key ASPECTS = new Key("aspects");
        private static final Key RENDER_STATE = new Key("render_state");
        private static final Key POSABLE_STATE = new Key("posable_state");
        private static final Key DO_QUIRKS = new Key("do_quirks");

        private Companion() {}

        public Key getTEXTURE() { return TEXTURE; }
        public Key getSCALE() { return SCALE; }
        public Key getSPECIES() { return SPECIES; }
        public Key getASPECTS() { return ASPECTS; }
        public Key getRENDER_STATE() { return RENDER_STATE; }
        public Key getPOSABLE_STATE() { return POSABLE_STATE; }
        public Key getDO_QUIRKS() { return DO_QUIRKS; }
    }
}
