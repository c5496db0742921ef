/*
 * Checks, against a headless host that prints what it draws, the essentials rules: timer duration
 * parsing and formatting, config loading with nulls or broken JSON, clock-aligned schedule firing,
 * and refusals in the timer, repair and webhook screens. Each test gets a fresh temp game
 * directory and a host started in @BeforeEach. Host output goes into one shared buffer, and run()
 * clears it before each batch of commands, so a test reads only what its own commands printed.
 */
package dev.zaltavia

import dev.zaltavia.client.EssModel
import dev.zaltavia.client.TimerUi
import dev.zaltavia.client.net.EssConfigPayload
import dev.zaltavia.client.net.EssRepairActionPayload
import dev.zaltavia.client.net.EssRepairStatePayload
import dev.zaltavia.client.net.EssTimerStartPayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The rules and error paths the essentials jobs rest on. */
class EssentialsRulesTest {
    @TempDir
    lateinit var gameDir: Path
    private val buf = ByteArrayOutputStream()
    private lateinit var host: Host

    @BeforeEach
    fun boot() {
        // Host.out is set before Host.start so that output written during startup also lands in
        // the buffer instead of the console.
        Host.out = PrintStream(buf, true, Charsets.UTF_8)
        host = Host.start(gameDir, false)
    }

    private fun run(vararg commands: String): String {
        // Clearing first makes the returned text hold only these commands, not startup output or
        // earlier steps.
        buf.reset()
        commands.forEach { host.command(it) }
        return buf.toString(Charsets.UTF_8)
    }

    @Test
    fun timerDurationsParseInEveryForm() {
        // A bare number counts as minutes (90 → 5400) and "1:90" lets seconds overflow (1·60 + 90
        // = 150).
        assertEquals(listOf(5400, 5400, 5400, 90, 150), listOf("1:30:00", "1h30m", "90", "90s", "1:90").map { TimerUi.parse(it) })
        // Text that does not parse gives 0 rather than throwing, and 0 is what the timer screen
        // treats as "no valid time".
        assertEquals(listOf(0, 0, 0), listOf("abc", "5:", "hms").map { TimerUi.parse(it) })
        // format(3725) splits into 1 h, 2 min and 5 s, and pads minutes and seconds to two digits.
        assertEquals("1:02:05" to "0:09", TimerUi.format(3725) to TimerUi.format(9))
    }

    @Test
    fun configWithNullsOrBadJsonFallsBackToDefaults() {
        // Explicit nulls must be replaced by defaults field by field, not copied into the model.
        EssModel.load("""{"chat":null,"timer":{"barFormat":null,"warnAt":null},"announce":{"schedules":[{"id":"a","messages":null}]}}""", 0)
        assertEquals("{prefix} {name} §7» {message}", EssModel.config.chat.format)
        assertEquals("§e◆ §f{name} §7» §f{time}", EssModel.config.timer.barFormat)
        assertTrue(EssModel.config.timer.warnAt.isEmpty() && EssModel.config.announce.schedules[0].messages.isEmpty())
        EssModel.load("not json", 0)
        assertEquals(3, EssModel.config.showcase.maxPerMessage)
        EssModel.loadExtras("""{"gachas":[{"id":"g1","name":"Box"}]}""")
        // A document without a gachas key is expected to leave the earlier list in place, while
        // unparseable text ("broken") is expected to empty it.
        EssModel.loadExtras("{}")
        assertEquals(1, EssModel.gachas.size)
        EssModel.loadExtras("broken")
        assertTrue(EssModel.gachas.isEmpty())
    }

    @Test
    fun schedulesFireOnClockBoundaries() {
        EssModel.load("{}", 1000)
        // The second argument is the clock in seconds: with 1000 and a 15-minute interval, 900 −
        // 1000 mod 900 = 800.
        assertEquals(800, EssModel.secondsUntilNextFire(15))
        assertEquals(20, EssModel.secondsUntilNextFire(0))   // below one minute counts as one
        EssModel.load("{}", 86390)
        // At 86390 with a 1-minute interval, 60 − 86390 mod 60 = 10.
        assertEquals(10, EssModel.secondsUntilNextFire(1))
    }

    @Test
    fun timerStartRefusesWithoutNameOrTime() {
        ClientPlayNetworking.deliver(EssConfigPayload("{}", 0))
        assertTrue(run("click 320 213", "click 320 278", "screen").contains("§cใส่หัวข้อก่อน"))
        assertTrue(run("click 300 82", "type Raid", "click 470 122", "click 320 278", "screen").contains("§cใส่เวลาให้ถูกต้อง"))   // Clear
        // Both refusals must stop before any start payload reaches the wire.
        assertFalse(Wire.SENT_PAYLOADS.any { it is EssTimerStartPayload })
    }

    @Test
    fun blockedItemsAreRefusedAndTheWebhookUrlIsMasked() {
        run("give 0 {id:\"minecraft:gold_ingot\",components:{\"minecraft:max_damage\":100,\"minecraft:damage\":10}}")
        // The blocked id has spaces and capitals, so the test expects blocked ids to be trimmed
        // and compared without case.
        ClientPlayNetworking.deliver(EssRepairStatePayload(true, """{"enabled":true,"eco":true,"price":500,"blocked":[" Minecraft:Gold_Ingot "]}"""))
        assertTrue(run("click 243 153", "screen").contains("§eของชิ้นนี้ซ่อมที่นี่ไม่ได้"))
        assertTrue(run("click 320 292", "screen").contains("§eไม่มีของที่ซ่อมได้"))
        assertFalse(Wire.SENT_PAYLOADS.any { it is EssRepairActionPayload })
        ClientPlayNetworking.deliver(EssConfigPayload("""{"webhook":{"drops":{"target":{"url":"https://discord.example/api/webhooks/123/secretTOKEN"}}}}""", 0))
        // Only the tail of the saved URL is shown, and its last path segment is replaced by
        // bullets.
        assertTrue(run("click 238 213", "click 320 170", "click 320 110", "screen").contains("ที่บันทึกไว้: …mple/api/webhooks/123/••••"))
    }
}
