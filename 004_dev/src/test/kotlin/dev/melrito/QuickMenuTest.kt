package dev.melrito

import dev.melrito.network.RequestOpenMenuPayload
import host.Host
import host.Wire
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class QuickMenuTest {
    @TempDir
    lateinit var gameDir: Path

    @Test
    fun keyGAsksTheServerForTheMenu() {
        Host.out = PrintStream(ByteArrayOutputStream())
        val host = Host.start(gameDir, false)
        host.command("key 71")
        host.command("tick")
        assertEquals(1, Wire.SENT_PAYLOADS.count { it is RequestOpenMenuPayload })
    }
}
