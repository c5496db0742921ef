// Stand-in for Minecraft's TextureManager: the textures registered under ids.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        // The game closes a replaced texture; this stub leaves it open.
        textures.put(id, texture);
    }

    /** Drops the texture under {@code id} and frees its image. */
    public void method_4615(class_2960 id) {
        class_1044 texture = textures.remove(id);
        if (texture != null) texture.close();
    }
}
