/*
 * Exercises the equipment set editor through a shared host, then checks the item components it
 * registers. Tests hand EquipDataPayload straight to the client and work the screens by fixed
 * clicks. They read results from EquipClientState.editCopy or from the EquipConfigSavePayloads
 * sent. The list's save button sends the edited copy, while closing with Escape sends nothing and
 * leaves the edits in the copy.
 */
package dev.dravozo

import dev.dravozo.client.EquipClientState
import dev.dravozo.network.EquipConfigSavePayload
import dev.dravozo.network.EquipDataPayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_7923
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The equipment jobs through the host, then the rules they rest on. */
class EquipTest {
    companion object {
        private val out = ByteArrayOutputStream()
        private lateinit var host: Host

        @JvmStatic
        @BeforeAll
        fun boot() {
            Host.out = PrintStream(out, true, Charsets.UTF_8)
            host = Host.start(Files.createTempDirectory("dravozo"), false)
        }

        /**
         * Holds one set with one piece and an attack bonus stored as the string "10".
         */
        const val CONFIG = """{"sets":[{"id":"a1b2c3d4","display":"Dragon Set","pieces":["minecraft:diamond_helmet"],"bonus":{"stats":{"attack":"10"}}}]}"""
    }

    private fun run(vararg commands: String): String {
        out.reset()
        commands.forEach { host.command(it) }
        return out.toString(Charsets.UTF_8)
    }

    /**
     * Skips the host's recv command and delivers the payload to client networking directly.
     */
    private fun open(json: String = CONFIG) { ClientPlayNetworking.deliver(EquipDataPayload("open", json)) }
    private fun saves() = Wire.SENT_PAYLOADS.filterIsInstance<EquipConfigSavePayload>()
    /**
     * Reads the client's edit copy, which the screens change before any save is sent.
     */
    private fun set(i: Int) = EquipClientState.editCopy.sets[i]

    /**
     * Each test starts with no screen open, so open() decides what shows.
     */
    @BeforeEach
    fun noScreen() { class_310.method_1551().method_1507(null) }

    @Test
    fun theSetsListAddsCopiesDeletesAndSaves() {
        open()
        assertTrue(run("screen").contains("Dragon Set  (1/4)"))
        run("click 200 270", "click 370 110", "click 420 136")   // New Set, Copy the first, Delete "Set 2"
        assertEquals(listOf("Dragon Set", "Dragon Set (copy)"), EquipClientState.editCopy.sets.map { it.display })
        // Counting earlier saves lets the test pick out only the one this close sends.
        val before = saves().size
        assertTrue(run("click 430 270").contains("screen closed: SetsListScreen"))
        val saved = saves().drop(before).single().json
        assertTrue(saved.contains("\"display\":\"Dragon Set (copy)\"") && saved.contains("\"attack\":\"10\""), saved)
    }

    @Test
    fun theStatEditorWritesValuesAndTheNatureIntoTheSet() {
        open()
        run("click 320 110", "click 220 270")   // Edit, Bonus Stats
        assertTrue(run("screen").contains("Dragon Set · Bonus"))
        // Two backspaces clear "10" before 25 is typed.
        run("click 400 118", "key 259", "key 259", "type 25")   // attack's value field
        run("click 420 100", "click 200 235")   // + Add Stat, Nature Boost
        run("click 330 148", "click 370 130")   // its nature: Adamant
        // The added Nature Boost row starts with value "0".
        assertEquals(mapOf("attack" to "25", "nature_boost" to "0"), set(0).bonus.stats)
        assertEquals("adamant", set(0).bonus.nature)
        assertTrue(run("screen").contains("ADAMANT"))
    }

    @Test
    fun addStatListsOnlyStatsNotYetOnTheBlock() {
        open()
        run("click 320 110", "click 220 270", "click 420 100")
        val shown = run("screen")
        // Attack is already on the block, so it is not offered.
        assertTrue(shown.contains("screen AddStatScreen") && shown.contains("Sp. Defence") && !shown.contains("\"Attack\""), shown)
        assertTrue(run("click 200 106").contains("screen opened: StatEditScreen"))   // HP
        // Picking HP adds it beside attack.
        assertEquals(setOf("attack", "hp"), set(0).bonus.stats.keys)
    }

    @Test
    fun theItemComponentsAreRegisteredAndSavedAsStrings() {
        val piece = class_7923.field_49658.method_10223(class_2960.method_60655("dravozo", "set_piece"))
        assertEquals(EquipComponents.SET_PIECE, piece)
        assertEquals(EquipComponents.EDITED_LORE, class_7923.field_49658.method_10223(class_2960.method_60655("dravozo", "edited_lore")))
        val registries = class_310.method_1551().field_1687.method_30349()
        // Parses a paper stack from SNBT with the set_piece component set.
        val stack = class_1799.method_57360(registries, class_2522.method_10718("""{id:"minecraft:paper",components:{"dravozo:set_piece":"a1b2c3d4"}}""")).get()
        assertEquals("a1b2c3d4", stack.method_57824(EquipComponents.SET_PIECE))
        // Encoding adds count:1 and keeps the component as a plain string.
        assertEquals("""{id:"minecraft:paper",count:1,components:{"dravozo:set_piece":"a1b2c3d4"}}""", stack.method_57358(registries).toString())
    }

    @Test
    fun escapeKeepsEditsUnsentAndUnreadableDataKeepsTheCopy() {
        open()
        val before = saves().size
        // A new set is added, then the screen is closed without saving.
        run("click 200 270", "close")
        assertEquals(before, saves().size)
        assertEquals(2, EquipClientState.editCopy.sets.size)
        // Unparseable data leaves the edit copy as it was.
        ClientPlayNetworking.deliver(EquipDataPayload("open", "{not json"))
        assertEquals(2, EquipClientState.editCopy.sets.size)
    }

    @Test
    fun removingTheNatureStatForgetsTheNatureAndClearAllEmptiesTheBlock() {
        open("""{"sets":[{"id":"s","display":"S","bonus":{"stats":{"hp":"5","nature_boost":"10"},"nature":"bold"}}]}""")
        run("click 320 110", "click 220 270", "click 440 150")   // Edit, Bonus Stats, Remove on the nature row
        // Removing the nature_boost row also blanks nature.
        assertEquals(mapOf("hp" to "5") to "", set(0).bonus.stats to set(0).bonus.nature)
        run("click 200 276")   // Clear All
        assertEquals(emptyMap<String, String>(), set(0).bonus.stats)
    }
}
