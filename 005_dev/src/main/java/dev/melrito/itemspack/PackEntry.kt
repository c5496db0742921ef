package dev.melrito.itemspack

/** entry หนึ่งรายการใน pack */
data class PackEntry(
    var kind: String = "ITEM",
    var itemSnbt: String? = null,
    var count: Int = 1,
    // POKEMON
    var species: String? = null,
    /** Level ของ Pokemon เฉพาะ entry นี้ */
    var level: Int = 1,
    var minPerfectIv: Int = 0,
    var shiny: Boolean = false,
    var hiddenAbility: Boolean = false,
    var unbreed: Boolean = false,
    /** ให้เป็น Alpha */
    var alpha: Boolean = false,
    /** โอกาสเป็น Alpha */
    var alphaChance: Int = 0,
    // CURRENCY
    var currencyId: String? = null,
    var amount: Double = 0.0,
    var minAmount: Double = 0.0,
    var maxAmount: Double = 0.0,
    var percent: Double = -1.0
) {
    /** kind ที่ไม่รู้จัก → ITEM */
    fun kindEnum(): EntryKind = try { EntryKind.valueOf(kind) } catch (e: Throwable) { EntryKind.ITEM }
}
