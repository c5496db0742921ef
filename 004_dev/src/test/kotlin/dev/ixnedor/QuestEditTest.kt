/*
 * Tests the admin quest editor reached from the world-quest screen: building a new quest, editing
 * a preset, and reading a preset with a bad count. The tests drive the editor only through drawn
 * labels and host commands. They then parse the JSON of the last quest_save action, so each check
 * is on what the editor sends to the server.
 */
package dev.ixnedor

import com.google.gson.JsonParser
import dev.ixnedor.client.WqBossListPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class QuestEditTest : WqHost() {
    /**
     * Adds what the editor reads to the running quest view: the op flag, the presets and the
     * fishable types.
     */
    private fun admin(presets: String = "[]") = active(""","isOp":true,"presets":$presets,"fishableTypes":["water","dragon"]""")

    /**
     * Throws when no quest_save action has been sent, because last finds nothing.
     */
    private fun saved() = JsonParser.parseString(actions().last { it.startsWith("quest_save ") }.substringAfter(' ')).asJsonObject

    /**
     * The field is found by its current text as its label. Key 259 is pressed once for each
     * character of that text before the new text is typed. The saved values (1000 becoming 300, 1
     * becoming 7) show that only the new text remains.
     */
    private fun retype(field: String, text: String) {
        click(field)
        run("key 269", *Array(field.length) { "key 259" }, "type $text")
    }

    @Test
    fun newQuestNeedsANameThenSavesFieldsSpeciesRewardsAndDonateList() {
        // Sets the species list and puts 12 gold ingots in slot 0 and 5 eggs in slot 9, for the
        // pickers used below.
        run("species Pikachu Pichu Eevee", "give 0 minecraft:gold_ingot 12", "give 9 minecraft:egg 5")
        state(admin(), openUi = true)
        click("ADMIN")
        click("+ NEW QUEST")
        click("SAVE")
        // Saving without a name shows this error and sends no action.
        assertTrue(screen().contains("text \"§cต้องตั้งชื่อเควสก่อน\""))
        assertTrue(actions().isEmpty())
        click("§8ชื่อเควส")
        run("type Spring catch")
        retype("1000", "300")
        click("SPECIES… (ALL)")
        run("type pi")
        click("§7+ §fpikachu")
        click("DONE")
        // Once a species is chosen, the type filter is shown locked.
        assertTrue(screen().contains("text \"TYPE… (LOCKED)\""))
        click("R1 (0)")
        click("§8minecraft:diamond")
        run("type minecraft:diamond")
        click("+ ADD")
        // An id the host does not know is refused, so the reward stack is then picked from the
        // inventory.
        assertTrue(screen().contains("text \"§cไม่รู้จักไอเทม 'minecraft:diamond'\""))
        click("PICK…")
        // 12 is the drawn count of the gold ingot stack in the picker.
        click("12")
        click("ADD")
        click("§8currency id (ว่าง = ไม่มี)")
        run("type impactor:dollars")
        click("§8จำนวน")
        run("type 250")
        click("DONE")
        // The type button cycles: two clicks starting from CATCH end on DONATE, as the saved type
        // shows.
        click("CATCH"); click("DEFEAT")
        click("EDIT LIST… (0)")
        click("+ PICK FROM BAG")
        // 5 is the egg stack. Its points field starts at 1 and is retyped to 7.
        click("5")
        retype("1", "7")
        click("DONE")
        click("SAVE")
        val q = saved()
        assertEquals("Spring catch", q["name"].asString)
        assertEquals(300, q["target"].asInt)
        assertEquals("DONATE", q["type"].asString)
        assertEquals("[\"pikachu\"]", q["speciesFilter"].toString())
        assertEquals("{\"minecraft:egg\":7}", q["donatePoints"].toString())
        val r1 = q.getAsJsonObject("r1")
        assertEquals("impactor:dollars 250.0", r1["currencyId"].asString + " " + r1["amount"].asDouble)
        // The reward keeps the stack's count of 12, while the stored SNBT has count 1.
        assertEquals("[{\"itemId\":\"minecraft:gold_ingot\",\"count\":12,\"itemSnbt\":\"{id:\\\"minecraft:gold_ingot\\\",count:1}\"}]", r1["items"].toString())
    }

    @Test
    fun editPresetPicksFishableTypesAndABossForTheFinaleBuff() {
        val fish = """{"id":"q2","name":"Fish day","type":"FISHING","typeFilter":["water"],"buffs":[{"type":"BOSS_FINALE","arg":"b1"}]}"""
        state(admin("""[{"id":"q2","name":"Fish day","json":${com.google.gson.JsonPrimitive(fish)}}]"""), openUi = true)
        click("ADMIN")
        click("EDIT")
        // Opening a preset for editing first asks the server for the boss list.
        assertEquals(listOf("bosslist"), actions())
        ClientPlayNetworking.deliver(WqBossListPayload("""[{"id":"b1","name":"Kyogre","species":"kyogre","ready":true},
            {"id":"p1","name":"Legends","pool":true}]"""))
        // Once the list arrives, the finale buff's arg b1 is shown by its boss name.
        assertTrue(screen().contains("§d→ §fKyogre"))
        click("TYPE… (1)")
        click("FIRE")
        // Only DRAGON, one of the view's fishable types, joins water in the saved filter; FIRE
        // does not.
        click("DRAGON")
        click("DONE")
        // Clicks whichever of these four labels is drawn, four times in all. After that a BOSS…
        // button is drawn.
        repeat(4) { click(screen().let { s -> listOf("WORKER_SPEED", "VANILLA_EXP", "POKEMON_EXP", "SHINY_RATE").first { s.contains("\"$it\"") } }) }
        click("BOSS…")
        val pick = screen()
        // The pool entry is marked [Random], and the ready line shows for Kyogre's ready entry.
        assertTrue(pick.contains("text \"§d[Random] §fLegends\"") && pick.contains("text \"§aพร้อมเกิด\""), pick)
        click("§d[Random] §fLegends")
        click("+")
        click("SAVE")
        val q = saved()
        assertEquals("[\"water\",\"dragon\"]", q["typeFilter"].toString())
        // The preset's b1 buff keeps its place, and the new buff with the pool p1 follows it.
        assertEquals(listOf("b1", "p1"), q.getAsJsonArray("buffs").map { it.asJsonObject["arg"].asString })
    }

    @Test
    fun rewardSlotWithATextCountShowsOne() {
        val q = """{"id":"q3","name":"Q","r1":{"items":[{"itemId":"minecraft:egg","count":"lots"}]}}"""
        state(admin("""[{"id":"q3","name":"Q","json":${com.google.gson.JsonPrimitive(q)}}]"""), openUi = true)
        click("ADMIN"); click("EDIT"); click("R1 (1)")
        // A count that is not a number is shown as x1.
        assertTrue(screen().contains(" §7x1\""))
    }
}
