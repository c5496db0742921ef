package dev.bravilio.client

import dev.melrito.client.GameUi
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561

/** One listing of the open stall: an item bundle with stock, or a single Pokémon. */
@Environment(EnvType.CLIENT)
data class MpListingDto(
    val id: String = "",
    val itemSnbt: String = "",
    val pokemon: Boolean = false,
    val count: Int = 1,
    val stock: Int = 0,
    val soldOut: Boolean = false,
    val display: String = "",
    val price: Double = 0.0,
    val note: String = "",
    val level: Int = 0,
    val shiny: Boolean = false,
    val ability: String = "",
    val ha: Boolean = false,
    val nature: String = "",
    val ivs: List<Number> = emptyList(),
) {
    /**
     * The head line shows only the level; tooltip() puts it under the name.
     */
    fun headLine(): String = "§7Lv. §f$level"

    /** Tooltip of a Pokémon listing: name, level, ability, nature and IVs. */
    fun tooltip(): List<class_2561> {
        // Shiny listings get a gold star after the name.
        val out = arrayListOf<class_2561>(class_2561.method_43470("§f$display" + if (shiny) " §6✦" else ""))
        out += class_2561.method_43470(headLine())
        if (ability.isNotBlank()) out += class_2561.method_43470("§7Ability §f$ability" + if (ha) " §6(HA)" else "")
        if (nature.isNotBlank()) out += class_2561.method_43470("§7Nature §f$nature")
        // IVs show only when exactly six values come, one per GameUi.STAT_NAMES index; toInt drops
        // any fraction.
        if (ivs.size == 6) out += class_2561.method_43470(
            "§7IVs " + ivs.mapIndexed { i, v -> "${GameUi.STAT_NAMES[i]} ${v.toInt()}" }.joinToString(" §8· §f"))
        return out
    }
}

/** One sale of the owner's stall. */
@Environment(EnvType.CLIENT)
data class MpSaleDto(val net: Double = 0.0, val display: String = "", val count: Int = 1, val buyer: String = "", val time: Long = 0)

/** One inventory stack offered for listing or restocking. */
@Environment(EnvType.CLIENT)
data class MpInvItemDto(val slot: Int = 0, val snbt: String = "", val count: Int = 1)

/** One party Pokémon offered for listing. */
@Environment(EnvType.CLIENT)
data class MpPartyItemDto(val slot: Int = 0, val snbt: String = "", val name: String = "", val sub: String = "")

/** One search result across all stalls. */
@Environment(EnvType.CLIENT)
data class MpSearchDto(
    val key: String = "",
    val display: String = "",
    val species: String = "",
    val shopName: String = "",
    val ownerName: String = "",
    val price: Double = 0.0,
    val count: Int = 1,
    val stock: Int = 0,
    val itemSnbt: String = "",
    val pokemon: Boolean = false,
) {
    /**
     * Three lines: the listing's display name, its species, then the shop and owner.
     */
    fun tooltip(): List<class_2561> = listOf(
        class_2561.method_43470("§f$display"),
        class_2561.method_43470("§7$species"),
        class_2561.method_43470("§7ร้าน §f$shopName §8· §7$ownerName"),
    )
}

/** One history row (op view): type is BUY, SELL, REMOVE, CLOSE or EXPIRED. */
@Environment(EnvType.CLIENT)
data class MpLogDto(
    val time: Long = 0,
    val type: String = "",
    val player: String = "",
    val shopName: String = "",
    val price: Double = 0.0,
    val dest: String = "",
    val display: String = "",
    val count: Int = 1,
) {
    /**
     * The colour code comes from code(), so CLOSE and unknown types print grey.
     */
    fun line(): String = "§${code()}$type §f$player §8· §7$shopName"

    /** Colour of the row's marker bar. */
    fun tone(): Int = when (type) {
        "BUY" -> MpUi.GREEN
        "SELL" -> MpUi.GOLD
        "REMOVE" -> MpUi.AZURE
        "CLOSE" -> MpUi.STEEL
        "EXPIRED" -> MpUi.RED
        else -> MpUi.VIOLET
    }

    private fun code(): Char = when (type) { "BUY" -> 'a'; "SELL" -> '6'; "REMOVE" -> 'b'; "EXPIRED" -> 'c'; else -> '7' }
}
