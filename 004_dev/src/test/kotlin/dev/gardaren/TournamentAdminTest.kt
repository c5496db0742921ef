/*
 * Boots a TournamentHost on a fresh game directory in each test, opens an admin screen with JSON
 * as the server would send it, clicks drawn labels, and checks the "action json" strings the
 * client sent. Clicks pick labels by exact text, and nth chooses between rows with the same label.
 * Besides the action list, tests check the drawn screen and TournamentClientState.
 */
package dev.gardaren

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.pokemon.Species
import dev.braralin.client.ClientCobblemonBridge
import dev.gardaren.client.TournamentClientState
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class TournamentAdminTest {
    /**
     * Each test gets its own directory, so nothing one host writes reaches another test.
     */
    @TempDir
    lateinit var gameDir: Path

    /**
     * t1 is OPEN with one registered player and two arenas, and t2 is RUNNING; rows follow this
     * order, so nth = 1 reaches t2 where both rows draw the same button.
     */
    private val admin = """{"tournaments":[
        {"id":"t1","name":"Spring Cup","state":"OPEN","startTime":"05/04/2026 19:00","maxPlayers":16,"registered":["a"],
         "arenas":[{"id":0,"pos1":{"set":true}},{"id":1}]},
        {"id":"t2","name":"Night Cup","state":"RUNNING"}],
        "currencies":["coins","gems"],"globals":{"arenas":[{"id":0}]}}"""

    @Test
    fun participantsAddByNameAndByTabListAndRemoveAfterConfirm() {
        val t = TournamentHost(gameDir)
        t.open("participants", """{"id":"t1","name":"Spring Cup","count":2,"canEdit":true,"players":[
            {"uuid":"11111111-1111-1111-1111-111111111111","name":"Alice","checkedIn":true},
            {"uuid":"22222222-2222-2222-2222-222222222222","name":"Bob"}]}""")
        t.click("§8ชื่อผู้เล่น")
        // The quote is dropped from the typed name: Ze"d is sent as "Zed".
        t.command("type Ze\"d")
        t.command("key 257")
        // Clicking the tab-list entry adds the name "Player".
        t.click("§fPlayer")
        t.click("X", nth = 1)
        // X with nth = 1 targets Bob, the second player, and removal needs the REMOVE? confirm
        // before Bob's uuid is sent.
        t.click("REMOVE?")
        // BACK sends "open" with empty JSON.
        t.click("BACK")
        assertEquals(listOf("adminAddPlayer {\"id\":\"t1\",\"name\":\"Zed\"}", "adminAddPlayer {\"id\":\"t1\",\"name\":\"Player\"}",
            "adminRemovePlayer {\"id\":\"t1\",\"uuid\":\"22222222-2222-2222-2222-222222222222\"}", "open "), t.actions())
        t.sync("participants", """{"id":"t1","canEdit":false,"players":[]}""")
        // A sync with canEdit false replaces the participant list and draws the locked notice.
        assertTrue(t.screen().contains("§cแข่งเริ่มแล้ว"))
    }

    @Test
    fun adminListStartsCancelsAfterConfirmAndSavesAnEditedCopy() {
        val t = TournamentHost(gameDir)
        t.open("admin", admin)
        // PREP sends adminForceStart for t1 with prep true.
        t.click("PREP")
        t.click("CANCEL", nth = 1)
        t.click("CANCEL")
        t.click("CONFIRM?")
        t.click("DEL", nth = 1)
        t.click("EDIT")
        t.click("DOUBLE")
        t.click("COLOR")
        t.click("§8#F2C94C")
        t.command("type #FF0000")
        // The start colour typed as #FF0000 is saved in nameStart and is also written into the
        // name as §x followed by each hex digit prefixed with §.
        t.click("DONE")
        t.click("SAVE")
        val save = t.actions().last()
        assertEquals(listOf("adminForceStart {\"id\":\"t1\",\"prep\":true}", "adminCancel {\"id\":\"t1\"}", "adminDelete {\"id\":\"t2\"}"),
            t.actions().dropLast(1))
        assertTrue(save.startsWith("adminSave {\"id\":\"t1\",\"name\":\"§x§f§f§0§0§0§0S"), save)
        assertTrue(save.contains("\"battleType\":\"DOUBLE\"") && save.contains("\"nameStart\":\"#FF0000\""), save)
        // SAVE sends an edited copy: the admin JSON held by the client still names t1 "Spring
        // Cup".
        assertEquals("Spring Cup", TournamentClientState.adminJson!!.getAsJsonArray("tournaments")[0].asJsonObject["name"].asString)
    }

    @Test
    fun banPickEditsTheBanListThatTheEditScreenSaves() {
        PokemonSpecies.INSTANCE.register(Species("Rayquaza"))
        // Uses whatever name comes first in the species list, and the label below capitalises only
        // its first letter.
        val species = ClientCobblemonBridge.listSpeciesNames().first()
        val t = TournamentHost(gameDir)
        t.open("admin", admin)
        t.click("EDIT")
        t.click("RULES & BANS")
        t.click("BAN POKEMON")
        t.click("§f" + species.replaceFirstChar { it.uppercase() })
        t.click("BAN")
        t.command("close")
        // Closing the picker keeps the ban, and the rules screen counts one banned species.
        assertTrue(t.screen().contains("§eแบนอยู่ §7(1)"))
        t.click("BACK")
        t.click("SAVE")
        // The one action sent is the save, and its rules hold the banned species.
        assertTrue(t.actions().single().contains("\"rules\":{\"banSpecies\":[\"$species\"]}"), t.actions().toString())
    }

    @Test
    fun rewardsAddCurrencyAndInventoryItemsPerPlace() {
        val t = TournamentHost(gameDir)
        // Puts 12 gold ingots in the inventory so the item picker draws a "12" stack.
        t.command("give 0 minecraft:gold_ingot 12")
        t.open("admin", admin)
        t.click("EDIT")
        t.click("REWARDS")
        // Moves the currency choice from coins to gems, the second entry of currencies.
        t.click("»")
        t.click("+ GEMS")
        t.click("2ND")
        t.click("+ ITEM")
        t.click("12")
        t.click("SAVE")
        val save = t.actions().single()
        // One click of + GEMS adds 100 gems for first place.
        assertTrue(save.contains("\"first\":[{\"type\":\"currency\",\"isCurrency\":true,\"currencyId\":\"gems\",\"currencyAmount\":100}]"), save)
        // After 2ND is clicked, the item reward goes to second place and keeps its stack of 12
        // both in stackNbt and in amount.
        assertTrue(save.contains("\"second\":[{\"type\":\"item\",\"itemId\":\"minecraft:gold_ingot\",\"stackNbt\":\"{id:\\\"minecraft:gold_ingot\\\",count:12}\",\"amount\":12}]"), save)
    }

    @Test
    fun settingsAndArenasSendTheirActions() {
        val t = TournamentHost(gameDir)
        t.open("admin", admin)
        t.click("EDIT")
        t.click("SETTING")
        t.click("§fเริ่มแข่ง")
        t.command("type Go {name}!")
        t.click("ARENAS")
        t.click("SET P1")
        t.click("SOUNDS")
        t.click("§8เช่น minecraft:entity.player.levelup")
        t.command("type minecraft:block.note_block.pling")
        // TEST plays the sound typed into the field.
        assertTrue(t.click("TEST").contains("sound minecraft:block.note_block.pling"))
        t.click("SAVE")
        // Opening the arena screen for t1 with arenas 0 and 1; DEL with nth = 1 deletes arena 1.
        t.open("arena", """{"id":"t1","tournaments":[{"id":"t1","name":"Spring Cup","arenas":[{"id":0},{"id":1}]}]}""")
        t.click("DEL", nth = 1)
        t.click("SET SPECTATOR")
        val sent = t.actions()
        assertEquals("adminSetArena {\"id\":\"\",\"arena\":0,\"slot\":1}", sent[0])
        // The settings save holds the enabled start text as typed and the typed sound under "win".
        assertTrue(sent[1].startsWith("adminSaveSettings ") && sent[1].contains("\"start\":{\"enabled\":true,\"text\":\"Go {name}!\"}")
            && sent[1].contains("\"win\":\"minecraft:block.note_block.pling\""), sent[1])
        assertEquals(listOf("adminDelArena {\"id\":\"t1\",\"arena\":1}", "adminSetPoint {\"id\":\"t1\",\"point\":\"spectator\"}"), sent.drop(2))
    }
}
