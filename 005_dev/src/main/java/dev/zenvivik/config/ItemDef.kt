/*
 * Describes one item definition as mutable fields with defaults, and its companion names the slot
 * and rarity values defined for it.
 */
package dev.zenvivik.config

class ItemDef {
    var id: String = ""
    var name: String = ""
    /**
     * Lore stays null until a list is assigned, rather than starting as an empty list.
     */
    var lore: MutableList<String>? = null
    var baseItem: String = "minecraft:paper"
    // "" = no slot; else helmet/chestplate/leggings/boots
    var slot: String = SLOT_NONE
    var maxStack: Int = 64
    var maxDamage: Int = 0
    /**
     * Defaults to COMMON, the first entry of ALL_RARITIES.
     */
    var rarity: String = "COMMON"
    var glint: Boolean = false
    var model: String = ""
    var hidden = false

    companion object {
        const val SLOT_NONE = ""
        const val SLOT_HELMET = "helmet"
        const val SLOT_CHESTPLATE = "chestplate"
        const val SLOT_LEGGINGS = "leggings"
        const val SLOT_BOOTS = "boots"

        val ALL_SLOTS = listOf(SLOT_NONE, SLOT_HELMET, SLOT_CHESTPLATE, SLOT_LEGGINGS, SLOT_BOOTS)
        /**
         * The rarity names are upper case, matching the default of rarity.
         */
        val ALL_RARITIES = listOf("COMMON", "UNCOMMON", "RARE", "EPIC")
    }
}
