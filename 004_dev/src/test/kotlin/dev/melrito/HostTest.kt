package dev.melrito

import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import net.minecraft.class_310
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.io.TempDir

/** Boots the parts through the host as the start does, and leaves (disconnect) after each test. */
abstract class HostTest {
    @TempDir
    lateinit var gameDir: Path
    lateinit var host: Host
    private val out = ByteArrayOutputStream()

    @BeforeEach
    fun boot() {
        // Output is captured before the start so the boot messages land in this test's buffer.
        Host.out = PrintStream(out, true, Charsets.UTF_8)
        // No screen is carried over from the previous test.
        class_310.method_1551().method_1507(null)
        host = Host.start(gameDir, false)
    }

    @AfterEach
    fun leave() {
        // The disconnect clears the client state that tests share.
        host.command("quit")
        class_310.method_1551().method_1507(null)
    }

    /** Runs host commands; returns what they printed. */
    fun run(vararg commands: String): String {
        // Reset first, so only these commands' output is returned.
        out.reset()
        commands.forEach { host.command(it) }
        return out.toString(Charsets.UTF_8)
    }

    /** Clicks where [what] ("text \"Label\"" or "item 1 minecraft:egg") is drawn now on the open screen (or the HUD). */
    fun click(what: String, extra: String = "", from: String = "screen"): String {
        val drawn = run(from)
        // Only the first match is clicked; the +1 below puts the click inside its top-left corner.
        val m = Regex(Regex.escape(what) + " at (-?\\d+),(-?\\d+)").find(drawn) ?: error("no $what in:\n$drawn")
        // extra is appended as is, e.g. " 1" for a right-click.
        return run("click ${m.groupValues[1].toInt() + 1} ${m.groupValues[2].toInt() + 1}$extra")
    }

    fun clickText(label: String, extra: String = "") = click("text \"$label\"", extra)

    inline fun <reified T> sent(): List<T> = Wire.SENT_PAYLOADS.filterIsInstance<T>()

    /** The server syncs the quick menu [groups] (JSON) and opens it. */
    fun openMenu(groups: String = GROUPS) = run("recv MenuSyncPayload Server 3 3 2 $groups", "recv OpenMenuPayload")

    companion object {
        // One untyped group (daily), then five typed groups with sortOrder 1 to 5.
        const val GROUPS = """[{"id":"daily","label":"Daily","commands":["daily"]},""" +
            """{"id":"homes","label":"Homes","type":"homes","sortOrder":1},{"id":"tp","label":"Teleport","type":"TELEPORT","sortOrder":2},""" +
            """{"id":"pay","label":"Pay","type":"pay","sortOrder":3},{"id":"gts","label":"GTS","type":"gts","sortOrder":4},""" +
            """{"id":"skin","label":"Skin","type":"skin","sortOrder":5}]"""
        // Bob's uuid is not in UUID form.
        const val PLAYERS = """[{"name":"Alice","uuid":"10920508-d5d8-3eed-93d2-92f193afe7d7"},""" +
            """{"name":"Bob","uuid":"not-a-uuid"},{"name":"Carol","uuid":"0b0c3d7e-1111-4a5b-9c9d-000000000003"}]"""
    }
}
