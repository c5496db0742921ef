/*
 * Checks the boss and tournament side panels of the quick menu: each is filled from a received
 * payload, and their buttons send actions that carry the id of the boss or match on show. After
 * each test an empty tournament card sync clears the card.
 */
package dev.melrito

import dev.gardaren.network.TournamentActionPayload
import dev.melrito.network.BossPanelActionPayload
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SidePanelTest : HostTest() {
    /**
     * The icon is item data in NBT text form, drawn as the egg item the test looks for.
     */
    private fun boss(joined: Boolean) =
        run("""recv BossPanelDataPayload {"id":"raid1","name":"Mewtwo","icon":"{id:\"minecraft:egg\",count:1}","joined":$joined}""")

    @AfterEach
    fun noCard() { run("recv TournamentSyncPayload card {}") }

    @Test
    fun bossAndTournamentPanelsActForTheShownBossAndMatch() {
        openMenu()
        boss(false)
        run("""recv TournamentSyncPayload card {"matchId":"m7","opponent":"Alice","arena":2,"secs":95,"youReady":false}""")
        val screen = run("screen")
        assertTrue(screen.contains("text \"Mewtwo\"") && screen.contains("item 1 minecraft:egg") && screen.contains("text \"YOUR MATCH\""), screen)
        // While not joined, the boss panel offers REWARD and ACCEPT; these send reward and join.
        clickText("REWARD")
        clickText("READY")
        // READY sends the shown match id with the cardReady action.
        assertEquals(listOf(TournamentActionPayload("cardReady", "{\"matchId\":\"m7\"}")), sent<TournamentActionPayload>())
        // ACCEPT joins the raid and closes the menu.
        clickText("ACCEPT")
        assertEquals("screen: none", run("screen").trim())
        boss(true)
        run("recv OpenMenuPayload")
        // Once the boss data says joined, the reopened panel offers LEAVE in place of ACCEPT.
        assertFalse(run("screen").contains("ACCEPT"))
        clickText("LEAVE")
        assertEquals(listOf("reward", "join", "leave"), sent<BossPanelActionPayload>().map { it.action })
        // Each boss action carries only the shown boss id as its JSON.
        assertTrue(sent<BossPanelActionPayload>().all { it.json == "{\"id\":\"raid1\"}" })
    }

    @Test
    fun aBlankOrBrokenBossUpdateHidesThePanel() {
        openMenu()
        boss(false)
        // A broken update hides the panel just as a blank one would.
        run("recv BossPanelDataPayload not json")
        val screen = run("screen")
        assertFalse(screen.contains("Mewtwo") || screen.contains("ACCEPT"), screen)
    }
}
