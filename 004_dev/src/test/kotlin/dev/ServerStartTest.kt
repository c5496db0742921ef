/*
 * Starts the host once in a temporary game directory with its flag set to true, matching the
 * --server start in the class doc. It then checks that config files were written with default
 * contents. PER_CLASS lets @BeforeAll be a non-static method, so both tests share one boot and one
 * directory.
 */
package dev

import dev.prilerio.LegendConfigManager
import host.Host
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** The dedicated server's start (`--server`): the server entrypoints write the missing config files. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ServerStartTest {
    private lateinit var gameDir: Path

    @BeforeAll
    fun boot() {
        gameDir = Files.createTempDirectory("srv")
        Host.start(gameDir, true)
    }

    @Test
    fun checkinConfigIsWrittenWithDefaults() {
        // Only the presence of the "playtimeGate" key is checked, not its value.
        assertTrue(Files.readString(gameDir.resolve("config/dalvadex/config.json")).contains("\"playtimeGate\""))
    }

    @Test
    fun legendTableIsWrittenWithDefaults() {
        val json = Files.readString(gameDir.resolve("config/prilerio/legends.json"))
        // The default legend table must parse to exactly 91 entries, so any change to the defaults
        // needs this count updated.
        assertEquals(91, LegendConfigManager.fromJson(json).entries.size)
    }
}
