// Stand-in for Cobblemon's FormData: a form's base scale, hitbox and height (in tenths of a block).
package com.cobblemon.mod.common.pokemon;

import net.minecraft.class_4048;

public class FormData {
    private final float baseScale;
    private final class_4048 hitbox;

    public FormData(float baseScale, class_4048 hitbox) {
        this.baseScale = baseScale;
        this.hitbox = hitbox;
    }

    public float getBaseScale() {
        return baseScale;
    }

    public class_4048 getHitbox() {
        return hitbox;
    }

    public float getHeight() {
        return hitbox.field_18068() * 10f;
    }
}
