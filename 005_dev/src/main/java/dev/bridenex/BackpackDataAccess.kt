/*
 * Holds process-wide backpack settings and one installed provider that maps a player UUID to saved
 * backpack data. Lookups return null until install has run, and player lookups also return null on
 * the logical client.
 */
package dev.bridenex

import java.util.UUID

import net.minecraft.class_1657

/** サーバー側のバックパックデータへ繋ぐ橋。[install] で [BackpackDataProvider] を受け取る。 */
object BackpackDataAccess {
    // true のとき、バッグへの書き込みを全て拒否する
    @JvmStatic @Volatile var readOnly: Boolean = false
    // バッグのスロット上限
    @JvmStatic @Volatile var slotCap: Int = 9 * 30
    // プレミアム判定。未設定なら常に非プレミアム扱い
    @JvmStatic @Volatile var premiumGate: BackpackPremiumGate? = null

    /**
     * Any exception thrown by the gate is swallowed and counted as non-premium.
     */
    fun premium(uuid: UUID): Boolean = try { premiumGate?.isPremium(uuid) ?: false } catch (e: Throwable) { false }

    @Volatile private var provider: BackpackDataProvider? = null

    fun install(p: BackpackDataProvider) { provider = p }

    fun byUuid(uuid: UUID): BackpackData? = provider?.get(uuid)

    fun of(player: class_1657): BackpackData? {
        if (player.method_37908().field_9236) return null
        val p = provider ?: return null
        return p.get(player.method_5667())
    }
}
