/*
 * Drives the NPC client screens through a scripted session and checks what they draw and what they
 * send. Each test starts from Session.reset and feeds an NpcDataPayload in admin or trade mode,
 * built from the JSON below. It then clicks drawn labels and fixed points and reads the result
 * from the last NpcAdminSavePayload, parsed back into NpcConfig, or from the trade payloads sent.
 * Key numbers are GLFW codes: 256 is Escape, 257 Enter, 259 Backspace and 269 End.
 */
package dev.dalvomex

import com.google.gson.Gson
import dev.dalvomex.client.NpcPokemonPickScreen
import dev.dalvomex.config.NpcConfig
import dev.dalvomex.config.NpcTradeEntry
import dev.dalvomex.network.NpcAdminSavePayload
import dev.dalvomex.network.NpcKillPayload
import dev.dalvomex.network.NpcTradeDoPayload
import dev.melrito.Session
import dev.melrito.Session.at
import dev.melrito.Session.run
import dev.melrito.Session.screen
import dev.melrito.Session.sent
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class NpcTest {
    /**
     * Holds two NPCs in this order: the guide, with one page holding one choice and a tour with
     * one stop, then a bare smith. It also has one quest with repeatDaily true and two sounds. The
     * tests read npcs[0] as the guide.
     */
    private val admin = """{"config":{"npcs":[{"id":"guide","name":"&6Guide","home":{"world":"minecraft:overworld","x":1,"y":64,"z":2},"skin":"guide_skin","slim":true,""" +
        """"pages":[{"lines":["Welcome!"],"choices":[{"label":"Start tour","actions":[{"type":"tour"}]}]}],""" +
        """"tour":{"enabled":true,"buttonLabel":"Tour","stops":[{"name":"Spawn","lines":["Here"]}]}},{"id":"smith","name":"Smith"}],""" +
        """"quests":[{"id":"q1","name":"First Steps","steps":[{"type":"talk"}],"repeatDaily":true}]},"sounds":["bell","chime"]}"""
    private val pokemonItem = """{id:\"cobblemon:pokemon_item\",count:1}"""
    /**
     * Trade t1 asks for 4 nuggets plus 500 money and may run twice, and have lists 6 and 1500
     * held. Trade t2 swaps a Pokemon. The party fills slots 0 and 2, so slot 2 is bulbasaur.
     */
    private val trade = """{"npcId":"smith","npcName":"Smith","balance":1500,"pos":{"x":0,"y":0,"z":2},"trades":[""" +
        """{"id":"t1","label":"Nuggets for gold","max":2,"inputs":[{"kind":"ITEM","itemSnbt":"{id:\"minecraft:gold_nugget\",count:1}","count":4},{"kind":"MONEY","amount":500}],""" +
        """"outputs":[{"kind":"ITEM","itemSnbt":"{id:\"minecraft:gold_ingot\",count:1}","count":1}],"have":[6,1500]},""" +
        """{"id":"t2","label":"Pikachu swap","max":1,"inputs":[{"kind":"POKEMON","pokemon":true,"itemSnbt":"$pokemonItem","species":"pikachu","level":10,"shiny":true}],""" +
        """"outputs":[{"kind":"POKEMON","pokemon":true,"itemSnbt":"$pokemonItem","species":"eevee","display":"Eevee"}]}],""" +
        """"party":[{"slot":0,"icon":"$pokemonItem","display":"Pikachu Lv.12","species":"pikachu"},{"slot":2,"species":"bulbasaur"}]}"""

    @BeforeEach
    fun reset() = Session.reset()

    private fun click(label: String): String {
        // Takes the last match, so a label drawn more than once hits the one drawn latest. It
        // clicks one pixel inside the text's top-left corner. A missing label fails with the whole
        // screen dump.
        val m = Regex("text \"" + Regex.escape(label) + "\" at (-?\\d+),(-?\\d+)").findAll(screen()).lastOrNull() ?: error("$label not drawn:\n${screen()}")
        return run("click ${m.groupValues[1].toInt() + 1} ${m.groupValues[2].toInt() + 1}")
    }

    /**
     * Only the newest save is parsed, so a test sees the config as of its final save.
     */
    private fun saved() = Gson().fromJson(sent<NpcAdminSavePayload>().last().json, NpcConfig::class.java)

    /**
     * The fixed point 150,117 is the row these tests edit as the guide, which is npcs[0] in the
     * admin data.
     */
    private fun editGuide() = run("recv NpcDataPayload admin ${at(admin)}", "click 150 117")

    @Test
    fun adminEditsNpcsAndQuestsKillsAndSaves() {
        run("recv NpcDataPayload admin ${at(admin)}")
        // The status line joins the skin name with (slim) because slim is true in the admin data.
        assertTrue(screen().contains("text \"§aวางแล้ว §7| skin: §fguide_skin §7(slim)\""))
        // The daily switch flips the quest's repeatDaily from true to false, which the final save
        // checks.
        click("§fQuests"); click("§fFirst Steps"); click("DAILY: ON")
        run("key 256")
        click("§fNPCs"); click("+ ADD")
        run("click 300 144", "type Merchant", "key 256")
        assertTrue(screen().contains("text \"Merchant\""))
        run("click 500 139")  // ✖ Smith
        // Kill and save are pressed last, so the save below holds every edit made above.
        click("⟳ KILL/RESYNC ALL"); click("✔ SAVE")
        val c = saved()
        assertEquals(listOf("&6Guide", "Merchant"), c.npcs.map { it.name })
        assertEquals(false, c.quests.single().repeatDaily)
        assertEquals(listOf(NpcKillPayload("")), sent<NpcKillPayload>())
    }

    @Test
    fun dialogueEditorKeepsPagesLinesAndAtMostFourChoices() {
        editGuide(); click("DIALOGUE")
        // End before typing appends, so the first line becomes Welcome!Traveller rather than being
        // replaced.
        run("click 300 112", "key 269", "type Traveller")
        click("+ ADD PAGE")
        // A new page starts with no choices; the save shows its first line as three dots.
        assertTrue(screen().contains("text \"§fหน้า 2 §7(0 ปุ่ม)\""))
        click("§fหน้า 1 §7(1 ปุ่ม)")
        // Each new choice opens its editor, which Escape closes. Together with Start tour this
        // makes four choices.
        repeat(3) { click("+ CHOICE"); run("key 256") }
        // A fifth choice is refused with the cap message, and the screen stays on the dialogue
        // editor.
        click("+ CHOICE")
        assertTrue(screen().contains("§cสูงสุด 4 ปุ่ม/หน้า") && screen().startsWith("NpcDialogueScreen"))
        click("§fStart tour §7(1)")
        // Appends ! to the choice label, then three Escapes climb back to the screen that has the
        // save button.
        run("click 300 169", "key 269", "type !", "key 256", "key 256", "key 256")
        click("✔ SAVE")
        val pages = saved().npcs[0].pages
        assertEquals(listOf("Welcome!Traveller", "..."), pages.map { it.lines.first() })
        // The three added choices keep empty labels.
        assertEquals(listOf("Start tour!", "", "", ""), pages[0].choices.map { it.label })
    }

    @Test
    fun tourEditorTogglesSoundsRewardsStopsAndSaves() {
        editGuide(); click("GUIDE TOUR")
        // TOUR: ON flips enabled to false. One press of > sets arriveSound to bell, the first of
        // the two sounds. An item reward with an empty hand only shows a warning.
        click("TOUR: ON"); click(">"); click("+ ITEM RWD")
        assertTrue(screen().contains("§cถือไอเทมในมือก่อน"))
        // With 3 gold ingots in slot 0, the item reward records count 3.
        run("give 0 minecraft:gold_ingot 3"); click("+ ITEM RWD")
        // NaN is not accepted as a money amount, so + MONEY only warns.
        run("click 300 212", "type NaN"); click("+ MONEY")
        assertTrue(screen().contains("§cใส่จำนวนเงินก่อน"))
        // End and three backspaces erase NaN before 250 is typed. The money reward then records
        // itemCount 1.
        run("click 300 212", "key 269", "key 259", "key 259", "key 259", "type 250"); click("+ MONEY")
        // The new stop takes position 5,64,5 and yaw 90 from pos. Removing Spawn below leaves it
        // as the only stop.
        run("pos 5 64 5 90 10"); click("+ STOP")
        run("click 525 255")  // X on "Spawn"
        click("SAVE")
        val t = saved().npcs[0].tour
        assertEquals(listOf(false, "bell"), listOf(t.enabled, t.arriveSound))
        assertEquals(listOf("ITEM" to 3, "MONEY" to 1), t.rewards.map { it.type to it.itemCount })
        assertEquals(listOf(5.0, 64.0, 90f), t.stops.single().pos.let { listOf(it.x, it.y, it.yaw) })
    }

    @Test
    fun tradeListShowsTradesAndClosesWhenThePlayerWalksAway() {
        assertTrue(run("recv NpcDataPayload trade ${at(trade)}").contains("screen opened: NpcTradeScreen"))
        val s = screen()
        // The balance of 1500 is drawn grouped as 1,500, and t1's nugget row shows 4 needed
        // against 6 held.
        assertTrue(s.contains("text \"1,500\"") && s.contains("text \"§aแลกได้ 2 ครั้ง\"") && s.contains("text \"§7x4  §aมี 6 ✓\""), s)
        // Standing at 20,0,0 is about 20.1 blocks from the trade position 0,0,2, and the next run
        // reports the screen closed.
        run("pos 20 0 0")
        assertTrue(run("screen").contains("screen closed: NpcTradeScreen"))
    }

    @Test
    fun tradeDealFillsItemsAndPicksAPartyPokemon() {
        run("give 0 minecraft:gold_nugget 6", "recv NpcDataPayload trade ${at(trade)}")
        // Two TRADE clicks with no items put in yet send no trade.
        click("TRADE"); click("TRADE")
        assertTrue(sent<NpcTradeDoPayload>().isEmpty())
        click("+1")
        // +1 puts one of the four required nuggets in, out of six held; FILL below supplies the
        // rest.
        assertTrue(screen().contains("text \"§f1§7/4  §8มี 6\""))
        click("FILL"); click("TRADE")
        click("Pikachu swap"); click("TRADE"); click("PICK"); click("§fbulbasaur")
        assertTrue(screen().contains("text \"§fbulbasaur §a✔\""))
        click("TRADE")
        // Input 0 of t2 is filled from party slot 2, which gives {"i":0,"slot":2}. t1 has no
        // Pokemon inputs, so its list is empty.
        assertEquals(listOf(NpcTradeDoPayload("smith", "t1", """{"pokemon":[]}"""), NpcTradeDoPayload("smith", "t2", """{"pokemon":[{"i":0,"slot":2}]}""")),
            sent<NpcTradeDoPayload>())
    }

    @Test
    fun pokemonPickerSearchesSetsFlagsAndHandsBackTheEntry() {
        run("species pikachu", "species pichu", "species eevee")
        var picked: NpcTradeEntry? = null
        val mc = class_310.method_1551()
        run("recv NpcDataPayload trade ${at(trade)}")
        mc.method_1507(NpcPokemonPickScreen(mc.field_1755!!, true) { picked = it })  // as its caller would; none in the code
        // Typing pi keeps Pichu and Pikachu and drops Eevee.
        run("type pi")
        assertTrue(!screen().contains("Eevee") && screen().contains("text \"§fPichu\""))
        click("§fPikachu")
        // One backspace and then typing 25 set the level to 25.
        run("click 215 235", "key 259", "type 25")
        click("SHINY"); click("ALPHA"); click("CONFIRM")
        val e = picked!!
        // SHINY and ALPHA put ★ and α before the species in the display, followed by the level.
        assertEquals(listOf("POKEMON", "pikachu", 25, true, true, "§e★ §dα Pikachu §7Lv.25"), listOf(e.kind, e.species, e.level, e.shiny, e.alpha, e.display))
        // Confirming returns to the trade screen that was passed in as the parent.
        assertTrue(screen().startsWith("NpcTradeScreen"))
    }
}
