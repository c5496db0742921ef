/*
 * Inventory view of one 54-slot page of a player's backpack. On the server, each read and write
 * resolves data() again and maps the page-local slot to an absolute index in the stored item list,
 * marking the data dirty when contents change. On the client, it only edits a local copy filled by
 * sync. Writes are refused while the view or the global switch is read-only, and out-of-range
 * slots yield the empty stack.
 */
package dev.bridenex

import java.util.UUID

import net.minecraft.class_1263
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_2371

/**
 * バックパックの[BackpackData]内容に橋渡しするInventory。サーバーでは[data]経由で
 * 保存データの表示中ページを読み書きし、クライアントでは同期されたスタックを[clientItems]に持つ。
 *
 * [requireEquip] がtrueのときは、バッグ本体を装着している間（[BackpackApi.hasEquipped]）だけ使える。
 * [readOnlyView] がtrueのときは書き込みを拒否する。
 */
class BackpackStorage(
    private val player: class_1657,
    private val ownerId: UUID?,
    private val requireEquip: Boolean,
    private val readOnlyView: Boolean = false,
    private val pageOf: (() -> Int)? = null,
) : class_1263 {

    /**
     * The player's own bag, usable only while the backpack is worn, and writable.
     */
    constructor(player: class_1657) : this(player, player.method_5667(), true, false)

    // クライアント側の表示用コピー（1ページ分）
    private val clientItems: class_2371<class_1799> = class_2371.method_10213(54, class_1799.field_8037)

    private fun isClient(): Boolean = player.method_37908().field_9236

    fun data(): BackpackData? {
        if (isClient()) return null
        val uuid = ownerId ?: return null
        return BackpackDataAccess.byUuid(uuid)
    }

    // バッグの持ち主
    fun owner(): UUID? = ownerId
    /**
     * Storage built without the equip requirement counts as the admin variant, which is what the
     * slot injector creates under an owner override.
     */
    val isAdminView: Boolean get() = !requireEquip

    // 表示中のページ（0〜4）。[pageOf]が渡されていればそちらを優先する
    private fun pageOf(d: BackpackData) = (pageOf?.invoke() ?: d.page).coerceIn(0, 4)

    // ページ内のスロット番号をデータ全体の添字に変換する
    private fun abs(slot: Int, d: BackpackData): Int = pageOf(d) * 54 + slot

    // 表示中のページで解放されているスロット数
    fun unlockedInPage(): Int {
        if (isClient()) {
            // The client takes the unlocked count from synced flags, but only while the bag is
            // worn or another player's bag is being viewed.
            return if (BackpackClientFlags.equipped || BackpackClientFlags.viewingOther.isNotEmpty()) BackpackClientFlags.unlockedInPage() else 0
        }
        if (requireEquip && !BackpackApi.hasEquipped(player)) return 0
        val d = data() ?: return 0
        return d.unlockedIn(pageOf(d))
    }

    // サーバーで書き込み可能で、必要なら装着済み、かつデータがあるとき true
    fun usable(): Boolean {
        if (isClient()) return false
        // Always false on the client, so server-only paths that gate on this never run against the
        // client copy.
        return writable() && (!requireEquip || BackpackApi.hasEquipped(player)) && data() != null
    }

    fun writable(): Boolean = !readOnlyView && !BackpackDataAccess.readOnly

    fun hiddenOnClient(): Boolean = isClient() && (BackpackClientFlags.hideStorageSlots || !BackpackClientFlags.panelOpen)

    override fun method_5439(): Int = 54

    override fun method_5442(): Boolean {
        if (isClient()) {
            return clientItems.all { it.method_7960() }
        }
        val d = data() ?: return true
        for (i in 0 until 54) {
            // Emptiness is judged on the current page only; items on other pages are ignored.
            if (!d.items[abs(i, d)].method_7960()) return false
        }
        return true
    }

    override fun method_5438(slot: Int): class_1799 {
        if (slot < 0 || slot >= 54) return class_1799.field_8037
        if (isClient()) return clientItems[slot]
        val d = data() ?: return class_1799.field_8037
        return d.items[abs(slot, d)]
    }

    override fun method_5434(slot: Int, amount: Int): class_1799 {
        if (slot < 0 || slot >= 54) return class_1799.field_8037
        if (isClient()) {
            val cur = clientItems[slot]
            return if (cur.method_7960()) class_1799.field_8037 else cur.method_7971(amount)
        }
        if (!writable()) return class_1799.field_8037
        val d = data() ?: return class_1799.field_8037
        val i = abs(slot, d)
        val cur = d.items[i]
        if (cur.method_7960()) return class_1799.field_8037
        val taken = cur.method_7971(amount)
        // A fully drained stack is replaced with the shared empty stack, so the list holds no
        // zero-count entries.
        if (cur.method_7960()) d.items[i] = class_1799.field_8037
        // The data is marked dirty only when something was actually taken.
        if (!taken.method_7960()) d.markDirty()
        return taken
    }

    override fun method_5441(slot: Int): class_1799 {
        if (slot < 0 || slot >= 54) return class_1799.field_8037
        if (isClient()) {
            val cur = clientItems[slot]
            // On the client, removal only clears the local copy.
            clientItems[slot] = class_1799.field_8037
            return cur
        }
        if (!writable()) return class_1799.field_8037
        val d = data() ?: return class_1799.field_8037
        val i = abs(slot, d)
        val cur = d.items[i]
        d.items[i] = class_1799.field_8037
        // Clearing an already empty slot leaves the dirty state untouched.
        if (!cur.method_7960()) d.markDirty()
        return cur
    }

    override fun method_5447(slot: Int, stack: class_1799) {
        if (slot < 0 || slot >= 54) return
        if (isClient()) {
            clientItems[slot] = stack
            return
        }
        if (!writable()) return
        val d = data() ?: return
        // Setting always marks the data dirty, even when the new stack is empty.
        d.items[abs(slot, d)] = stack
        d.markDirty()
    }

    override fun method_5431() { if (!isClient()) data()?.markDirty() }

    /**
     * Valid only for the exact player object the storage was built for.
     */
    override fun method_5443(p: class_1657): Boolean = p === player

    override fun method_5448() {
        if (isClient()) {
            for (i in 0 until 54) clientItems[i] = class_1799.field_8037
            return
        }
        if (!writable()) return
        val d = data() ?: return
        // Clearing touches only the shown page; other pages keep their items.
        for (i in 0 until 54) d.items[abs(i, d)] = class_1799.field_8037
        d.markDirty()
    }
}
