/*
 * Boots one Host lazily for the class, with its output captured in a buffer. Tests drive the
 * pasture screens by delivering PastureDataPayload and WorkerJobsPayload as if from the server,
 * then clicking drawn text. fresh runs before each test: it starts the host if needed, sets no
 * current screen, and clears Wire.SENT_PAYLOADS. As a result, the sent<T> checks see only the
 * current test's payloads. run resets the buffer first, so it returns only the output of its own
 * commands.
 */
package dev.fennoza

import dev.fennoza.client.ClientPastureState
import dev.fennoza.network.AdminResetPlayerPayload
import dev.fennoza.network.AdminSaveConfigPayload
import dev.fennoza.network.BreakPasturePayload
import dev.fennoza.network.GlowPasturePayload
import dev.fennoza.network.OpenPastureMenuPayload
import dev.fennoza.network.OpenWorkerJobsPayload
import dev.fennoza.network.PastureDataPayload
import dev.fennoza.network.PermLimitPacket
import dev.fennoza.network.RenamePasturePayload
import dev.fennoza.network.WorkerJobTogglePayload
import dev.fennoza.network.WorkerJobsPayload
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

class PastureTest {
    @BeforeEach
    fun fresh() {
        // Reading host forces the lazy start the first time.
        host
        // Setting the current screen to null stops a screen from one test carrying into the next.
        class_310.method_1551().method_1507(null)
        Wire.SENT_PAYLOADS.clear()
    }

    private fun run(vararg commands: String): String {
        // The buffer is shared, so output from earlier commands is discarded here.
        out.reset()
        commands.forEach { host.command(it) }
        return out.toString(Charsets.UTF_8)
    }

    /** Clicks inside the text drawn that reads [label] (or, not [exact], holds it). */
    private fun click(label: String, exact: Boolean = true): String {
        val drawn = run("screen")
        val any = if (exact) "" else "[^\"]*"
        // Matches the screen dump's text "…" at x,y lines. The label is escaped so formatting
        // codes match literally, and a non-exact match allows any other characters inside the
        // quotes.
        val m = Regex("text \"$any" + Regex.escape(label) + "$any\" at (-?\\d+),(-?\\d+)").find(drawn) ?: error("$label not drawn:\n$drawn")
        // Clicks one pixel right of and below the reported position. For example, text at 10,20 is
        // clicked at 11,21.
        return run("click ${m.groupValues[1].toInt() + 1} ${m.groupValues[2].toInt() + 1}")
    }

    /**
     * Every kind carries the same STATE, so the hub and admin screens read identical data.
     */
    private fun data(kind: String) = ClientPlayNetworking.deliver(PastureDataPayload(kind, STATE))
    /**
     * Jobs for the given pasture key: Healer on, Shearer off.
     */
    private fun jobs(key: String) = ClientPlayNetworking.deliver(WorkerJobsPayload(key, "Home", listOf("Healer" to true, "Shearer" to false)))
    private inline fun <reified T> sent() = Wire.SENT_PAYLOADS.filterIsInstance<T>()

    @Test
    fun hubListsPasturesAndAsksForTheSelectedOnesJobsOnce() {
        data("open")
        val s = run("screen")
        // STATE has limit 3 and current 2, giving 2/3 used and 1 left. The unnamed k2 is shown as
        // Pasture #2.
        assertTrue(s.contains("text \"§7ใช้ไป §f2§7/§f3 §8· §7เหลือ §61\"") && s.contains("text \"§8✦ §fPasture #2\""), s)
        click("§8✦ §fPasture #2")
        click("ADMIN")
        // Opening asks for k1's jobs and selecting k2 asks for k2's. Clicking ADMIN adds no
        // further jobs request.
        assertEquals(listOf(OpenWorkerJobsPayload("k1"), OpenWorkerJobsPayload("k2")), sent<OpenWorkerJobsPayload>())
        assertEquals(listOf(OpenPastureMenuPayload(true)), sent<OpenPastureMenuPayload>())
    }

    @Test
    fun jobTogglesFollowOnlyTheSelectedPasture() {
        data("open")
        // k2's jobs arrive while k1 is selected, so they are not shown and the placeholder stays.
        jobs("k2")
        assertTrue(run("screen").contains("กำลังโหลด…"))
        jobs("k1")
        // The only OFF toggle is Shearer, so the click turns it on for k1.
        click("OFF")
        assertEquals(listOf(WorkerJobTogglePayload("k1", "Shearer", true)), sent<WorkerJobTogglePayload>())
    }

    @Test
    fun renameFindAndDestroyAfterConfirm() {
        data("open")
        click("RENAME")
        // The edits turn Home into Farm, as the sent rename shows.
        run("key 259", "key 259", "key 259", "key 259", "type Farm", "key 257")
        assertTrue(run("world").contains("world render callbacks: nothing"))
        click("FIND")
        // FIND adds a world render callback that draws 24 vertices.
        assertTrue(run("world").contains("layer lines: 24 vertices"))
        click("DESTROY")
        // DESTROY only opens a confirmation, and nothing is sent until CONFIRM.
        assertTrue(run("screen").contains("DESTROY PASTURE?"))
        assertEquals(emptyList<BreakPasturePayload>(), sent<BreakPasturePayload>())
        click("CONFIRM")
        assertEquals(listOf(RenamePasturePayload("k1", "Farm")), sent<RenamePasturePayload>())
        assertEquals(listOf(GlowPasturePayload("k1")), sent<GlowPasturePayload>())
        assertEquals(listOf(BreakPasturePayload("k1")), sent<BreakPasturePayload>())
    }

    @Test
    fun adminSavesTheConfigWithSpeedsOtherThanOneAndResetsAPlayer() {
        data("admin")
        assertTrue(run("screen").contains("minecraft:overworld §7— §e4"))
        click("Save", exact = false)
        // The save echoes STATE. pasture.slow appears only in rankSpeeds, yet it is sent with
        // limit 0 next to vip's 6, and both speeds are kept.
        assertEquals(listOf(AdminSaveConfigPayload("cobblemon:pasture", 3, listOf(PermLimitPacket("pasture.vip", 6), PermLimitPacket("pasture.slow", 0)),
            "", "", "", "", "", "", 1.0, 0, 0, listOf("Healer" to true), listOf("pasture.vip" to 1.5, "pasture.slow" to 0.5))), sent<AdminSaveConfigPayload>())
        data("admin")
        click("Players", exact = false)
        // The Players tab lists Alice from STATE, and Reset sends her name.
        click("§fReset")
        assertEquals(listOf(AdminResetPlayerPayload("Alice")), sent<AdminResetPlayerPayload>())
    }

    @Test
    fun anAdminListPastTheDefaultStringLengthStillArrives() {
        val bob = ",{\"name\":\"Bob\",\"count\":1}"
        // The only "count":2} is Alice's entry, so 2000 Bob entries follow her, giving 2001
        // players.
        ClientPlayNetworking.deliver(PastureDataPayload("admin", STATE.replace("\"count\":2}", "\"count\":2}" + bob.repeat(2000))))
        assertEquals(2001, ClientPastureState.players.size)
    }

    companion object {
        private val out = ByteArrayOutputStream()
        /**
         * Host.out points at the buffer before Host.start, so all command output lands in out.
         * Each run gets a new temp directory.
         */
        val host: Host by lazy {
            Host.out = PrintStream(out, true, Charsets.UTF_8)
            Host.start(Files.createTempDirectory("pa"), false)
        }

        /**
         * Two pastures: k1 in the same world, and k2, unnamed, in the nether. Speeds, jobs and
         * dimension counts are lists of first/second pairs.
         */
        const val STATE = """{"isAdmin":true,"limit":3,"current":2,"entries":[
            {"key":"k1","name":"Home","dim":"minecraft:overworld","x":10,"y":64,"z":-5,"sameWorld":true},
            {"key":"k2","name":"","dim":"minecraft:the_nether","x":1,"y":70,"z":2,"sameWorld":false}],
            "pastureBlockId":"cobblemon:pasture","defaultLimit":3,"permissionLimits":[{"permission":"pasture.vip","limit":6}],
            "rankSpeeds":[{"first":"pasture.vip","second":1.5},{"first":"pasture.slow","second":0.5}],"workerJobs":[{"first":"Healer","second":true}],
            "dimCounts":[{"first":"minecraft:overworld","second":4}],"players":[{"name":"Alice","count":2}]}"""
    }
}
