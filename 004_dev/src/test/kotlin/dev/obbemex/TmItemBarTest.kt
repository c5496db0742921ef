/*
 * Checks the TM item bar by calling the mixin's private static fraction helper through reflection,
 * on stacks whose custom data holds none, one or both of the used and max counts. The expected
 * fraction is the uses left over the max, floored at zero, and -1 whenever either count is
 * missing.
 */
package dev.obbemex

import dev.obbemex.mixin.TmItemBarMixin
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2487
import net.minecraft.class_9279
import net.minecraft.class_9334
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** The mixin is not applied here: its bar logic is run directly on stacks with and without the keys. */
class TmItemBarTest {
    private val fraction = TmItemBarMixin::class.java.getDeclaredMethod("obbemex\$fraction", class_1799::class.java).apply { isAccessible = true }

    private fun stack(used: Int?, max: Int?) = class_1799(class_1802.field_8407).apply {
        val nbt = class_2487()
        used?.let { nbt.method_10569("hwTmUsed", it) }
        max?.let { nbt.method_10569("hwTmMax", it) }
        method_57379(class_9334.field_49628, class_9279.method_57456(nbt))
    }

    /**
     * The helper is static, so it is invoked with a null receiver.
     */
    private fun frac(s: class_1799) = fraction.invoke(null, s) as Float

    @Test
    fun usesLeftGiveTheBarAndOtherStacksKeepTheVanillaOne() {
        assertEquals(0.7f, frac(stack(3, 10)), 1e-6f)
        // 13 × 0.7 = 9.1, which rounds to a bar of 9.
        assertEquals(9, Math.round(13f * frac(stack(3, 10))))
        assertEquals(0f, frac(stack(12, 10)))
        assertEquals(-1f, frac(stack(3, null)))
        assertEquals(-1f, frac(stack(null, 10)))
        assertEquals(-1f, frac(class_1799(class_1802.field_8407)))
    }
}
