/*
 * Groups five nullable lists (recipe rules, added recipes, loot rules, item definitions and
 * journal entries) with a version number that starts at 1.
 */
package dev.zenvivik.config

class CraftConfig {
    var recipeRules: MutableList<RecipeRule>? = null
    var addedRecipes: MutableList<AddedRecipe>? = null
    var lootRules: MutableList<LootRule>? = null
    var itemDefs: MutableList<ItemDef>? = null
    var journal: MutableList<JournalEntry>? = null
    var version: Int = 1

    /**
     * Each accessor like this one replaces a null field with a new empty list and stores it back,
     * so the caller can add to the result and a later call returns that same list.
     */
    fun rules(): MutableList<RecipeRule> {
        var r = recipeRules
        if (r == null) { r = mutableListOf(); recipeRules = r }
        return r
    }
    fun added(): MutableList<AddedRecipe> {
        var a = addedRecipes
        if (a == null) { a = mutableListOf(); addedRecipes = a }
        return a
    }
    fun loot(): MutableList<LootRule> {
        var l = lootRules
        if (l == null) { l = mutableListOf(); lootRules = l }
        return l
    }
    fun defs(): MutableList<ItemDef> {
        var d = itemDefs
        if (d == null) { d = mutableListOf(); itemDefs = d }
        return d
    }
    fun log(): MutableList<JournalEntry> {
        var j = journal
        if (j == null) { j = mutableListOf(); journal = j }
        return j
    }
}
