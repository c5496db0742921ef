/*
 * Performs shift-click transfer between the player's main inventory and the backpack slots of a
 * screen handler, on the server only. It first finds the backpack slot band and the player
 * inventory band (inventory index below 36) and requires each band to be contiguous. The chosen
 * slot's stack is then moved into the other band, through the handler's insertItem invoker or
 * through the backpack API. Afterwards the source slot and the handler are updated.
 */
package dev.bridenex

import dev.bridenex.mixin.ScreenHandlerInvoker

import net.minecraft.class_1657
import net.minecraft.class_1661
import net.minecraft.class_1703
import net.minecraft.class_1719
import net.minecraft.class_1731
import net.minecraft.class_1799

/**
 * プレイヤーインベントリ画面での、
 * プレイヤーインベントリ⇄バッグ間のquick-move(shift+click)を行う。
 */
object BackpackMover {

    /**
     * Starts false on every thread, and move never changes it.
     */
    private val allowInsert = ThreadLocal.withInitial { false }

    @JvmStatic
    fun insertIntoBackpackAllowed(): Boolean = allowInsert.get()

    @JvmStatic
    fun move(handler: class_1703, player: class_1657, slotId: Int) {
        if (player.method_37908().field_9236) return
        if (BackpackDataAccess.readOnly) return
        if (!handler.method_7597(player)) return
        if (slotId < 0 || slotId >= handler.field_7761.size) return

        // バッグのスロット帯とプレイヤーインベントリ（インデックス36未満）の帯を探す。
        // どちらかが無いか、帯が連続していなければ何もしない
        var bpStart = -1; var bpEnd = -1; var piStart = -1; var piEnd = -1
        val size = handler.field_7761.size
        for (i in 0 until size) {
            val s = handler.field_7761[i]
            when {
                s.field_7871 is BackpackStorage -> { if (bpStart < 0) bpStart = i; bpEnd = i + 1 }
                s.field_7871 is class_1661 && s.method_34266() < 36 -> { if (piStart < 0) piStart = i; piEnd = i + 1 }
            }
        }
        if (bpStart < 0 || piStart < 0) return
        // A slot of another kind between the first and last backpack slot aborts the move, so the
        // insertion ranges used below are always contiguous.
        for (i in bpStart until bpEnd) if (handler.field_7761[i].field_7871 !is BackpackStorage) return
        for (i in piStart until piEnd) {
            val s = handler.field_7761[i]
            if (s.field_7871 !is class_1661 || s.method_34266() >= 36) return
        }

        val slot = handler.field_7761[slotId]
        if (!slot.method_7681()) return

        val fromBackpack = slot.field_7871 is BackpackStorage
        if (fromBackpack) {
            if (!slot.method_7674(player)) return
        } else {
            if (slot.field_7871 is class_1731) return
            if ((slot as Any) is class_1719) return
            // 防具・オフハンド（インデックス36以上）からは移さない
            if (slot.field_7871 is class_1661 && slot.method_34266() >= 36) return
            if (!slot.method_7674(player)) return
        }

        val stack = slot.method_7677()
        val before = stack.method_7947()
        val invoker = handler as ScreenHandlerInvoker
        // Moving out of the bag tries the player inventory band in forward order. Moving in writes
        // into the bag's stored data, which needs a usable storage.
        val moved = if (fromBackpack) {
            invoker.`bridenex$invokeInsertItem`(stack, piStart, piEnd, false)
        } else {
            val s = handler.field_7761[bpStart].field_7871 as BackpackStorage
            if (!s.usable()) return
            val d = s.data() ?: return
            BackpackApi.insertIntoBag(d, stack)
        }
        if (!moved) return

        // The insert mutates the stack in place, so a drained slot is emptied and otherwise only
        // marked changed.
        if (stack.method_7960()) slot.method_53512(class_1799.field_8037) else slot.method_7668()
        // The slot callback runs only when the count changed; for example, 64 before and 10 left
        // fires it, and a move that placed nothing does not.
        if (before != stack.method_7947()) slot.method_7667(player, stack)
        handler.method_7623()
    }
}
