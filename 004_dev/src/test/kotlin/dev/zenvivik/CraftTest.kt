/*
 * Uses the admin crafting editor the way an admin would: the hub, the recipe browser and its
 * detail screen, the recipe editor, drop rules, custom items and the journal. Each test starts
 * from a reset session with eggs, gold ingots and sand in fixed slots, then delivers HUB, which
 * opens the hub screen. The tests click labels found in the screen dump, feed the server replies a
 * screen waits for (recipe pages, details, loot pages) by hand, and compare the action JSON the
 * client sent. Replies carry the token of the request they answer, so a test must copy the token
 * from the client state or from the sent search.
 */
package dev.zenvivik

import dev.melrito.Session
import dev.melrito.Session.run
import dev.melrito.Session.screen
import dev.zenvivik.client.CraftClientState
import dev.zenvivik.network.CraftActionPayload
import dev.zenvivik.network.CraftDetailPayload
import dev.zenvivik.network.CraftDetailRequestPayload
import dev.zenvivik.network.CraftHubPayload
import dev.zenvivik.network.CraftLootPagePayload
import dev.zenvivik.network.CraftOpenRequestPayload
import dev.zenvivik.network.CraftRecipePagePayload
import dev.zenvivik.network.CraftSearchPayload
import dev.zenvivik.network.CraftStatusPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The admin editor's screens, opened from the server's hub payload and used as an admin would. */
class CraftTest {
    @BeforeEach
    fun fresh() {
        Session.reset()
        // The stacks in slots 9, 10 and 0 are what the item pickers and the hide-by-item clicks
        // use later.
        run("give 9 minecraft:egg 5", "give 10 minecraft:gold_ingot 2", "give 0 minecraft:sand 10")
        ClientPlayNetworking.deliver(CraftHubPayload(HUB))
    }

    /** Clicks inside the [nth] drawing that reads `text "[label]"` (or [what], e.g. `item 5 minecraft:egg`), [dy] below it. */
    private fun click(label: String, nth: Int = 0, what: String = "text \"" + label + "\"", dy: Int = 0): String {
        val drawn = screen()
        // Taking the nth match lets a test reach the second of several identical labels, such as a
        // second ✖.
        val m = Regex(Regex.escape(what) + " at (-?\\d+),(-?\\d+)").findAll(drawn).toList().getOrNull(nth) ?: error("$what not drawn:\n$drawn")
        return run("click ${m.groupValues[1].toInt() + 1} ${m.groupValues[2].toInt() + 1 + dy}")
    }

    private fun actions() = Session.sent<CraftActionPayload>().map { it.json }
    private fun searches() = Session.sent<CraftSearchPayload>()
    /**
     * Using the token the client is waiting for makes this page count as the reply to its newest
     * search.
     */
    private fun page(rows: String) = ClientPlayNetworking.deliver(CraftRecipePagePayload(
        """{"rows":$rows,"page":0,"pages":2,"total":23,"token":${CraftClientState.awaitingToken}}"""))

    @Test
    fun hubShowsCountersCardsAndAppliesNow() {
        val s = screen()
        assertTrue(s.startsWith("CraftHubScreen") && s.contains("text \"ซ่อน §c3\"") && s.contains("text \"loot table §f56   กฎดรอป §c2\"") &&
            s.contains("text \"§eไม่พบ Cobblemon - กฎดรอป Pokemon จะไม่ทำงาน\"") && s.contains("text \"Journal\""), s)
        click("APPLY NOW")
        assertEquals(listOf("""{"action":"apply"}"""), actions())
        // After the apply request the hub shows a pending status line until the server answers.
        assertTrue(screen().contains("text \"§7กำลังใช้กฎ...\""))
    }

    @Test
    fun browserDebouncesSearchDropsStaleRepliesDeletesAndHidesByItem() {
        click("Recipes")
        page(ROWS)
        assertTrue(screen().contains("text \"Gold Ingot §8(zenvivik)\""))
        click("ค้นหาในรายการที่แบนไว้")
        // Six ticks after typing, only the search sent on opening the browser has gone out.
        run("type gold", "tick 6")
        assertEquals(1, searches().size)
        // The next tick sends the typed query, and clicking HIDDEN then sends one more search.
        run("tick")
        click("HIDDEN")
        val (typed, hidden) = searches().drop(1)
        assertEquals("gold ANY", "${typed.query} ${typed.filterStatus}")
        assertEquals("gold HIDDEN", "${hidden.query} ${hidden.filterStatus}")
        // This reply carries the token of the typed search, which is no longer the newest, so the
        // browser keeps showing the old rows.
        ClientPlayNetworking.deliver(CraftRecipePagePayload("""{"rows":[],"token":${typed.token}}"""))
        assertTrue(screen().contains("text \"Chest §8(Vanilla)\""), "a reply to an older search is dropped")
        click("§c✖", nth = 1)
        // Clicking a stack in the inventory asks to hide every recipe for that item.
        click("", what = "item 5 minecraft:egg")
        assertEquals(listOf("""{"action":"added_delete","id":"zenvivik:added/gem"}""", """{"action":"rule_hide_item","itemId":"minecraft:egg"}"""), actions())
        click("Chest §8(Vanilla)")
        assertEquals(listOf(CraftDetailRequestPayload("minecraft:chest")), Session.sent<CraftDetailRequestPayload>())
        assertTrue(screen().startsWith("RecipeDetailScreen"))
    }

    @Test
    fun detailHidesReplacesOutputClearsAndDeletesAnAddedRecipe() {
        click("Recipes")
        page(ROWS)
        click("Gold Nugget §8(Vanilla)")
        ClientPlayNetworking.deliver(CraftDetailPayload(DETAIL))
        assertTrue(screen().contains("text \"§cสถานะ: ซ่อนอยู่ (คราฟไม่ได้ ไม่ขึ้นใน JEI)\""))
        click("HIDE RECIPE")
        ClientPlayNetworking.deliver(CraftDetailPayload(DETAIL))
        click("REPLACE OUTPUT")
        // The replacement result is stored as SNBT with count 1, though the slot holds 10 sand.
        click("", what = "item 10 minecraft:sand")
        click("CONFIRM")
        // Each action is followed by a fresh detail from the server, since the detail screen
        // redraws from what the server sends.
        ClientPlayNetworking.deliver(CraftDetailPayload(DETAIL))
        click("CLEAR RULE")
        assertEquals(listOf("""{"action":"rule_set","rule":{"id":"minecraft:gold_nugget","mode":"HIDE","resultSnbt":"","note":"","off":false}}""",
            """{"action":"rule_set","rule":{"id":"minecraft:gold_nugget","mode":"REPLACE","resultSnbt":"{id:\"minecraft:sand\",count:1}","note":"","off":false}}""",
            """{"action":"rule_delete","id":"minecraft:gold_nugget"}"""), actions())
        run("close")
        page(ROWS)
        click("Gold Ingot §8(zenvivik)")
        ClientPlayNetworking.deliver(CraftDetailPayload("""{"id":"zenvivik:added/gem","grid":["{id:\"minecraft:gold_nugget\",count:1}"],"outSnbt":"{id:\"minecraft:gold_ingot\",count:2}","status":"ADDED"}"""))
        click("DELETE RECIPE")
        assertEquals("""{"action":"added_delete","id":"zenvivik:added/gem"}""", actions().last())
        // Deleting an added recipe leaves the detail screen and returns to the browser.
        assertTrue(screen().startsWith("RecipeBrowserScreen"))
    }

    @Test
    fun editorSavesASmeltingRecipeOnlyOnceInputAndResultArePicked() {
        click("Recipes")
        click("NEW RECIPE")
        click("FURNACE")
        click("SAVE RECIPE")
        // Saving without an input and a result sends nothing.
        assertTrue(actions().isEmpty())
        // dy = 12 clicks the slot drawn under the label instead of the label itself.
        click("วัตถุดิบ", dy = 12)
        click("", what = "item 10 minecraft:sand")
        click("CONFIRM")
        click("200")
        // Three deletions clear the default 200, so typing gives a cook time of 150.
        run("key 259", "key 259", "key 259", "type 150")
        click("ผลลัพธ์", dy = 12)
        click("", what = "item 5 minecraft:egg")
        click("CONFIRM")
        click("SAVE RECIPE")
        // A smelting recipe still carries nine empty grid slots and an empty id.
        assertEquals(listOf("""{"action":"added_set","recipe":{"id":"","type":"smelting","slots":["","","","","","","","",""],""" +
            """"inputItem":"minecraft:sand","resultSnbt":"{id:\"minecraft:egg\",count:1}","cookTime":150,"xp":0.0,"note":"","off":false}}"""), actions())
        assertTrue(screen().startsWith("RecipeBrowserScreen"))
    }

    @Test
    fun dropsRefuseDuplicatesToggleSourcesPickAChestTableAndDelete() {
        click("Drops")
        click("", what = "item 5 minecraft:egg")
        // An item that already has a rule is refused locally, with no action sent.
        assertTrue(actions().isEmpty() && screen().contains("text \"§eEgg อยู่ในลิสต์แล้ว\""))
        click("", what = "item 2 minecraft:gold_ingot")
        // The POKEMON toggle sends nothing here; the expected list holds no change to fromPokemon.
        click("POKEMON")
        click("CHESTS")
        click("ALL CHESTS")
        // Choosing all chests asks the server for chest loot tables through one search.
        val search = searches().single()
        assertEquals("loot chests", "${search.kind} ${search.filterType}")
        // The reply must echo the search's token or the table list would drop it.
        ClientPlayNetworking.deliver(CraftLootPagePayload("""{"page":{"page":0,"pages":1,"total":1,"token":${search.token}},""" +
            """"rows":[{"id":"minecraft:chests/simple_dungeon","category":"chests","ruleCount":1}]}"""))
        click("minecraft:chests/simple_dungeon §c(1)")
        // The second ✖ belongs to the ender pearl rule, so the delete sends index 1.
        click("§c✖", nth = 1)
        click("MONSTERS")
        // With mobs already off, turning chests off leaves the rule no source, and a delete for
        // index 0 is expected instead of a loot_set.
        click("CHESTS")
        val rule = """"action":"REMOVE","replaceSnbt":"","note":"","off":false,"scope":""}"""
        assertEquals(listOf("""{"action":"loot_add_item","itemId":"minecraft:gold_ingot"}""",
            """{"action":"loot_set","index":0,"rule":{"itemId":"minecraft:egg","fromChests":true,"fromMobs":true,"fromPokemon":false,"tableId":"",$rule}""",
            """{"action":"loot_set","index":0,"rule":{"itemId":"minecraft:egg","fromChests":true,"fromMobs":true,"fromPokemon":false,"tableId":"minecraft:chests/simple_dungeon",$rule}""",
            """{"action":"loot_delete","index":1,"itemId":"minecraft:ender_pearl"}""",
            """{"action":"loot_set","index":0,"rule":{"itemId":"minecraft:egg","fromChests":true,"fromMobs":false,"fromPokemon":false,"tableId":"minecraft:chests/simple_dungeon",$rule}""",
            """{"action":"loot_delete","index":0,"itemId":"minecraft:egg"}"""), actions())
    }

    @Test
    fun customItemsGiveArchiveSaveRestoreAndPurgeOnTheSecondPress() {
        click("Custom items")
        click("§cRuby")
        click("GIVE X64")
        click("ARCHIVE")
        click("&cRuby")
        // Typing after the key press appends "!" to the name, giving "&cRuby!".
        run("key 269", "type !")
        click("SAVE ITEM")
        run("close")
        click("Old Helm")
        click("RESTORE")
        click("DELETE FOREVER")
        assertTrue(screen().contains("text \"§cกดอีกครั้ง - ย้อนกลับไม่ได้\""))
        click("CONFIRM DELETE")
        // Archiving sends def_delete, while saving the edited item sends the whole definition with
        // defaults filled in, such as an empty slot and model.
        assertEquals(listOf("""{"action":"def_give","id":"ruby","count":64}""", """{"action":"def_delete","id":"ruby"}""",
            """{"action":"def_set","def":{"id":"ruby","name":"&cRuby!","lore":["A red gem","Shiny"],"baseItem":"minecraft:gold_ingot","slot":"",""" +
                """"maxStack":16,"maxDamage":0,"rarity":"RARE","glint":true,"model":"","hidden":false}}""",
            """{"action":"def_restore","id":"old_helm"}""", """{"action":"def_purge","id":"old_helm"}"""), actions())
        assertTrue(screen().startsWith("ItemDefListScreen"))
    }

    @Test
    fun journalUndoesAndClearsOnlyOnASecondPressInTime() {
        click("Journal")
        // The journal sorts newest first; the second entry's time is 3,600,000 ms, one hour, after
        // the first.
        assertTrue(screen().indexOf("added zenvivik:added/gem") < screen().indexOf("hid minecraft:stick"), "newest first")
        click("UNDO LAST")
        click("CLEAR LOG")
        // After 61 ticks the first CLEAR LOG press has expired, so the next press only arms the
        // confirmation again.
        run("tick 61")
        click("CLEAR LOG")
        click("CONFIRM CLEAR")
        // Only one journal_clear is expected, sent by the confirmation that followed an armed
        // press.
        assertEquals(listOf("""{"action":"undo"}""", """{"action":"journal_clear"}"""), actions())
    }

    @Test
    fun statusLineIsGreenOrRedAndAFailureRefreshesTheHub() {
        ClientPlayNetworking.deliver(CraftStatusPayload(true, "Saved"))
        assertTrue(screen().contains("text \"§aSaved\""))
        // A successful status only updates the status line.
        assertTrue(Session.sent<CraftOpenRequestPayload>().isEmpty())
        ClientPlayNetworking.deliver(CraftStatusPayload(false, "Recipe id is taken"))
        assertTrue(screen().contains("text \"§cRecipe id is taken\""))
        // A failed status also asks the server to send the hub again.
        assertEquals(listOf(CraftOpenRequestPayload(false)), Session.sent<CraftOpenRequestPayload>())
    }

    companion object {
        /**
         * Hub counters, rules, definitions and journal entries that the screens above read.
         */
        const val HUB = """{"totalRecipes":1234,"totalLootTables":56,"hiddenCount":3,"replacedCount":2,"addedCount":1,"lootRuleCount":2,"open":true,
            "addedRecipes":[{"id":"zenvivik:added/gem","type":"crafting_shaped","slots":["minecraft:gold_nugget"],"resultSnbt":"{id:\"minecraft:gold_ingot\",count:2}"}],
            "lootRules":[{"itemId":"minecraft:egg","fromMobs":true,"action":"REMOVE"},{"itemId":"minecraft:ender_pearl","fromChests":true,"action":"REMOVE"}],
            "itemDefs":[{"id":"ruby","name":"&cRuby","lore":["A red gem","Shiny"],"baseItem":"minecraft:gold_ingot","maxStack":16,"rarity":"RARE","glint":true},
              {"id":"old_helm","name":"Old Helm","slot":"helmet","maxDamage":100,"hidden":true}],
            "journal":[{"time":1765500000000,"who":"Admin","text":"hid minecraft:stick"},{"time":1765503600000,"who":"Admin","text":"added zenvivik:added/gem"}]}"""
        /**
         * Rows with HIDDEN, ADDED and REPLACED statuses, in the order the browser tests rely on.
         */
        const val ROWS = """[{"id":"minecraft:gold_nugget","type":"minecraft:crafting_shapeless","outSnbt":"{id:\"minecraft:gold_nugget\",count:9}","outName":"Gold Nugget","status":"HIDDEN"},
            {"id":"zenvivik:added/gem","outSnbt":"{id:\"minecraft:gold_ingot\",count:2}","outName":"Gold Ingot","status":"ADDED"},
            {"id":"minecraft:chest","outSnbt":"{id:\"minecraft:chest\",count:1}","outName":"Chest","status":"REPLACED"}]"""
        const val DETAIL = """{"id":"minecraft:gold_nugget","grid":["{id:\"minecraft:gold_ingot\",count:1}"],"outSnbt":"{id:\"minecraft:gold_nugget\",count:9}","outName":"Gold Nugget","status":"HIDDEN"}"""
    }
}
