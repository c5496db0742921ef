/*
 * Holds one player's backpack as a 270-slot list split into 54-slot pages, plus the purchased slot
 * count, current page and two flags. The setters clamp slots to 0..216 and page to 0..4. Unlock
 * and stuck counts derive from slots, while the premium page follows BackpackDataAccess.premium
 * for this uuid. Any change made through setAll or markDirty leaves dirty set until clearDirty.
 */
package dev.bridenex

import java.util.UUID
import net.minecraft.class_1799
import net.minecraft.class_2371

/**
 * Per-player backpack state.
 */
class BackpackData(val uuid: UUID) {

    var slots: Int = 0                  // purchased view width (0..216)
        set(value) { field = value.coerceIn(0, BackpackApi.UPGRADE_SLOTS) }
    var page: Int = 0                   // 0..4 (4 = premium page 5)
        set(value) { field = value.coerceIn(0, BackpackApi.UPGRADE_PAGES) }
    var panelOpen = true
    var autoStore = true

    /** The 270 (4 upgrade + 1 premium page) contiguous backing slots. */
    val items: class_2371<class_1799> =
        class_2371.method_10213(BackpackApi.MAX_SLOTS, class_1799.field_8037)

    /** User rename per storage page. Blank = default. */
    val pageNames: Array<String> = Array(BackpackApi.MAX_PAGES) { "" }

    @Volatile var dirty = false
        private set
    fun markDirty() { dirty = true }
    fun clearDirty() { dirty = false }

    /**
     * Ceiling division, clamped to at least one page even when slots is 0: 60 slots gives (60 +
     * 53) / 54 = 2.
     */
    fun unlockedPages(): Int =
        ((slots + BackpackApi.PAGE_SLOTS - 1) / BackpackApi.PAGE_SLOTS)
            .coerceIn(1, BackpackApi.UPGRADE_PAGES)

    fun premiumOpen(): Boolean = BackpackDataAccess.premium(uuid)

    /**
     * With 60 slots, page 1 unlocks 60 − 54 = 6 slots and page 2 unlocks −48, clamped to 0.
     */
    fun unlockedIn(page: Int): Int =
        if (page == BackpackApi.PREMIUM_PAGE) (if (premiumOpen()) BackpackApi.PAGE_SLOTS else 0)
        else (slots - page * BackpackApi.PAGE_SLOTS).coerceIn(0, BackpackApi.PAGE_SLOTS)

    fun usedCount(): Int = items.count { !it.method_7960() }
    fun stuckCount(): Int = stuckBeyond(slots)

    /** Counts items in the upgrade pages at or beyond [limit], plus the premium page while it isn't open. */
    fun stuckBeyond(limit: Int): Int {
        var n = 0
        // Limit 100 counts the filled slots from 100 to 215; a limit above 216 skips the upgrade
        // pages.
        for (i in limit.coerceIn(0, BackpackApi.UPGRADE_SLOTS) until BackpackApi.UPGRADE_SLOTS)
            if (!items[i].method_7960()) n++
        if (!premiumOpen())
            for (i in BackpackApi.UPGRADE_SLOTS until BackpackApi.MAX_SLOTS)
                if (!items[i].method_7960()) n++
        return n
    }

    /**
     * Source entries past 270 are ignored, and missing ones become class_1799.field_8037; dirty is
     * set even when nothing changed.
     */
    fun setAll(source: List<class_1799>) {
        for (i in 0 until BackpackApi.MAX_SLOTS)
            items[i] = if (i < source.size) source[i] else class_1799.field_8037
        markDirty()
    }

}
