package dev.midarex.block

import net.minecraft.class_1747
import net.minecraft.class_1792
import net.minecraft.class_2378
import net.minecraft.class_2591
import net.minecraft.class_2960
import net.minecraft.class_4970
import net.minecraft.class_7923

/** The banner block, its block entity type and its item, registered on first use. */
object BannerBlocks {
    private fun id(path: String): class_2960 = class_2960.method_60655("midarex", path)

    val BLOCK: BannerBlock =
        class_2378.method_10230(class_7923.field_41175, id("banner"), BannerBlock(class_4970.class_2251.method_9637()))

    /**
     * This uses BLOCK, so it must stay declared after it, because Kotlin initializes these
     * properties top to bottom. The same order decides registration order.
     */
    val BLOCK_ENTITY: class_2591<BannerBlockEntity> = class_2378.method_10230(
        class_7923.field_41181, id("banner"), class_2591.class_2592.method_20528(::BannerBlockEntity, BLOCK).method_11034(null))

    /** Item name -> item; the creative tab lists these. */
    val ITEMS: Map<String, class_1792> = mapOf(
        "banner" to class_2378.method_10230(class_7923.field_41178, id("banner"), class_1747(BLOCK, class_1792.class_1793())))

    /** Whether the creative tab shows the banner items; the client sets it at start. */
    private var creativeTabVisible: () -> Boolean = { true }

    /**
     * Stores the function, not its result, so the tab check sees the current answer each time it
     * is asked.
     */
    fun setCreativeTabVisible(visible: () -> Boolean) {
        creativeTabVisible = visible
    }
}
