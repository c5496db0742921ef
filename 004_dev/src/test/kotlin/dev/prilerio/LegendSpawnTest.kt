/*
 * Tests the legend spawn client and its config manager against one Host kept for the whole class;
 * PER_CLASS lets @BeforeAll be an instance method. Host output is captured in out, and run resets
 * it first, so each call returns only its own lines. Configs and history pages are written to temp
 * files in gameDir and passed to recv as @path. Since the host and its state carry over between
 * tests, each test first closes any open screen and clears the sent payloads.
 */
package dev.prilerio

import dev.prilerio.client.ClientLegendState
import dev.prilerio.net.LegendForceSpawnPayload
import dev.prilerio.net.LegendHistoryQueryPayload
import dev.prilerio.net.LegendSaveConfigPayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** One host for the class: the legend payloads are registered once a JVM, as in the game. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class LegendSpawnTest {
    private val out = ByteArrayOutputStream()
    private lateinit var host: Host
    private lateinit var gameDir: Path

    @BeforeAll
    fun boot() {
        // Output is redirected before start, so the host prints into out from its first line.
        Host.out = PrintStream(out, true, "UTF-8")
        gameDir = Files.createTempDirectory("legend")
        host = Host.start(gameDir, false)
    }

    @BeforeEach
    fun fresh() {
        class_310.method_1551().method_1507(null)
        Wire.SENT_PAYLOADS.clear()
    }

    private fun run(vararg commands: String): String {
        out.reset()
        commands.forEach { host.command(it) }
        return out.toString(Charsets.UTF_8)
    }

    private fun click(label: String) {
        val m = Regex(Regex.escape("text \"$label\"") + " at (-?\\d+),(-?\\d+)").find(run("screen")) ?: error("no $label")
        run("click ${m.groupValues[1].toInt() + 2} ${m.groupValues[2].toInt() + 2}")
    }

    private inline fun <reified T> sent(): List<T> = Wire.SENT_PAYLOADS.filterIsInstance<T>()

    private fun openEditor() {
        val cfg = Files.writeString(Files.createTempFile(gameDir, "cfg", ".json"), CONFIG)
        run("recv LegendConfigSyncPayload @$cfg", "recv LegendOpenEditorPayload")
    }

    @Test
    fun editorShowsTheSyncedTableAndSavesClampedHeaderFields() {
        openEditor()
        val s = run("screen")
        // Mewtwo's hours 20 to 4 and Ho-Oh's two biomes, as the table draws them.
        assertTrue(s.startsWith("screen LegendEditorScreen") && "\"Mewtwo\"" in s && "\"20:00 - 04:00\"" in s && "\"2 biome\"" in s, s)
        click("25")
        // Two backspaces clear 25 and 150 is typed; the saved chancePercent is clamped to 100.
        run("key 259", "key 259", "type 150")
        click("SAVE")
        click("FORCE SPAWN")
        val saved = LegendConfigManager.fromJson(sent<LegendSaveConfigPayload>().single().json)
        assertEquals(100, saved.chancePercent)
        // Ho-Oh's id ho-oh is saved as hooh.
        assertEquals("hooh", saved.entries[1].pokemon)
        assertEquals(listOf(LegendForceSpawnPayload(false, 1, null)), sent<LegendForceSpawnPayload>())
    }

    @Test
    fun entryEditorMergesHourRangesAndDeleteDropsTheEntry() {
        openEditor()
        click("+ ADD")
        assertTrue(run("screen").startsWith("screen LegendEntryEditScreen"))
        // Adds 22–2 and then 1–4, each as start, end and add clicks; the two overlap across
        // midnight and merge into 22–4.
        run("click 504 126", "click 215 108", "key 259", "type 22", "click 268 108", "key 259", "key 259", "type 2", "click 310 108")
        run("click 215 108", "key 259", "key 259", "type 1", "click 268 108", "key 259", "type 4", "click 310 108")
        click("DONE")
        val added = ClientLegendState.config.entries.last()
        assertEquals(listOf(HourRange(22, 4)), added.hours)
        assertEquals("Arceus", added.displayName)
        click("Arceus")
        click("DELETE")
        // Deleting the added entry leaves the three from CONFIG.
        assertEquals(3, ClientLegendState.config.entries.size)
    }

    @Test
    fun biomePickerTogglesSearchedBiomesAndClears() {
        openEditor()
        click("+ ADD")
        click("PICK BIOME...")
        run("click 300 62", "type des")
        // Typing des filters the list to Desert, and each click on it toggles that biome.
        click("1. Desert")
        val entry = ClientLegendState.config.entries.last()
        assertEquals(listOf("DESERT"), entry.biomes)
        click("1. Desert")
        assertEquals(emptyList<String>(), entry.biomes)
        click("1. Desert")
        click("CLEAR SELECTION")
        assertEquals(emptyList<String>(), entry.biomes)
        click("DONE")
        // DONE in the picker returns to the entry editor.
        assertTrue(run("screen").startsWith("screen LegendEntryEditScreen"))
    }

    @Test
    fun historyPageOpensOverTheEditorAndPagesOnlyWithinRange() {
        openEditor()
        click("HISTORY")
        val page = Files.writeString(Files.createTempFile(gameDir, "page", ".json"), PAGE)
        val s = run("recv LegendHistoryPagePayload @$page", "screen")
        // Page 0 of a page count of 2 is drawn as Page 1 / 2.
        assertTrue(s.contains("screen LegendHistoryScreen") && "\"Alice\"" in s && "สั่งเกิดเอง" in s && "Page 1 / 2" in s, s)
        click("PREV")
        click("NEXT")
        // HISTORY asks for page 0, PREV on the first page sends nothing, and NEXT asks for page 1.
        assertEquals(listOf(LegendHistoryQueryPayload("", 0), LegendHistoryQueryPayload("", 1)), sent<LegendHistoryQueryPayload>())
    }

    @Test
    fun configFileIsWrittenWithDefaultsThenMigratedWithABackup() {
        val dir = File(gameDir.toFile(), "config/prilerio")
        LegendConfigManager.load()
        // With no file present, load writes the 91 default entries to legends.json.
        assertEquals(91, LegendConfigManager.config.entries.size)
        assertTrue(File(dir, "legends.json").exists())
        File(dir, "legends.json").writeText(OLD)
        LegendConfigManager.load()
        val c = LegendConfigManager.config
        // tapu_koko and tapukoko become one tapukoko entry whose hours join the old
        // hourStart/hourEnd pair with the new list.
        assertEquals(listOf("tapukoko"), c.entries.map { it.pokemon })
        assertEquals(listOf(HourRange(5, 7), HourRange(20, 22)), c.entries[0].hours)
        // The pre-migration text is kept unchanged in legends.json.bak, and the rewritten file
        // uses the hours list.
        assertEquals(OLD, File(dir, "legends.json.bak").readText())
        assertTrue(File(dir, "legends.json").readText().contains("\"hours\""))
    }

    @Test
    fun hourRangesNormalizeToSortedRunsAcrossMidnight() {
        // 0–10 and 11–23 touch, so they merge into one run.
        assertEquals(listOf(HourRange(0, 23)), HourRange.normalize(listOf(HourRange(0, 10), HourRange(11, 23))))
        // 22–23 and 0–1 join across midnight into 22–1, which is listed after 3–5 by start hour.
        assertEquals(listOf(HourRange(3, 5), HourRange(22, 1)), HourRange.normalize(listOf(HourRange(22, 23), HourRange(0, 1), HourRange(3, 5))))
        // 22–1 covers hour 0 but not hour 12, and the RAIN weather matches lowercase rain.
        assertTrue(LegendEntry("x", "X", mutableListOf(HourRange(22, 1)), "RAIN").let { it.matchesHour(0) && !it.matchesHour(12) && it.matchesWeather("rain") })
    }

    private companion object {
        /**
         * Ho-Oh uses the older hourStart/hourEnd fields while the other entries use hours, so
         * loading is tested with both forms.
         */
        const val CONFIG = """{"chancePercent":25,"entries":[{"pokemon":"mewtwo","displayName":"Mewtwo","hours":[{"start":20,"end":4}],"weather":"ANY","biomes":["DEEP_DARK"]},""" +
            """{"pokemon":"ho-oh","displayName":"Ho-Oh","hourStart":11,"hourEnd":13,"weather":"CLEAR","biomes":["MEADOW","STONY_PEAKS"]},""" +
            """{"pokemon":"lugia","displayName":"Lugia","hours":[{"start":11,"end":13}],"weather":"RAIN"}]}"""
        const val PAGE = """{"page":0,"pageCount":2,"matched":3,"total":3,"rows":[{"t":1765500000000,"date":"12/12/2026","time":"08:40","player":"Alice",""" +
            """"legend":"Mewtwo","dim":"overworld","biome":"deep_dark","x":10,"y":-40,"z":22,"f":true}]}"""
        /**
         * Two spellings of the same Pokémon, one with the old hour fields and one with the new,
         * for the migration test.
         */
        const val OLD = """{"entries":[{"pokemon":"tapu_koko","displayName":"Tapu Koko","hourStart":5,"hourEnd":7,"weather":"ANY","biomes":["JUNGLE"]},""" +
            """{"pokemon":"tapukoko","displayName":"Tapu Koko","hours":[{"start":20,"end":22}],"weather":"ANY","biomes":["jungle"]}]}"""
    }
}
