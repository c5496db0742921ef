package dev.ixnedor.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1011
import net.minecraft.class_1043
import net.minecraft.class_2960
import net.minecraft.class_310

/** A plain white texture for the boards' coloured quads (the colour comes from the vertices). */
@Environment(EnvType.CLIENT)
object WhiteTex {
    private val ID: class_2960 = class_2960.method_60655("ixnedor", "white")
    /**
     * Set after the first registration; later calls only return the id.
     */
    private var registered = false

    /** Registers the texture on first use. */
    fun id(): class_2960 {
        if (!registered) {
            val img = class_1011(16, 16, false)
            // -1 is 0xFFFFFFFF, opaque white, so the vertex colours come through unchanged.
            for (x in 0 until 16) for (y in 0 until 16) img.method_4305(x, y, -1)
            class_310.method_1551().field_1764.method_4616(ID, class_1043(img))
            registered = true
        }
        return ID
    }
}
