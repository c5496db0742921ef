/*
 * Covers the essentials client jobs with a new Host per test in a JUnit temporary directory. The
 * host's printed output is captured in buf. Server data is pushed with
 * ClientPlayNetworking.deliver or a recv command, and the tests then click, type and tick. They
 * read back the captured output, the client-side ShowcaseLimit and EssModel, or the payloads
 * recorded in Wire.SENT_PAYLOADS.
 */
package dev.zaltavia

import dev.zaltavia.client.EssModel
import dev.zaltavia.client.ShowcaseLimit
import dev.zaltavia.client.net.EssActionPayload
import dev.zaltavia.client.net.EssConfigPayload
import dev.zaltavia.client.net.EssCooldownPayload
import dev.zaltavia.client.net.EssLimitPayload
import dev.zaltavia.client.net.EssRepairActionPayload
import dev.zaltavia.client.net.EssRepairStatePayload
import dev.zaltavia.client.net.EssSavePayload
import dev.zaltavia.client.net.EssTimerStartPayload
import dev.zaltavia.client.net.EssTimerStatePayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** One test per essentials job: the server's payloads in, the screens used, what shows and what is sent. */
class EssentialsJobsTest {
    @TempDir
    lateinit var gameDir: Path
    /**
     * Host.out prints here; run resets it first, so each call returns only the output of its own
     * commands.
     */
    private val buf = ByteArrayOutputStream()
    private lateinit var host: Host

    @BeforeEach
    fun boot() {
        Host.out = PrintStream(buf, true, Charsets.UTF_8)
        host = Host.start(gameDir, false)
    }

    private fun run(vararg commands: String): String {
        buf.reset()
        commands.forEach { host.command(it) }
        return buf.toString(Charsets.UTF_8)
    }

    private fun actions() = Wire.SENT_PAYLOADS.filterIsInstance<EssActionPayload>().map { it.action }
    private fun repairs() = Wire.SENT_PAYLOADS.filterIsInstance<EssRepairActionPayload>().map { it.action }
    /**
     * last() throws NoSuchElementException when no save has been sent.
     */
    private fun lastSave() = Wire.SENT_PAYLOADS.filterIsInstance<EssSavePayload>().last().json

    @Test
    fun menuPagesEditTheConfigAndSaveSendsIt() {
        // The config payload on its own brings up EssMenuScreen, with no command needed to open
        // it.
        ClientPlayNetworking.deliver(EssConfigPayload(CFG, 43200, """{"gachas":[{"id":"g1","name":"Starter Box"}]}"""))
        assertTrue(run("screen").contains("screen EssMenuScreen"))
        run("click 156 131", "click 300 144", "click 480 305")   // Chat: Relay off, Save
        assertTrue(run("close", "click 238 131", "click 372 120", "click 470 280").contains("action bar: §6[Essentials]"))   // Showcase: max +1
        run("close", "click 156 213", "click 320 168", "click 392 88")   // Announce > Schedules > Test
        assertEquals(listOf("announce:tips"), actions())
        val json = lastSave()
        // The last save holds both page edits: notifyOtherMods false and maxPerMessage raised from
        // CFG's 2 to 3.
        assertTrue(json.contains("\"notifyOtherMods\":false") && json.contains("\"maxPerMessage\":3"))
        // Each page's Save sends its own EssSavePayload, so two are counted.
        assertEquals(2, Wire.SENT_PAYLOADS.count { it is EssSavePayload })
    }

    @Test
    fun timerStartsAndTheRunningBandControlsIt() {
        ClientPlayNetworking.deliver(EssConfigPayload(CFG, 43200))
        run("click 320 213", "click 300 82", "type Shop opens", "click 200 122", "click 320 278")   // name, +1m on 5:00, Start
        val start = Wire.SENT_PAYLOADS.filterIsInstance<EssTimerStartPayload>().single()
        // The default 5:00 plus one minute gives 360 seconds.
        assertEquals("Shop opens" to 360, start.name to start.seconds)
        run("tick 4")
        assertEquals(listOf("timer:state"), actions())   // 4 ticks after Start
        ClientPlayNetworking.deliver(EssTimerStatePayload(true, "Shop opens", 360, 360, false))
        // 360 seconds is shown as 6:00.
        assertTrue(run("screen").contains("§7กำลังนับ §fShop opens §7» §f6:00"))
        run("click 240 240", "click 300 240", "click 170 240")
        // drop(1) skips the earlier timer:state; the band's buttons send pause, add 60 seconds and
        // stop, in click order.
        assertEquals(listOf("timer:pause", "timer:add:60", "timer:stop"), actions().drop(1))
        ClientPlayNetworking.deliver(EssTimerStatePayload(true, "Shop opens", 300, 420, true))
        // 300 seconds is shown as 5:00, with the pause notice because the last flag is true.
        assertTrue(run("screen").contains("§f5:00 §e(หยุดชั่วคราว)"))
    }

    @Test
    fun repairWindowRepairsOneOrAllAndExplainsRefusals() {
        // Slot 0 is paper worn 40 of 250, slot 1 a map with no damage, and slot 39 a chest worn
        // 299 of 300.
        run("give 0 {id:\"minecraft:paper\",components:{\"minecraft:max_damage\":250,\"minecraft:damage\":40}}",
            "give 1 {id:\"minecraft:filled_map\",components:{\"minecraft:max_damage\":100}}",
            "give 39 {id:\"minecraft:chest\",components:{\"minecraft:max_damage\":300,\"minecraft:damage\":299}}")
        ClientPlayNetworking.deliver(EssRepairStatePayload(true, REPAIR))
        // Two worn items at 500 each make 1000, and allDiscount 20 takes it to 800.
        assertTrue(run("screen").contains("§7ซ่อมทั้งหมด §f2 §7ชิ้น §8» §f800 $ §a(−20%)"))
        // Repairing with nothing selected shows a warning instead of sending.
        assertTrue(run("click 430 292", "screen").contains("§eเลือกของที่จะซ่อมก่อน"))
        // Picking the undamaged map is refused as not worn.
        assertTrue(run("click 262 153", "screen").contains("§eของชิ้นนี้ยังไม่สึกหรอ"))
        // Picking the paper shows 210 of 250 left, that is 250 minus 40.
        assertTrue(run("click 243 153", "screen").contains("§7210 §8/ 250"))
        run("click 430 292", "click 320 292")
        // The selected slot goes out as repair:0, and repair all as repair:all.
        assertEquals(listOf("repair:0", "repair:all"), repairs())
        ClientPlayNetworking.deliver(EssRepairStatePayload(false, REPAIR.replace("1200", "300")))
        // With the balance lowered to 300, below the 800 needed, repair all shows a red notice and
        // sends nothing.
        assertTrue(run("click 320 292", "screen").contains("§cเงินไม่พอ — ต้องใช้ 800 $"))
        assertEquals(2, repairs().size)
    }

    @Test
    fun showcaseLimitAndCooldownArrive() {
        // The recv line is parsed into the payload fields, and the item warning is kept as
        // "No_item".
        assertTrue(run("recv EssLimitPayload 2 §cToo_many §cWait No_item").contains("received EssLimitPayload(maxPerMessage=2"))
        assertEquals(2 to "No_item", ShowcaseLimit.maxPerMessage to ShowcaseLimit.itemWarning)
        val before = System.currentTimeMillis()
        ClientPlayNetworking.deliver(EssCooldownPayload(15))
        // A 15-second cooldown ends 15 000 ms after before; up to 16 000 is allowed for the time
        // the call takes.
        assertTrue(ShowcaseLimit.cooldownUntil - before in 15_000L..16_000L)
        ClientPlayNetworking.deliver(EssCooldownPayload(-5))
        // A negative cooldown leaves no wait: its end is not after the current time.
        assertTrue(ShowcaseLimit.cooldownUntil <= System.currentTimeMillis())
    }

    @Test
    fun soundPickerSearchesPlaysAndPicks() {
        ClientPlayNetworking.deliver(EssConfigPayload(CFG, 0))
        run("click 320 131", "click 410 205")   // Whisper > Pick
        val list = run("type pling", "screen")
        assertTrue(list.contains("screen SoundPickScreen") && list.contains("§7block.note_block.pling"))
        // Typing x makes "plingx", which matches no sound, so the count shows 0.
        assertTrue(run("type x", "screen").contains("ผลลัพธ์ 0 เสียง"))
        // A backspace brings back "pling". Clicking the first row plays that sound, returns to
        // EssWhisperScreen and stores the id with the minecraft namespace.
        val picked = run("key 259", "click 200 115")
        assertTrue(picked.contains("sound minecraft:block.note_block.pling") && picked.contains("screen opened: EssWhisperScreen"))
        assertEquals("minecraft:block.note_block.pling", EssModel.config.whisper.sound)
    }

    companion object {
        /**
         * The schedule id "tips" is what the Test button sends as announce:tips, and maxPerMessage
         * 2 is the value the Showcase page raises.
         */
        const val CFG = """{"showcase":{"maxPerMessage":2},"announce":{"schedules":[{"id":"tips","intervalMinutes":15,"messages":["§6Tip"]}]},
            "repair":{"tiers":[{"permission":"ixvonor.repair.vip","price":2500}]}}"""
        /**
         * A balance of 1200 covers the 800 total; the test later swaps it for 300 to get a
         * refusal.
         */
        const val REPAIR = """{"enabled":true,"eco":true,"price":500,"discounted":true,"allDiscount":20,"minItems":2,
            "balance":1200,"symbol":"$","forceEnabled":true,"forceLeft":3700}"""
    }
}
