/*
 * Declares the backpack's page layout, registers the two items and gives helpers for them. Once
 * registration has run, isBackpack and isUpgrade can recognise those items. The helpers read and
 * write "hw_*" tags in a stack's custom data and fetch the equipped stack through a cast to
 * BackpackEquipAccess. Auto-store runs as follows: addOverflow checks the player and their bag,
 * insertIntoBag moves items into BackpackData.items and marks the data dirty, and addOverflow then
 * calls method_7623 on a screen handler.
 */
package dev.bridenex

import net.minecraft.class_1277
import net.minecraft.class_1657
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2378
import net.minecraft.class_2487
import net.minecraft.class_2960
import net.minecraft.class_7923
import net.minecraft.class_9279
import net.minecraft.class_9334

/**
 * Shared backpack API: item registration, stack data helpers, equip-slot reads
 * and auto-store. Items:
 *   - base       bridenex:backpack
 *   - upgrade    bridenex:upgrade
 */
object BackpackApi {
    const val PAGE_SLOTS = 54
    const val UPGRADE_PAGES = 4
    /**
     * 54 × 4 = 216 slots across the upgrade pages; the premium page's slots start at this index.
     */
    const val UPGRADE_SLOTS = PAGE_SLOTS * UPGRADE_PAGES
    /**
     * Zero-based page index 4, the page right after the upgrade pages, whose slots run from 216 to
     * 269.
     */
    const val PREMIUM_PAGE = UPGRADE_PAGES
    const val MAX_PAGES = UPGRADE_PAGES + 1
    const val MAX_SLOTS = PAGE_SLOTS * MAX_PAGES
    const val NS = "bridenex"

    // ── Storage-panel offset (px). ──
    const val STORAGE_X = -173
    const val STORAGE_Y = 26

    /** Revision stamp. */
    const val REV = 25

    /**
     * Set only by registerItem; isBackpack and isUpgrade test registered before comparing against
     * these.
     */
    lateinit var BACKPACK: class_1792
        private set
    lateinit var UPGRADE: class_1792
        private set

    @Volatile private var registered = false

    /** Storage-panel offset (px). Java-friendly accessors. */
    @JvmStatic fun storageX(): Int = STORAGE_X
    @JvmStatic fun storageY(): Int = STORAGE_Y

    /** Register the backpack/upgrade items (idempotent). */
    fun registerItem() {
        // Later calls return here, so they never register the items again.
        if (registered) return
        registered = true
        BACKPACK = register("backpack") { BackpackItem(class_1792.class_1793().method_7889(1)) }
        UPGRADE = register("upgrade") { UpgradeItem(class_1792.class_1793().method_7889(64)) }
    }

    /**
     * Builds the id bridenex:path and returns the registry's existing entry when that id is
     * already present, so create is only invoked when a new item is actually registered.
     */
    private fun register(path: String, create: () -> class_1792): class_1792 {
        val id = class_2960.method_60655(NS, path)
        return if (class_7923.field_41178.method_10250(id)) class_7923.field_41178.method_10223(id)
        else class_2378.method_10230(class_7923.field_41178, id, create())
    }

    // ── Item + stack helpers ──────────────────────────────────────────────

    fun isBackpack(stack: class_1799): Boolean =
        !stack.method_7960() && registered && stack.method_7909() === BACKPACK

    fun isUpgrade(stack: class_1799): Boolean =
        !stack.method_7960() && registered && stack.method_7909() === UPGRADE

    private fun customData(stack: class_1799): class_2487? =
        stack.method_57824(class_9334.field_49628)?.method_57461()

    fun tierId(stack: class_1799): String =
        if (!isBackpack(stack)) "" else customData(stack)?.method_10558("hw_tier") ?: ""

    /**
     * A missing or zero "hw_color" reads as 0xFFFFFF, so a stored 0 comes back as 0xFFFFFF; unlike
     * tierId, this does not check the item type.
     */
    fun color(stack: class_1799): Int {
        val c = customData(stack)?.method_10550("hw_color")
        return if (c != null && c != 0) c else 0xFFFFFF
    }

    fun model(stack: class_1799): String = customData(stack)?.method_10558("hw_model") ?: ""

    /** Stamp (or re-stamp) tier identity + cosmetics onto a backpack stack. */
    fun applyTier(stack: class_1799, tierId: String, color: Int, model: String) {
        // Existing custom-data tags are kept, and the compound is written back with method_57379
        // so the stack carries the new values.
        val nbt = customData(stack) ?: class_2487()
        nbt.method_10582("hw_tier", tierId)
        nbt.method_10569("hw_color", color)
        nbt.method_10582("hw_model", model)
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt))
    }

    fun upgradeId(stack: class_1799): String =
        if (!isUpgrade(stack)) "" else customData(stack)?.method_10558("hw_up") ?: ""

    /**
     * Non-upgrade stacks give 0, and a stored value is clamped into 0..216, so a stored 300 reads
     * as 216.
     */
    fun upgradeAdd(stack: class_1799): Int =
        if (!isUpgrade(stack)) 0 else (customData(stack)?.method_10550("hw_add") ?: 0)
            .coerceIn(0, UPGRADE_SLOTS)

    fun applyUpgrade(stack: class_1799, id: String, add: Int, color: Int, model: String) {
        val nbt = customData(stack) ?: class_2487()
        nbt.method_10582("hw_up", id)
        // Writing clamps to 1..216, so add = 0 is stored as 1 and add = 500 as 216.
        nbt.method_10569("hw_add", add.coerceIn(1, UPGRADE_SLOTS))
        nbt.method_10569("hw_color", color)
        nbt.method_10582("hw_model", model)
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt))
    }

    // ── Equip-slot reads (via the mixin accessor) ─────────────────────────

    fun equipInv(player: class_1657): class_1277 =
        (player as BackpackEquipAccess).`bridenex$equip`()

    fun equippedStack(player: class_1657): class_1799 = equipInv(player).method_5438(0)

    fun hasEquipped(player: class_1657): Boolean = isBackpack(equippedStack(player))

    // ── Auto-store: merge into a bag's existing stacks first, then the first empty slots.
    //    @param maxSlot exclusive upper bound of the slots that may be used. ──

    @JvmOverloads
    fun insertIntoBag(data: BackpackData, stack: class_1799,
                      maxSlot: Int = minOf(data.slots, BackpackDataAccess.slotCap)): Boolean {
        // Does nothing and returns false for an empty stack, while BackpackDataAccess.readOnly is
        // set, or when BackpackRestrictions rejects the stack.
        if (stack.method_7960() || BackpackDataAccess.readOnly) return false
        if (!BackpackRestrictions.allowed(stack)) return false
        // A caller-supplied bound cannot exceed data.slots: maxSlot 300 with 108 slots gives 108.
        // Because slots is capped at 216, the premium page is never filled here.
        val limit = maxSlot.coerceIn(0, data.slots)
        if (limit <= 0) return false
        var changed = false
        var i = 0
        // First pass: tops up matching stacks. With cur at 60, method_7914 at 64 and 10 incoming,
        // move is 4 and the incoming stack keeps 6.
        while (i < limit && !stack.method_7960()) {
            val cur = data.items[i]
            if (!cur.method_7960() && class_1799.method_31577(cur, stack)) {
                val room = cur.method_7914() - cur.method_7947()
                if (room > 0) {
                    val move = minOf(room, stack.method_7947())
                    cur.method_7939(cur.method_7947() + move)
                    stack.method_7934(move)
                    changed = true
                }
            }
            i++
        }
        // Second pass: each empty slot takes at most method_7914 items, so a larger remainder
        // spreads over several empty slots.
        i = 0
        while (i < limit && !stack.method_7960()) {
            if (data.items[i].method_7960()) {
                val move = minOf(stack.method_7914(), stack.method_7947())
                data.items[i] = stack.method_46651(move)
                stack.method_7934(move)
                changed = true
            }
            i++
        }
        // A partial insert still returns true; whatever did not fit stays in stack for the caller.
        if (changed) data.markDirty()
        return changed
    }

    /**
     * Checks run in order: the world's field_9236 flag, an empty stack, an equipped backpack,
     * existing bag data, then autoStore. Any failure returns false before stack is touched.
     */
    fun addOverflow(player: class_1657, stack: class_1799): Boolean {
        if (player.method_37908().field_9236 || stack.method_7960()) return false
        if (!hasEquipped(player)) return false
        val data = BackpackDataAccess.of(player) ?: return false
        if (!data.autoStore) return false
        if (!insertIntoBag(data, stack)) return false
        // Flush the open screen handler (or the player's own) so the client sees the change.
        (player.field_7512 ?: player.field_7498).method_7623()
        return true
    }
}
