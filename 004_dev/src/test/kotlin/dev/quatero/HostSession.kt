package dev.quatero

import dev.midarex.network.BannerPackets
import dev.quatero.client.PlCrateRenderer
import dev.torvavex.client.LtMachineRenderer
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import net.minecraft.class_310
import net.minecraft.class_8710

/**
 * A client started through the host as the game starts it, for the tests of quatero, torvavex and
 * midarex: commands go in, their printed lines come back.
 */
class HostSession(gameDir: Path) {
    /**
     * Output accumulates for the whole session and is never reset; run() slices off its own part.
     */
    private val out = ByteArrayOutputStream()
    private val host: Host

    init {
        // Set before Host.start so the host's prints land in out.
        Host.out = PrintStream(out, true, Charsets.UTF_8)
        class_310.method_1551().method_1507(null)
        // A real start is a fresh game; these objects keep "already registered" and the last open
        // request's time across host starts in one JVM.
        BannerPackets::class.java.getDeclaredField("done").apply { isAccessible = true }.setBoolean(null, false)
        LtMachineRenderer::class.java.getDeclaredField("lastSent").apply { isAccessible = true }.setLong(null, 0L)
        PlCrateRenderer::class.java.getDeclaredField("lastOpen").apply { isAccessible = true }.setLong(null, 0L)
        host = Host.start(gameDir, false)
    }

    /** Runs the command lines and returns what they printed. */
    fun run(vararg lines: String): String {
        // The length before the commands marks where this call's output begins.
        val from = out.toString(Charsets.UTF_8).length
        lines.forEach { host.command(it) }
        return out.toString(Charsets.UTF_8).substring(from)
    }

    inline fun <reified T : class_8710> sent(): List<T> = Wire.SENT_PAYLOADS.filterIsInstance<T>()

    /**
     * Each test builds a new session and quits it afterwards.
     */
    fun quit() {
        host.command("quit")
    }
}
