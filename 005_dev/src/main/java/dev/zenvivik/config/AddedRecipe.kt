/*
 * Holds one recipe to add as mutable fields that all have defaults, so an empty instance can be
 * created and then filled in field by field.
 */
package dev.zenvivik.config

class AddedRecipe {
    var id: String = ""
    var type: String = TYPE_SHAPED
    // ingredient tokens for shaped recipes
    var slots: MutableList<String>? = null
    var inputItem: String = ""
    var resultSnbt: String = ""  // result item SNBT
    var cookTime: Int = 200
    var xp: Float = 0f
    var note: String = ""
    var off: Boolean = false

    companion object {
        const val TYPE_SHAPED = "crafting_shaped"
        const val TYPE_SHAPELESS = "crafting_shapeless"
        const val TYPE_SMELTING = "smelting"
        const val TYPE_BLASTING = "blasting"
        const val TYPE_SMOKING = "smoking"
        const val TYPE_CAMPFIRE = "campfire_cooking"
        const val TYPE_STONECUTTING = "stonecutting"

        /**
         * Lists all seven TYPE_ constants in a fixed order: the two crafting kinds, then the four
         * cooking kinds, then stonecutting.
         */
        val ALL_TYPES = listOf(
            TYPE_SHAPED, TYPE_SHAPELESS,
            TYPE_SMELTING, TYPE_BLASTING, TYPE_SMOKING, TYPE_CAMPFIRE,
            TYPE_STONECUTTING
        )
    }
}
