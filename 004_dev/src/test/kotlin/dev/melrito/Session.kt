package dev.melrito

import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.minecraft.class_310

/**
 * One host start for a test class (004_dev runs a JVM a class; the mods register their payload
 * types once a JVM, as in the game), and a fresh join before each test.
 */
object Session {
    private val out = ByteArrayOutputStream()
    /**
     * Lazy, so the host starts on first use, once per JVM, with its output captured.
     */
    private val host: Host by lazy {
        Host.out = PrintStream(out, true, Charsets.UTF_8)
        Host.start(Files.createTempDirectory("host"), false)
    }

    /** No screen, nothing sent, the mods' state cleared as on a disconnect, a new player. */
    fun reset() {
        host
        val mc = class_310.method_1551()
        mc.method_1507(null)
        // Firing DISCONNECT makes every mod clear its client state.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.method_1562(), mc)
        mc.join("Player")
        // This is cleared after the join so the join's own payloads are not counted.
        Wire.SENT_PAYLOADS.clear()
    }

    /** Runs host commands and returns what they printed. */
    fun run(vararg lines: String): String {
        // Reset first so the result holds only these commands' output.
        out.reset()
        lines.forEach { host.command(it) }
        return out.toString(Charsets.UTF_8)
    }

    /** `@file` holding [text], for payload arguments with spaces. */
    fun at(text: String): String = "@" + Files.writeString(Files.createTempFile("data", ".json"), text)

    /** What the open screen draws now. */
    fun screen(): String = run("screen").substringAfter("screen ")

    /**
     * Reified so filterIsInstance can test against T at run time.
     */
    inline fun <reified T> sent(): List<T> = Wire.SENT_PAYLOADS.filterIsInstance<T>()
}
