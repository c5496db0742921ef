/*
 * Tests how the client reacts to incoming quest views. It covers the sounds and action-bar notices
 * on progress and phase changes, how texts and unreadable views are read, and how donate item
 * tokens are parsed, measured and trimmed. Views arrive through the host's recv command or through
 * state. Results are read from the printed output or straight from ClientWqState, WqDonate and
 * WqRich.
 */
package dev.ixnedor

import dev.ixnedor.client.ClientWqState
import dev.ixnedor.client.WqDonate
import dev.ixnedor.client.WqRich
import net.minecraft.class_1799
import net.minecraft.class_327
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FxAndRulesTest : WqHost() {
    /**
     * Rewrites the progress and phase of active(), whose view holds progress 60 of target 120.
     * at(95) therefore means 95 of 120.
     */
    private fun at(progress: Int, phase: String = "ACTIVE") = active().replace("\"progress\":60", "\"progress\":$progress")
        .replace("\"phase\":\"ACTIVE\"", "\"phase\":\"$phase\"")

    @Test
    fun progressPlaysSoundsQuartersShowOnTheActionBarAndScreensClick() {
        // Starts from an empty view, so the next view is compared against nothing.
        state("not json")
        // The trailing flag fills the payload's openUi. For this first view the only sound is
        // pc.on, with no progress sound.
        var out = run("recv WqStatePayload ${at(60).replace(Regex("\\s+"), "")} true")
        assertTrue(out.contains("sound cobblemon:pc.on") && !out.contains("sound minecraft:"), out)
        out = run("recv WqStatePayload ${at(70).replace(Regex("\\s+"), "")} false")
        // 70 of 120 is 58%. That crosses no quarter, so the progress sound plays but nothing goes
        // to the action bar.
        assertTrue(out.contains("sound minecraft:entity.experience_orb.pickup") && !out.contains("action bar"), out)
        out = run("recv WqStatePayload ${at(95).replace(Regex("\\s+"), "")} false")
        // 95 of 120 is 79%, which crosses 75%. It plays the bigger sound and announces the
        // quarter.
        assertTrue(out.contains("sound minecraft:entity.player.levelup") && out.contains("action bar: §6World Quest §e75%"), out)
        out = run("recv WqStatePayload {\"phase\":\"REST\"} false")
        assertTrue(out.contains("sound minecraft:ui.toast.challenge_complete"), out)
        out = run("recv WqStatePayload ${at(0).replace(Regex("\\s+"), "")} false")
        // Progress back at 0 in ACTIVE after REST plays the pling.
        assertTrue(out.contains("sound minecraft:block.note_block.pling"), out)
        assertTrue(click("REWARDS").contains("sound cobblemon:item.pokedex.click"))
        // Two closes leave the rewards view and then the quest screen, and closing plays pc.off.
        assertTrue(run("key 256", "key 256").contains("sound cobblemon:pc.off"))
    }

    @Test
    fun aViewThatDoesNotReadLeavesAnEmptyOneAndTextsTakeColourCodes() {
        state(active(""","texts":{"idleLine1":"&aWait &lhere"}"""))
        // The & colour codes are stored as § codes.
        assertEquals("§aWait §lhere", ClientWqState.view.texts["idleLine1"])
        state("not json")
        // An unreadable view leaves an empty phase and a zero target; it does not keep the
        // previous view.
        assertEquals("" to 0L, ClientWqState.view.phase to ClientWqState.view.target)
    }

    @Test
    fun iconTokensNeedAnItemAndTrimmingEndsWithAnEllipsis() {
        val donate = WqDonate.items("""{"donatePoints":{"minecraft:egg":2,"minecraft:nope":1,"minecraft:paper":"x"}}""")
        // Only the egg stays. nope names no item, and paper's points are not a number.
        assertEquals(listOf("1 minecraft:egg" to 2L), donate.map { it.first.toString() to it.second })
        val segs = WqRich.parse("Bring [1] not [2]", donate)
        // [1] becomes the first donate item. [2] has no item, so it stays in the text.
        assertEquals(listOf("Bring ", "1 minecraft:egg", " not [2]"), segs.map { it.toString() })
        assertTrue(segs[1] is class_1799)
        val tr = class_327()
        // With this class_327 each character counts 6 and the item icon counts 10. "Bring " and "
        // not [2]" together are 14 characters, giving 84 + 10.
        assertEquals(6 * 14 + 10, WqRich.width(tr, segs, "§e"))
        // A limit of 70 keeps "Bring ", the icon and " no", which is 9 characters. The ellipsis is
        // the tenth character, so it fits inside the limit too.
        assertEquals(listOf("Bring ", "1 minecraft:egg", " no", "…"), WqRich.trimToWidth(tr, segs, 6 * 10 + 10, "§e").map { it.toString() })
        assertEquals(listOf("plain"), WqRich.parse("plain", emptyList()))
    }
}
