package dev.melrito.itemspack

/** A pack: its [type] (a PackType name), icon stack ([iconSnbt], null = a chest) and entries. */
data class Pack(
    val id: String = "",
    val name: String = "",
    val type: String = "ITEMS",
    val iconSnbt: String? = null,
    val entries: List<PackEntry> = emptyList(),
) {
    /** type ที่ไม่รู้จัก → ITEMS */
    fun typeEnum(): PackType = try { PackType.valueOf(type) } catch (e: Throwable) { PackType.ITEMS }
}
