/*
 * Exercises the Pokedex reward menu through the run helper of dev.melrito.HostTest. Server state
 * arrives as DxDataPayload commands, and clicks at fixed coordinates work the player and admin
 * screens. The DxActionPayload actions recorded on the wire are parsed into Gson objects so their
 * fields can be checked. STATE covers each milestone mode and reward kind, with isOp true so the
 * admin view is reachable. SPECIES is the list the species picker searches, and the coordinates
 * match the layout drawn for this STATE.
 */
package dev.valmeza

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.valmeza.network.DxActionPayload
import host.Wire
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PokedexRewardTest : dev.melrito.HostTest() {

    /**
     * Each DxActionPayload with the given action, its json parsed to an object; json that is not
     * an object makes asJsonObject throw.
     */
    private fun sent(action: String): List<JsonObject> =
        Wire.SENT_PAYLOADS.filterIsInstance<DxActionPayload>().filter { it.action == action }.map { JsonParser.parseString(it.json).asJsonObject }

    /** The admin's milestone editor for "Pokedex 10%". */
    private fun openEditor() = run("recv DxDataPayload state $STATE", "recv DxDataPayload open_menu {}", "click 376 319", "click 200 105")

    @Test
    fun playerClaimsOneMilestoneAndAll() {
        // Opening before any state shows a loading text, and exactly one sync is sent.
        val loading = run("recv DxDataPayload open_menu {}", "screen")
        assertTrue(loading.contains("กำลังโหลด..."))
        assertEquals(1, sent("sync").size)
        val shown = run("recv DxDataPayload state $STATE", "recv DxDataPayload open_menu {}", "screen")
        // The output holds no "screen opened" line, so no new screen is reported once state
        // arrives and the menu is opened again.
        assertFalse(shown.contains("screen opened"))
        assertTrue(shown.contains("§fจับแล้ว §a180 §7/ §f400 §7ตัว") && shown.contains("item 3 minecraft:gold_ingot"))
        assertTrue(shown.contains("\"LOCKED\" at 463,197") && shown.contains("\"CLAIMED\" at 460,149"))

        run("click 466 101", "click 463 197", "click 460 149", "click 141 319")
        // Of the four clicks, only the one on m10 sends a claim; the LOCKED and CLAIMED buttons
        // send nothing, and the last click sends one claim_all.
        assertEquals(listOf("m10"), sent("claim").map { it["id"].asString })
        assertEquals(1, sent("claim_all").size)
    }

    @Test
    fun adminEditsMilestonesAndTheirRewards() {
        run("recv DxDataPayload state $STATE", "recv DxDataPayload open_menu {}", "click 376 319",
            "click 316 85", "click 126 274", "click 517 238")
        // These clicks toggle a config value on, add a milestone in GLOBAL mode, and delete m90.
        assertEquals(true, sent("cfg_set").single()["value"].asBoolean)
        assertEquals("GLOBAL", sent("ms_add").single()["mode"].asString)
        assertEquals("m90", sent("ms_del").single()["id"].asString)

        run("click 200 105", "click 209 112", "click 300 157", "type Bronze", "click 486 158", "click 507 218")
        val set = sent("ms_set").associate { it["field"].asString to it["value"].asString }
        // associate keeps the last value for each field. "10%Bronze" shows that typing appends to
        // the existing "10%" title.
        assertEquals(mapOf("mode" to "DEX", "title" to "10%Bronze"), set)
        // Index 1 is the second reward of m10, the CURRENCY one.
        assertEquals(1, sent("rw_del").single()["index"].asInt)

        // a currency reward can be saved only once it has an amount
        run("click 142 250", "click 167 139", "click 161 207")
        // Saving a currency reward with no amount sends no rw_add.
        assertTrue(sent("rw_add").isEmpty())
        run("click 200 178", "type 1,500", "click 161 207")
        val add = sent("rw_add").single()
        assertEquals("CURRENCY", add["kind"].asString)
        // "1,500" is read as 1500.0, so the comma is accepted.
        assertEquals(1500.0, add["amount"].asDouble)
        // Index -1 marks a new reward rather than replacing an existing one.
        assertEquals(-1, add["index"].asInt)
    }

    @Test
    fun speciesPickerFindsAndAddsAPokemonReward() {
        openEditor()
        run("click 142 250", "click 209 139", "click 421 90")
        // Opening the picker is expected to ask the server for the species list.
        assertTrue(sent("species").isNotEmpty())
        val none = run("recv DxDataPayload species $SPECIES", "type zzz", "screen")
        assertTrue(none.contains("ไม่พบชื่อนี้"))
        // Three backspaces clear "zzz". "ta" then matches Larvitar and Tyranitar but not Pikachu,
        // Dratini or Bulbasaur.
        val found = run("key 259", "key 259", "key 259", "type ta", "screen")
        assertTrue(found.contains("§fLarvitar") && found.contains("§fTyranitar") && !found.contains("§fPikachu"))

        // After the species is picked, key 269 (GLFW End) and a backspace replace the IV field's
        // value with 9. The screen lowers it to 6, the number later sent as minPerfectIv.
        val back = run("click 200 100", "click 486 148", "key 269", "key 259", "type 9", "key 257", "screen")
        assertTrue(back.contains("TYRANITAR ✖") && back.contains("ปรับให้เป็น 6"))
        run("click 161 297")
        val add = sent("rw_add").single()
        assertEquals(listOf("tyranitar"), add["species"].asJsonArray.map { it.asString })
        assertEquals(6, add["minPerfectIv"].asInt)
    }

    @Test
    fun aBrokenStateKeepsTheLastOneAndAServerWithoutCobblemonLocksAll() {
        // "{oops" fails to parse, and the earlier state is kept, so the menu still shows its
        // milestones.
        run("recv DxDataPayload state $STATE", "recv DxDataPayload state {oops", "recv DxDataPayload open_menu {}")
        assertTrue(run("screen").contains("§ePokedex 10%"))
        // With cobblemon false, and no isOp or claimAll, a notice is shown and neither CLAIM ALL
        // nor ADMIN is drawn.
        val locked = run("recv DxDataPayload state {\"cobblemon\":false,\"claimAll\":false,\"milestones\":[{\"id\":\"a\",\"displayTitle\":\"A\",\"claimable\":1}]}", "screen")
        assertTrue(locked.contains("ไม่พบ Cobblemon บนเซิร์ฟเวอร์"))
        assertFalse(locked.contains("CLAIM ALL") || locked.contains("ADMIN"))
    }

    companion object {
        /**
         * m10 is claimable with two rewards, m25 is already claimed once, kj and st cover the DEX
         * and STEP modes, and m90 is only half done.
         */
        const val STATE = """{"isOp":true,"cobblemon":true,"currency":"impactor:dollars","caught":180,"total":400,"percent":45.0,"claimAll":true,"dexes":[{"id":"kanto","label":"Kanto"},{"id":"johto","label":"Johto"}],"milestones":[{"id":"m10","percent":10,"title":"10%","displayTitle":"Pokedex 10%","progress":1.0,"claimable":1,"needText":"Catch 40 species","rewards":[{"kind":"ITEM","itemId":"minecraft:gold_ingot","count":3},{"kind":"CURRENCY","amount":500,"amountText":"500"}]},{"id":"m25","percent":25,"displayTitle":"Pokedex 25%","progress":1.0,"claimedCount":1,"needText":"Catch 100 species","rewards":[{"kind":"POKEMON","species":["dratini","larvitar"],"level":5}]},{"id":"kj","mode":"DEX","dexId":"kanto","dexLabel":"Kanto","percent":50,"displayTitle":"Kanto 50%","claimable":1},{"id":"st","mode":"STEP","everyN":25,"displayTitle":"Every 25","claimable":2,"claimedCount":5},{"id":"m90","percent":90,"displayTitle":"Pokedex 90%","progress":0.5}]}"""
        const val SPECIES = """{"species":[{"k":"bulbasaur","d":"Bulbasaur"},{"k":"dratini","d":"Dratini"},{"k":"larvitar","d":"Larvitar"},{"k":"tyranitar","d":"Tyranitar"},{"k":"pikachu","d":"Pikachu"}]}"""
    }
}
