/*
 * Holds counts, flags, a text field and read-only List views of the config lists, all starting at
 * zero, false, empty text or null.
 */
package dev.zenvivik.config

class HubData {
    var totalRecipes = 0
    var totalLootTables = 0
    var hiddenCount = 0
    var replacedCount = 0
    var addedCount = 0
    var lootRuleCount = 0
    var cobblemonPresent = false
    var recipeRules: List<RecipeRule>? = null
    var addedRecipes: List<AddedRecipe>? = null
    var lootRules: List<LootRule>? = null
    var itemDefs: List<ItemDef>? = null
    var journal: List<JournalEntry>? = null
    var defCount = 0
    var diag = ""
    var dirty = false
    var open = false
}
