/*
 * Tests the banner's jobs end to end through a HostSession: the config menu, ticket and history
 * requests, pity standings, the client state fed by featured and pity payloads, rolling by using
 * the block, and how the banner block and item draw. Each test starts a new session in its own
 * temporary game directory and quits it afterwards. Most tests open the menu by receiving CONFIG,
 * then click at fixed points and read the sent payloads or the printed screen.
 */
package dev.midarex

import dev.midarex.client.ClientBanner
import dev.midarex.network.BannerConfigSavePayload
import dev.midarex.network.BannerHistoryRequestPayload
import dev.midarex.network.BannerRollClickPayload
import dev.midarex.network.BannerTicketActionPayload
import dev.quatero.HostSession
import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** One test a job of the banner, each from the start through the host. */
class BannerJobsTest {
    /**
     * JUnit gives each test its own empty directory, so no session sees files left by another.
     */
    @TempDir
    lateinit var gameDir: Path
    private lateinit var s: HostSession

    @BeforeEach
    fun start() {
        s = HostSession(gameDir)
    }

    @AfterEach
    fun stop() = s.quit()

    /**
     * Receiving a config sync is what opens BannerMenuScreen.
     */
    private fun openMenu() = s.run("recv BannerConfigSyncPayload $CONFIG")

    @Test
    fun configMenuEditsASectionAndSavesTheWholeConfig() {
        assertTrue(openMenu().contains("screen opened: BannerMenuScreen"))
        // Turns the general section off and types 30 minutes after clearing the field; saving
        // sends the whole config as one JSON.
        s.run("click 320 84", "click 263 146", "click 300 187", "key 259", "key 259", "type 30", "click 210 236", "click 260 280")
        val saved = s.sent<BannerConfigSavePayload>().single().json
        assertTrue(saved.contains("\"general\":{\"enabled\":false,\"rerollMinutes\":30}"), saved)
        // The untouched announce section is still in the saved JSON.
        assertTrue(saved.contains("\"rollMessage\":\"{player} rolled {species}\""), saved)
    }

    @Test
    fun ticketButtonsAskTheServer() {
        openMenu()
        s.run("click 320 204", "click 320 166", "click 320 194")
        // Only get and then set are sent from these three clicks.
        assertEquals(listOf("get", "set"), s.sent<BannerTicketActionPayload>().map { it.action })
    }

    @Test
    fun historyIsRequestedAndItsPageShown() {
        openMenu()
        s.run("click 320 228")
        // The first history request sends two empty strings and 0.
        assertEquals(BannerHistoryRequestPayload("", "", 0), s.sent<BannerHistoryRequestPayload>().single())
        s.run("recv BannerHistoryPayload [{\"time\":0,\"player\":\"Steve\",\"tier\":\"legendary\",\"species\":\"Mewtwo\",\"guaranteed\":true}] 0 1")
        // A history row shows the player, the tier with a capital letter, the species, and a star
        // for a guaranteed roll.
        assertTrue(s.run("screen").contains("Steve Legendary Mewtwo ★"))
    }

    @Test
    fun pityStandingsShowEachPlayerAgainstTheThreshold() {
        // Standings received before the menu opens are kept for it.
        s.run("recv BannerMenuDataPayload [] [{\"player\":\"Steve\",\"count\":91},{\"player\":\"Alex\",\"count\":12}]")
        openMenu()
        val screen = s.run("click 320 252", "screen")
        // Players are ranked by count, each shown against the threshold 90 from CONFIG, even when
        // the count is over it.
        assertTrue(screen.contains("1. Steve  91/90") && screen.contains("2. Alex  12/90"), screen)
    }

    @Test
    fun featuredRosterRatesScalesAndOwnPityAreKept() {
        // The featured map, rates and scales arrive as three JSON arguments; rates stay Double
        // while scales become Float.
        s.run("recv BannerFeaturedPayload {\"legendary\":\"mewtwo\"} {\"legendary\":1.5} {\"legendary\":0.8}", "recv BannerPityPayload 12 90")
        assertEquals(mapOf("legendary" to "mewtwo"), ClientBanner.featured)
        assertEquals(mapOf("legendary" to 1.5), ClientBanner.rates)
        assertEquals(mapOf("legendary" to 0.8f), ClientBanner.scales)
        assertEquals(12 to 90, ClientBanner.pityCount to ClientBanner.pityThreshold)
    }

    @Test
    fun rightClickingTheBannerRolls() {
        s.run("setblock 0 64 3 midarex:banner", "use 0 64 3", "use 5 64 5")
        // Using the banner block sends one roll with its dimension and position; the use at 5 64 5
        // sends nothing.
        assertEquals(listOf(BannerRollClickPayload("minecraft:overworld", 0, 64, 3)), s.sent<BannerRollClickPayload>())
    }

    @Test
    fun bannerBlockAndItemDrawTheFeaturedPokemon() {
        s.run("species mewtwo 1.5 2", "species eevee 0.6 0.5", "setblock 0 64 3 midarex:banner", "give midarex:banner",
            "recv BannerFeaturedPayload {\"rare\":\"eevee\",\"legendary\":\"mewtwo\"} {} {}")
        val world = s.run("world")
        // Keeps only the block entity's part of the world dump, up to the held item.
        val block = world.substringAfter("block entity midarex:banner at 0,64,3:").substringBefore("held item")
        assertTrue(block.contains("mewtwo.png): 24 vertices") && block.contains("eevee.png): 24 vertices"), world)
        // The held banner item draws the legendary Mewtwo.
        assertTrue(world.substringAfter("held item midarex:banner:").contains("mewtwo.png): 24 vertices"), world)
    }

    @Test
    fun bannerBlockShowsEachRateUnderItsPokemonAndTheOwnPity() {
        s.run("species mewtwo 1.5 2", "species eevee 0.6 0.5", "setblock 0 64 3 midarex:banner",
            "recv BannerFeaturedPayload {\"rare\":\"eevee\",\"legendary\":\"mewtwo\"} {\"rare\":12.0,\"legendary\":1.5} {}",
            "recv BannerPityPayload 12 90")
        val block = s.run("world").substringAfter("block entity midarex:banner at 0,64,3:")
        // Mewtwo stands over x 0, Eevee over x 1: each rate is centred under its own Pokémon.
        assertTrue(block.contains("\"1.5%\" at -0.24,") && block.contains("\"12.0%\" at 0.70,"), block)
        // The player's own pity from BannerPityPayload is drawn on the block.
        assertTrue(block.contains("\"Pity 12/90\""), block)
    }

    companion object {
        /**
         * A config with one legendary tier and pity at threshold 90; BannerRulesTest uses it too.
         */
        const val CONFIG = """{"general":{"enabled":true,"rerollMinutes":60},"tiers":{"legendary":{"rate":1.5,"minPerfectIv":3}},""" +
            """"pity":{"enabled":true,"threshold":90,"tiers":["legendary"]},"announce":{"rollMessage":"{player} rolled {species}"}}"""
    }
}
