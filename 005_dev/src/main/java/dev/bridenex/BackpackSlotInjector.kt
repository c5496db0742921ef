/*
 * Appends a 6 by 9 grid of backpack slots to a screen handler and picks whose bag the storage
 * points at from thread-local state. withOwner and withSuppressed set a thread-local value for the
 * duration of a block and restore the previous value afterwards, even on exceptions, so the calls
 * may nest. add reads both values on the server. On the client, a pending admin-view request takes
 * the handler's sync id instead of adding slots.
 */
package dev.bridenex

import dev.bridenex.mixin.ScreenHandlerInvoker

import java.util.UUID

import net.minecraft.class_1657
import net.minecraft.class_1703

/**
 * プレイヤーインベントリのHandlerに6×9のバックパックスロットを追加する。
 * サーバーでは [withSuppressed] の実行中は追加しない。
 */
object BackpackSlotInjector {

    // サーバーで他プレイヤーのバッグを開くときに、Storageの持ち主・読み取り専用・ページを差し込むための
    // スレッド固有override。未設定（ownerOverride=null）ならプレイヤー自身のバッグになる。
    private class Override(val owner: UUID, val readOnly: Boolean, val pageOf: (() -> Int)?)
    private val ownerOverride = ThreadLocal<Override>()
    /**
     * Only server-side add reads the override; on the client, add always builds the player's own
     * equip-gated storage.
     */
    fun <T> withOwner(owner: UUID, readOnly: Boolean, pageOf: (() -> Int)? = null, block: () -> T): T {
        val prev = ownerOverride.get()
        ownerOverride.set(Override(owner, readOnly, pageOf))
        try { return block() } finally { ownerOverride.set(prev) }
    }

    private val suppressed = ThreadLocal.withInitial { false }

    fun <T> withSuppressed(block: () -> T): T {
        val prev = suppressed.get()
        suppressed.set(true)
        try {
            return block()
        } finally {
            suppressed.set(prev)
        }
    }

    @JvmStatic
    fun add(handler: class_1703, player: class_1657?) {
        player ?: return
        if (player.method_37908().field_9236) {
            if (BackpackClientFlags.adminViewPending) {
                // 管理者ビューを開く待ちなら、このHandlerのsyncIdを記録してスロットは追加しない
                BackpackClientFlags.adminViewPending = false
                BackpackClientFlags.adminViewSyncId = handler.field_7763
                return
            }
        } else if (suppressed.get()) return
        val ov = if (player.method_37908().field_9236) null else ownerOverride.get()
        val storage = if (ov != null) BackpackStorage(player, ov.owner, requireEquip = false, readOnlyView = ov.readOnly, pageOf = ov.pageOf)
            else BackpackStorage(player)
        val invoker = handler as ScreenHandlerInvoker
        for (row in 0 until 6) {
            for (col in 0 until 9) {
                // The slot index row*9+col runs from 0 to 53. x starts at -173 and steps by 18, so
                // column 8 sits at -29; rows start at y 26, and row 5 sits at 116.
                invoker.`bridenex$invokeAddSlot`(BackpackStorageSlot(storage, row * 9 + col, -173 + col * 18, 26 + row * 18))
            }
        }
    }
}
