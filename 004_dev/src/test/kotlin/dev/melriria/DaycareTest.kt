/*
 * Checks the daycare client screens by pushing sync and data payloads in and reading back the
 * packets those screens send. Unlike the melrito suites, all tests here share one host and one
 * output buffer, both held in the companion object. The host is started lazily on first use, so
 * fresh has to clear the open screen and Wire.SENT_PAYLOADS itself before each test. The open
 * helper feeds a fixed sync with one running nest and two stored eggs, then opens the screen. The
 * admin test reads the sync's numbers back through the payload the admin screen saves.
 */
package dev.melriria

import dev.melriria.network.AdminUpdateConfigPayload
import dev.melriria.network.ClaimEggPayload
import dev.melriria.network.CloseDaycarePayload
import dev.melriria.network.DaycareDataPayload
import dev.melriria.network.DaycareSyncPayload
import dev.melriria.network.DeleteStoredEggPayload
import dev.melriria.network.EggPacket
import dev.melriria.network.NestPacket
import dev.melriria.network.RemoveParentPayload
import dev.melriria.network.RequestPokemonListPayload
import dev.melriria.network.SetParentPayload
import dev.melriria.network.TagUnbreedPayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class DaycareTest {
    @BeforeEach
    fun fresh() {
        // Reading host forces the lazy start on the first test; after that it returns the same
        // host.
        host
        class_310.method_1551().method_1507(null)
        Wire.SENT_PAYLOADS.clear()
    }

    private fun run(vararg commands: String): String {
        out.reset()
        commands.forEach { host.command(it) }
        return out.toString(Charsets.UTF_8)
    }

    /** Clicks inside the [nth] text drawn that reads [what] (or a drawn texture id), with [button]; a negative [nth] counts from the last. */
    private fun click(what: String, nth: Int = 0, button: Int = 0): String {
        val drawn = run("screen")
        val all = Regex(Regex.escape(what) + "\"? at (-?\\d+),(-?\\d+)").findAll(drawn).toList()
        val m = all.getOrNull(if (nth < 0) all.size + nth else nth) ?: error("$what not drawn:\n$drawn")
        return run("click ${m.groupValues[1].toInt() + 1} ${m.groupValues[2].toInt() + 1} $button")
    }

    private fun open(balance: Double = 50000.0) {
        // The cycle starts now and lasts 1_800_000 ms, which is 30 minutes, so the nest shows as
        // just begun.
        val running = NestPacket(index = 1, isRunning = true, hasBothParents = true, compatible = true, parentASpecies = "Eevee",
            parentBSpecies = "Ditto", parentAIvs = listOf(31, 20, 10, 5, 0, 31), cycleStartMs = System.currentTimeMillis(), cycleDurationMs = 1_800_000)
        // e1 is a plain egg, and e2 is claimed, shiny and ready to hatch; the two are drawn with
        // different textures.
        val eggs = listOf(EggPacket(id = "e1", speciesId = "eevee"), EggPacket(id = "e2", speciesId = "pichu", claimed = true, readyToHatch = true, isShiny = true, hatchProgress = 1f))
        ClientPlayNetworking.deliver(DaycareSyncPayload(listOf(running, NestPacket(index = 0)), eggs, balance, 10000.0, 2500.0, true, 10, 1800, 1200, 4096, 0, true, true, true, false))
        ClientPlayNetworking.deliver(DaycareDataPayload("open", "{}"))
    }

    private inline fun <reified T> sent() = Wire.SENT_PAYLOADS.filterIsInstance<T>()

    @Test
    fun daycareMenuPicksARefusesUnbreedableAndRemovesParents() {
        open()
        val s = run("screen")
        // "50,000" is the 50000.0 balance with digit grouping. "NEST 2" is the nest with index 1,
        // so nest labels count from one.
        assertTrue(s.contains("text \"50,000\"") && s.contains("text \"NEST 2\"") && s.contains("text \"2/10\""), s)
        click("NEST 2")
        // Clicking the first parent's name asks the server for the pokemon list for nest 1, slot
        // 0.
        click("text \"Eevee")
        assertEquals(listOf(RequestPokemonListPayload(1, 0)), sent<RequestPokemonListPayload>())
        ClientPlayNetworking.deliver(DaycareDataPayload("pokemon_list", """{"slot":0,"list":[{"uuid":"p1","species":"Vulpix","gender":"FEMALE"},{"uuid":"p2","species":"Abra","unbreedable":true}]}"""))
        // A list entry flagged unbreedable draws a refusal text instead of being chosen.
        click("text \"Abra")
        assertTrue(run("screen").contains("text \"โปเกม่อนตัวนี้ถูก Unbreed"))
        click("text \"Vulpix")
        click("CONFIRM")
        assertEquals(listOf(SetParentPayload(1, 0, "p1")), sent<SetParentPayload>())
        // Button 1 is a right click; on the second parent it removes slot 1 of nest 1.
        click("text \"Ditto", 0, 1)
        assertEquals(listOf(RemoveParentPayload(1, 1)), sent<RemoveParentPayload>())
        run("close")
        assertEquals(1, sent<CloseDaycarePayload>().size)
    }

    @Test
    fun eggsAreClaimedAndDeletedAfterConfirmButNotWithoutTheMoney() {
        open()
        click("melriria:textures/gui/egg.png")
        assertTrue(run("screen").contains("text \"CLAIM EGG?\""))
        click("CONFIRM")
        // The egg textures are the click targets. A right click on the shiny egg asks to delete
        // it, and each action waits for CONFIRM.
        click("melriria:textures/gui/egg_shiny.png", 0, 1)
        click("CONFIRM")
        assertEquals(listOf(ClaimEggPayload("e1")), sent<ClaimEggPayload>())
        assertEquals(listOf(DeleteStoredEggPayload("e2")), sent<DeleteStoredEggPayload>())
        // With a balance of 100 the confirm sends no new claim, so the count stays at one.
        open(balance = 100.0)
        click("melriria:textures/gui/egg.png")
        click("CONFIRM")
        assertEquals(1, sent<ClaimEggPayload>().size)
    }

    @Test
    fun unbreedTagsOnlyAfterTheConfirm() {
        // The unbreed data is a bare JSON array rather than an object.
        ClientPlayNetworking.deliver(DaycareDataPayload("unbreed", """[{"uuid":"p1","species":"Vulpix"},{"uuid":"p2","species":"Abra","unbreedable":true}]"""))
        click("text \"Abra")
        click("text \"Vulpix")
        assertTrue(run("screen").contains("UNBREED: Vulpix", ignoreCase = true))
        assertEquals(emptyList<TagUnbreedPayload>(), sent<TagUnbreedPayload>())
        // -1 picks the last "UNBREED" text, the confirm button, not the heading that names the
        // chosen pokemon.
        click("text \"UNBREED", -1)
        assertEquals(listOf(TagUnbreedPayload("p1")), sent<TagUnbreedPayload>())
    }

    @Test
    fun adminSavesTheTypedConfigAndABadNumberFallsBackToItsDefault() {
        open()
        click("ADMIN")
        click("§f1800")
        // Four presses of key 259 (the GLFW Backspace code) clear the four digits of 1800, so the
        // field sends 60.
        run("key 259", "key 259", "key 259", "key 259", "type 60")
        click("§f2")
        // "x" replaces the 2. The non-number falls back to its default, which is the 4 in the
        // payload below.
        run("key 259", "type x")
        click("✖ ALLOW DITTO")
        click("✔ SAVE")
        assertEquals(listOf(AdminUpdateConfigPayload(60, 1200, 4096, 10000.0, 10, 4, true, true, true, 2500.0, true, 0)), sent<AdminUpdateConfigPayload>())
        // Saving sends the config and returns to the main daycare screen.
        assertTrue(run("screen").startsWith("screen DaycareScreen"))
    }

    companion object {
        private val out = ByteArrayOutputStream()
        /**
         * Started once per test class and reused by every test; the temp directory comes from
         * Files.createTempDirectory.
         */
        val host: Host by lazy {
            Host.out = PrintStream(out, true, Charsets.UTF_8)
            Host.start(Files.createTempDirectory("dc"), false)
        }
    }
}
