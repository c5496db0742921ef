/*
 * Drives the scanner's client side through the host's text commands and checks what it draws on
 * the HUD and screens and what it sends. Each test boots a new host in its own temp game dir and
 * spawns two pokemon. Commands go through run, which clears the captured output first and returns
 * only what those commands printed. Outgoing packets are read back from Wire.SENT_PAYLOADS, and
 * server answers are pushed in with ClientPlayNetworking.deliver. Retry and hold-off timing is
 * checked with real sleeps placed between tick commands.
 */
package dev.lorvovia

import dev.lorvovia.client.ScanClientState
import dev.lorvovia.network.ScanAdminPayload
import dev.lorvovia.network.ScanConfigPayload
import dev.lorvovia.network.ScanInfoPayload
import dev.lorvovia.network.ScanPackets
import dev.lorvovia.network.ScanProbePayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The scanner's jobs through the host, then the rules they rest on. */
class ScanJobsTest {
    @TempDir
    lateinit var gameDir: Path
    /**
     * Host.out is pointed at this buffer in boot; run resets it so that each call returns only its
     * own printout.
     */
    private val out = ByteArrayOutputStream()
    private lateinit var host: Host

    /** A new game start: no screen, no scan state, and the once-only payload registration runs again. */
    @BeforeEach
    fun boot() {
        // The null receiver passed to setBoolean works only because done is a static field.
        ScanPackets::class.java.getDeclaredField("done").apply { isAccessible = true }.setBoolean(null, false)
        ScanClientState.clear()
        Host.out = PrintStream(out, true, Charsets.UTF_8)
        class_310.method_1551().method_1507(null)
        host = Host.start(gameDir, false)
        // The species line comes before the pokemon lines that place them. aimAtPikachu expects
        // exactly one of them to be probed from the starting view.
        run("species Pikachu Eevee", "pokemon Pikachu 0 0 5", "pokemon Eevee 8 0 5")
    }

    /**
     * Commands run in the given order, and all their printout is returned as one string.
     */
    private fun run(vararg commands: String): String {
        out.reset()
        commands.forEach { host.command(it) }
        return out.toString(Charsets.UTF_8)
    }

    /** Clicks inside the [nth] text drawn that reads [label]. */
    private fun click(label: String, nth: Int = 0) {
        // Matches every `text "label" at x,y` line of the screen dump, and nth picks among
        // repeated labels; an nth past the end throws. One pixel is added on each axis so the
        // click lands inside the text: text at 120,40 is clicked at 121 41.
        val m = Regex("text \"" + Regex.escape(label) + "\" at (\\d+),(\\d+)").findAll(run("screen")).toList()[nth]
        run("click ${m.groupValues[1].toInt() + 1} ${m.groupValues[2].toInt() + 1}")
    }

    /**
     * Entity ids of the probes in send order; a 0 is sent when the target is dropped, as the first
     * test shows.
     */
    private fun probes() = Wire.SENT_PAYLOADS.filterIsInstance<ScanProbePayload>().map { it.entityId }

    /**
     * Fakes the server's answer for entity id. The 12, 0.352f and 190 come back on the HUD as
     * "Lv.12", "~35.2%" and "(rate 190)".
     */
    private fun info(id: Int, name: String) =
        ClientPlayNetworking.deliver(ScanInfoPayload(id, true, "cobblemon.species.$name.name", name, 12, "Electric", 0xF9D124, "male", 0.352f, 190, 1, false))

    /** Holds a ball at the Pikachu ahead; returns its entity id, read from the probe. */
    private fun aimAtPikachu(): Int {
        // The probe goes out on a tick, not on the give. single() fails if there were no probes or
        // more than one.
        run("give 0 cobblemon:poke_ball", "tick 2")
        return probes().single()
    }

    @Test
    fun aHeldBallProbesThePokemonAheadAndTheAnswerShowsOnTheHud() {
        // Ticks without a held ball still print output, but they send no probe.
        assertTrue(run("tick 2").isNotEmpty() && probes().isEmpty())
        val id = aimAtPikachu()
        info(id, "Pikachu")
        val hud = run("hud")
        assertTrue(hud.contains("§fPikachu §7Lv.12 §b♂") && hud.contains("§7Catch §e~35.2% §8(rate 190)"))
        run("give 0 minecraft:air", "tick 2")
        // Swapping the ball for air sends a probe with id 0 after the real one, and the HUD line
        // goes away.
        assertEquals(listOf(id, 0), probes())
        assertFalse(run("hud").contains("Pikachu"))
    }

    @Test
    fun hudOpacityFollowsTheConfig() {
        info(aimAtPikachu(), "Pikachu")
        ClientPlayNetworking.deliver(ScanConfigPayload("""{"hudOpacity":40}""", false))
        // Only the alpha byte of the HUD fill changes with hudOpacity: 40 gives 51 and 150 gives
        // CC, over the same 101014 colour.
        assertTrue(run("hud fills").contains("#51101014"))
        ClientPlayNetworking.deliver(ScanConfigPayload("""{"hudOpacity":150}""", false))
        assertTrue(run("hud fills").contains("#CC101014"))
    }

    @Test
    fun scanAdminEditsAndSavesTheConfig() {
        // The true flag opens the admin screen. The _calculator key is not part of what SAVE sends
        // back.
        ClientPlayNetworking.deliver(ScanConfigPayload("""{"enabled":true,"hideBoss":false,"bossTags":["a"],"_calculator":"x"}""", true))
        assertTrue(run("screen").contains("screen ScanAdminScreen"))
        // Index 1 is the second OFF toggle; the saved JSON shows it turned hideBoss on.
        click("OFF", 1)
        click("§8bossworld_boss")
        // Key 257 is the GLFW Enter code; it adds the typed "b" after the existing tag "a".
        run("type b", "key 257")
        click("SAVE")
        assertEquals(listOf(ScanAdminPayload(true, """{"enabled":true,"hideBoss":true,"bossTags":["a","b"]}""")),
            Wire.SENT_PAYLOADS.filterIsInstance<ScanAdminPayload>())
    }

    @Test
    fun anAnswerForAnotherEntityIsDropped() {
        val id = aimAtPikachu()
        // An answer is kept only if its id matches the probed entity; id + 1 is ignored.
        info(id + 1, "Eevee")
        assertFalse(run("hud").contains("Eevee"))
    }

    @Test
    fun anUnansweredProbeIsRetriedAfter400Ms() {
        val id = aimAtPikachu()
        run("tick 2")
        // Sleeping 450 ms passes the 400 ms gap, so the next tick sends the same probe again.
        Thread.sleep(450)
        run("tick 2")
        assertEquals(listOf(id, id), probes())
    }

    @Test
    fun aMissedRayKeepsTheTargetBriefly() {
        info(aimAtPikachu(), "Pikachu")
        // Turning away makes the ray miss, but the target stays on the HUD until the hold runs
        // out; 800 ms later it is gone.
        run("look 180 0", "tick 2")
        assertTrue(run("hud").contains("Pikachu"))
        Thread.sleep(800)
        run("tick 2")
        assertFalse(run("hud").contains("Pikachu"))
    }

    @Test
    fun aFullConfigReplacesUnsavedEditsAndAHudOnlyOneDoesNot() {
        ClientPlayNetworking.deliver(ScanConfigPayload("""{"enabled":true,"hideBoss":false}""", true))
        click("ADD")
        // ADD with an empty tag field draws a message and adds nothing.
        assertTrue(run("screen").contains("พิมพ์ชื่อแท็กก่อน"))
        click("OFF", 1)
        // A config that holds only hudOpacity leaves the unsaved-changes notice in place.
        ClientPlayNetworking.deliver(ScanConfigPayload("""{"hudOpacity":50}""", false))
        assertTrue(run("screen").contains("ยังไม่ได้บันทึก"))
        // A config that carries the editable fields replaces the pending edits, so the notice
        // clears.
        ClientPlayNetworking.deliver(ScanConfigPayload("""{"enabled":false,"hideBoss":false}""", false))
        assertFalse(run("screen").contains("ยังไม่ได้บันทึก"))
    }
}
