/*
 * Checks banner rules that need the host: Pokémon models are fitted to a height cap chosen by key,
 * an unknown species draws nothing, tier edits are clamped or ignored, and config syncs. Each test
 * runs in a new HostSession in its own temporary game directory.
 */
package dev.midarex

import dev.midarex.BannerJobsTest.Companion.CONFIG
import dev.midarex.client.ClientBannerConfig
import dev.midarex.client.CobblemonBridge
import dev.midarex.client.MeasuringVertexConsumer
import dev.midarex.client.PokemonModelRender
import dev.quatero.HostSession
import java.nio.file.Path
import net.minecraft.class_4587
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class BannerRulesTest {
    @TempDir
    lateinit var gameDir: Path
    private lateinit var s: HostSession

    @BeforeEach
    fun start() {
        s = HostSession(gameDir)
    }

    @AfterEach
    fun stop() = s.quit()

    /** Draws [properties] through the Cobblemon stand-in and returns the drawn height in blocks. */
    private fun drawnHeight(properties: String, key: String): Float {
        val measured = MeasuringVertexConsumer()
        // draw returns whether anything was drawn; the measuring consumer records the vertices so
        // their height can be read back.
        assertTrue(PokemonModelRender.draw(class_4587(), CobblemonBridge.renderable(properties)!!, { measured }, 0, 0f, 2f, key))
        return measured.height()
    }

    @Test
    fun pokemonModelsAreFittedToTheirCap() {
        s.run("species wailord 3 4", "species snorlax 1.5 1.5", "species pichu 0.5 0.5")
        // The same species fits to 2.0 under portrait but 1.0 under pokemon_summon, so the key
        // sets the cap.
        assertEquals(2.0f, drawnHeight("wailord", "portrait"), 1e-4f)
        assertEquals(1.0f, drawnHeight("wailord", "pokemon_summon"), 1e-4f)
        assertEquals(1.0f, drawnHeight("snorlax", "portrait"), 1e-4f)
        assertEquals(0.4f, drawnHeight("pichu", "portrait"), 1e-4f)
    }

    @Test
    fun anUnknownSpeciesDrawsNothing() {
        // The renderable is not null for an unknown name, but draw returns false.
        assertFalse(PokemonModelRender.draw(class_4587(), CobblemonBridge.renderable("missingno")!!, { MeasuringVertexConsumer() }, 0, 0f, 2f, "x"))
    }

    @Test
    fun tierValuesAreClampedAndUnparsableTextIgnored() {
        // Types 150 into the rate field and x into the IV field.
        s.run("recv BannerConfigSyncPayload $CONFIG", "click 320 108", "click 320 99",
            "click 300 115", "key 259", "key 259", "key 259", "type 150", "click 300 217", "key 259", "type x")
        val legendary = ClientBannerConfig.config.tiers.getValue("legendary")
        // The rate is clamped to 100, and the text x leaves minPerfectIv at 3.
        assertEquals(100.0, legendary.rate)
        assertEquals(3, legendary.minPerfectIv)
    }

    @Test
    fun aNewSyncDoesNotReplaceAnOpenSectionAndBadJsonGivesDefaults() {
        s.run("recv BannerConfigSyncPayload $CONFIG", "click 320 156")
        // A sync while a section is open opens no new screen.
        assertFalse(s.run("recv BannerConfigSyncPayload not-json").contains("screen opened"))
        assertEquals(90, ClientBannerConfig.config.pity.threshold)
        // Bad JSON gives the default config, whose pity tiers are empty, unlike CONFIG's.
        assertTrue(ClientBannerConfig.config.pity.tiers.isEmpty())
    }
}
