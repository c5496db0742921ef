package dev.bridenex

import net.minecraft.class_1657
import net.minecraft.class_1735
import net.minecraft.class_1799

/**
 * One cell of the 6×9 bag grid: hidden while the panel is, takes items only into the unlocked
 * part of the page, and gives them up only while the bag may be written.
 */
class BackpackStorageSlot(private val storage: BackpackStorage, index: Int, x: Int, y: Int) :
    class_1735(storage, index, x, y) {

    /**
     * A disabled slot is neither drawn nor clickable.
     */
    override fun method_7682(): Boolean = !storage.hiddenOnClient()

    /**
     * With unlockedInPage 18, only cells 0 to 17 accept items; restricted items are refused in
     * every cell.
     */
    override fun method_7680(stack: class_1799): Boolean =
        method_34266() < storage.unlockedInPage() && BackpackRestrictions.allowed(stack)

    override fun method_7674(player: class_1657): Boolean = storage.writable()
}
