/*
 * Runs the boss admin and player screens from the BossDataPayload the server would send, delivered
 * straight to ClientPlayNetworking, and checks the action, history, legal and save payloads that
 * come back. Screens are driven by clicking drawn text, located by its label in the screen dump.
 * Local edits such as renames, balance and rewards show up only in config saves, so saved() parses
 * the last save to check them.
 */
package dev.solrovio

import com.google.gson.Gson
import dev.melrito.Session
import dev.melrito.Session.run
import dev.melrito.Session.screen
import dev.melrito.Session.sent
import dev.solrovio.config.BossConfig
import dev.solrovio.config.RankChance
import dev.solrovio.network.BossActionPayload
import dev.solrovio.network.BossConfigSavePayload
import dev.solrovio.network.BossDataPayload
import dev.solrovio.network.BossHistoryRequestPayload
import dev.solrovio.network.BossLegalRequestPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The boss jobs from the start: the server's BossDataPayload, the screens used as an admin or a player would. */
class BossJobsTest {
    @BeforeEach
    fun fresh() = Session.reset()

    @Test
    fun bossListRenamesDeletesCreatesAndSaves() {
        data("menu", CONFIG)
        val s = screen()
        // CONFIG has four entries, but pool members are not listed: the count is 2 and the pool
        // shows its two members.
        assertTrue(s.contains("\"Boss (2)\"") && s.contains("\"Mewtwo Raid — mewtwo (10,64,-5)\"") && s.contains("\"[Random] Legend Pool — 2 mons\""), s)
        click("RENAME"); run("type Mewtwo EX", "key 257")
        // The second X belongs to pool p1; deleting it sends an action, while the rename appears
        // only in a save.
        click("X", 1)
        assertEquals(listOf(BossActionPayload("delete", "p1", "")), sent<BossActionPayload>())
        assertEquals("Mewtwo EX", saved().bosses[0].name)
        click("+ CREATE BOSS"); click("Random — พูลสุ่มหลายตัว")
        assertEquals(BossActionPayload("create", "", "pool"), sent<BossActionPayload>().last())
        click("SAVE & CLOSE")
        // The save read above and the one from SAVE & CLOSE make two.
        assertEquals(2, sent<BossConfigSavePayload>().size)
        assertTrue(run("screen").contains("screen: none"))
    }

    @Test
    fun editorPicksSpeciesIgnoresABadHpAndSendsItsActions() {
        data("species", """["mewtwo","pikachu","pichu","lugia"]""")
        data("menu", CONFIG)
        click("Edit")
        click("Species: mewtwo"); run("type pi")
        // Typing pi keeps pichu and drops lugia.
        assertTrue(screen().contains("\"pichu\"") && !screen().contains("\"lugia\""))
        click("pikachu")
        // abc is not a number and is dropped, so the label still reads 80000 for the second click.
        click("HP Base: 80000"); run("type abc", "key 257")
        click("HP Base: 80000"); run("type 120000", "key 257")
        // The match is not exact because the label continues past SPAWN SET.
        click("SPAWN SET", exact = false)
        click("History (7d)"); click("☠ FORCE KILL"); click("⚡ FORCE SPAWN")
        val b = saved().bosses[0]
        assertEquals("pikachu" to 120000L, b.species to b.hp)
        assertEquals(listOf(BossActionPayload("setspawn", "b1", ""), BossActionPayload("forcekill", "b1", ""), BossActionPayload("forcespawn", "b1", "")), sent<BossActionPayload>())
        // The history request carries the raw name, & code included.
        assertEquals(listOf(BossHistoryRequestPayload("b1", "&cMewtwo Raid")), sent<BossHistoryRequestPayload>())
    }

    @Test
    fun combatTakesNatureAndMovesFromTheServersLegalLists() {
        run("move psychic psychic F85888 Psychic", "move aura_sphere fighting C03028 Aura Sphere")
        data("menu", CONFIG)
        click("Edit"); click("⚔ Combat (2m)")
        // Opening combat asks for mewtwo's legal lists with an empty form.
        assertEquals(BossLegalRequestPayload("mewtwo", ""), sent<BossLegalRequestPayload>().first())
        data("legal", """{"species":"mewtwo","form":"","moves":["psychic","thunderbolt","aura_sphere"],"abilities":["pressure"]}""")
        click("Nature: Random"); click("Adamant")
        click("Moves: Psychic, Thunderbolt"); click("3. — Empty —"); click("Aura Sphere")
        assertTrue(screen().contains("\"3. Aura Sphere\""))
        click("‹ Back")
        val b = saved().bosses[0]
        // The nature is saved in lower case, and the third move slot is filled from the legal
        // list.
        assertEquals("adamant" to listOf("psychic", "thunderbolt", "aura_sphere"), b.nature to b.moves)
    }

    @Test
    fun balanceShowsTheEstimatedMaxHitAndSavesTheCap() {
        data("menu", CONFIG)
        click("Edit"); click("⚖ BALANCE ON", exact = false)
        click("Damage cap: 0.5% of pool"); run("type 2.5", "key 257")
        // With hp 80000 plus 20000 per player, one player gives 100000 × 2.5% = 2500 and ten give
        // 280000 × 2.5% = 7000.
        assertTrue(screen().contains("\"สูงสุด/ครั้ง ≈ 2500 (1 คน) · 7000 (10 คน)\""))
        click("Block stat drops on boss: ON"); click("‹ Back")
        val b = saved().bosses[0]
        assertEquals(2.5 to false, b.dmgCapPercent to b.blockStatDrops)
    }

    @Test
    fun poolSpreadsBalanceAddsAndDeletesMembersLocallyAndSpawnsRandom() {
        data("menu", CONFIG)
        // The second Edit opens pool p1.
        click("Edit", 1)
        assertTrue(screen().contains("\"⚖ BALANCE MIXED (1/2)\""))
        click("⚖ BALANCE MIXED (1/2)"); click("Block stat drops on boss: ON"); click("‹ Back")
        click("+ ADD BOSS")
        assertTrue(screen().contains("\"Legend Pool #3\"") && screen().contains("\"Time/Days: from Pool\""))
        click("‹ Back"); click("X", 2)
        click("☠ FORCE KILL"); click("⚡ SPAWN RANDOM")
        assertEquals(listOf(BossActionPayload("forcekill", "p1", ""), BossActionPayload("forcespawn", "p1", "")), sent<BossActionPayload>())
        val members = saved().bosses.filter { it.poolParentId == "p1" }
        // The toggle reached both members, and the added #3 is gone again, with no member action
        // sent.
        assertEquals(listOf("m1" to false, "m2" to false), members.map { it.id to it.blockStatDrops })
    }

    @Test
    fun rewardsAddAnInventoryItemAsOneWinnerAndABossCoin() {
        run("give 0 minecraft:ender_pearl 5")
        data("menu", CONFIG)
        click("Edit"); click("Rewards (2)"); click("+ ITEM")
        // Finds where the pearl stack is drawn and clicks one pixel inside it.
        val at = Regex("item 5 minecraft:ender_pearl at (\\d+),(\\d+)").find(screen())!!.groupValues
        run("click ${at[1].toInt() + 1} ${at[2].toInt() + 1}")
        click("Winners: Per player (rank range)")
        // Leaving per-player mode seeds one chance for everyone at 0.5%.
        assertTrue(screen().contains("\"Everyone\"") && screen().contains("\"0.5%\""))
        click("‹ Back"); click("+ BOSSCOIN"); run("close")
        assertTrue(screen().contains("\"Ender Pearl x1  One winner  Self\""))
        click("‹ Back")
        val r = saved().bosses[0].rewards
        // New rewards follow the two from CONFIG, in the order they were added.
        assertEquals(listOf("item", "bosscoin", "item", "bosscoin"), r.map { it.type })
        assertTrue(r[2].itemNbt.contains("minecraft:ender_pearl") && r[2].oneWinner)
        assertEquals(listOf(RankChance(0, 0.5)), r[2].rankChances)
    }

    @Test
    fun historyIsSearchedAndAnOpOpensTheDrops() {
        run("op 2")
        data("history", HISTORY)
        // As an op, the (2) text is drawn, and all four entries are counted.
        assertTrue(screen().contains("\"  (2)\"") && screen().contains("\"4 รายการ\""))
        run("type mis")
        // The search mis narrows the list to Misty's single entry.
        assertTrue(screen().contains("\"1 รายการ\""))
        click("Misty")
        assertTrue(screen().contains("\"• BossCoin x5\""))
        run("close")
        // Closing the drops returns to the history screen rather than closing everything.
        assertTrue(screen().startsWith("BossHistoryScreen"))
    }

    @Test
    fun rewardPreviewShowsCardsAndClosesWithASound() {
        data("rewards", REWARDS)
        val s = screen()
        // Three rewards, the 0.5% chance, Rank 1-3 from rankMax 3, and Special for the one-winner
        // pokemon.
        assertTrue(s.contains("\"Mewtwo Raid · 3 รางวัล\"") && s.contains("\"0.5%\"") && s.contains("\"Rank 1-3\"") && s.contains("\"Special\""), s)
        assertTrue(click("Close").contains("sound cobblemon:pc.off"))
    }

    companion object {
        /**
         * Hands a payload of this kind to the client as if the server had sent it.
         */
        fun data(kind: String, json: String) = ClientPlayNetworking.deliver(BossDataPayload(kind, json))

        /** The config the client sent last. */
        fun saved(): BossConfig = Gson().fromJson(sent<BossConfigSavePayload>().last().json, BossConfig::class.java)

        /** Clicks inside the [nth] text drawn that reads [label] (or, not [exact], starts with it). */
        fun click(label: String, nth: Int = 0, exact: Boolean = true): String {
            val drawn = screen()
            // Matches text "label" at x,y in the dump, with [^"]* after the label when not exact;
            // elementAtOrNull takes the nth match, or the call fails and prints the whole dump.
            val m = Regex("text \"" + Regex.escape(label) + (if (exact) "" else "[^\"]*") + "\" at (-?\\d+),(-?\\d+)").findAll(drawn).elementAtOrNull(nth)
                ?: error("$label not drawn:\n$drawn")
            // Clicks one pixel right of and below the text's drawn origin, and returns the run
            // output.
            return run("click ${m.groupValues[1].toInt() + 1} ${m.groupValues[2].toInt() + 1}")
        }

        /**
         * b1 has a spawn point, two moves and two rewards; pool p1 has members m1, with species
         * lugia, and m2, with no species but balance values of its own.
         */
        const val CONFIG = """{"bosses":[{"id":"b1","name":"&cMewtwo Raid","species":"mewtwo","hp":80000,"hpPerPlayer":20000,
            "hasSpawn":true,"x":10,"y":64,"z":-5,"moves":["psychic","thunderbolt"],
            "rewards":[{"type":"item","itemNbt":"{id:\"minecraft:gold_ingot\",count:1}","count":3,"chance":25.0,"rankMax":3},
            {"type":"bosscoin","count":5,"allRanks":true}]},
            {"id":"p1","name":"Legend Pool","isPool":true},{"id":"m1","name":"Legend Pool #1","poolParentId":"p1","species":"lugia"},
            {"id":"m2","name":"Legend Pool #2","poolParentId":"p1","dmgCapPercent":0.0,"blockStatDrops":false,"maxPlayerBoost":6}],"playerPokemonScale":1.5}"""
        /**
         * Four entries under two timestamps, two per timestamp; only Ash and Misty have items.
         */
        const val HISTORY = """{"bossName":"&cMewtwo Raid","entries":[
            {"playerName":"Ash","time":1765540800000,"rank":1,"damage":1234567,"items":["Gold x4","BossCoin x5"]},
            {"playerName":"Misty","time":1765540800000,"rank":2,"damage":654321,"items":["BossCoin x5"]},
            {"playerName":"Brock","time":1765454400000,"rank":3,"damage":1200},{"playerName":"Gary","time":1765454400000,"rank":4,"damage":99}]}"""
        /**
         * One item reward, one BossCoin reward for all ranks and one one-winner pokemon.
         */
        const val REWARDS = """{"bossId":"b1","bossName":"&cMewtwo Raid","rewards":[
            {"type":"item","itemNbt":"{id:\"minecraft:gold_ingot\",count:1}","count":4,"chance":0.5,"rankMax":3},
            {"type":"bosscoin","count":5,"allRanks":true},{"type":"pokemon","species":"mewtwo","oneWinner":true}]}"""
    }
}
