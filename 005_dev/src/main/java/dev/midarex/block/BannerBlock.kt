package dev.midarex.block

import net.minecraft.class_1937
import net.minecraft.class_2248
import net.minecraft.class_2338
import net.minecraft.class_2343
import net.minecraft.class_2586
import net.minecraft.class_2680
import net.minecraft.class_3965
import net.minecraft.class_4970

/** The banner block: right-clicking it rolls; its block entity carries the in-world display. */
class BannerBlock(settings: class_4970.class_2251) : class_2248(settings), class_2343 {

    override fun method_10123(pos: class_2338, state: class_2680): class_2586 = BannerBlockEntity(pos, state)

    companion object {
        /** The banner position a click at [hit] rolls at, or null when no banner block is there. */
        fun rollTargetAt(world: class_1937, hit: class_3965): class_2338? {
            val pos = hit.method_17777()
            // This checks the block at the hit position itself, not the neighbour on the hit face.
            // Clicking any face of a banner yields that banner's position; any other block yields
            // null.
            return if (world.method_8320(pos).method_26204() is BannerBlock) pos else null
        }
    }
}
