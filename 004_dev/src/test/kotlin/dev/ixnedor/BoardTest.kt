/*
 * Tests the world-quest boards drawn in the world: which boards show the quest panel, and how a
 * board's model is asked for and then drawn. Each test sends views through state, draws a frame
 * with run("world") and reads the printed draw calls. Models are delivered only after the first
 * frames have asked for them. requests reads the hashes the client has sent so far.
 */
package dev.ixnedor

import dev.ixnedor.network.WqModelPayload
import dev.ixnedor.network.WqModelReqPayload
import host.Wire
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BoardTest : WqHost() {
    /**
     * Builds one board entry at x 0.5. An empty hash means the board has no model. Yaw 0 shows the
     * front; the first test shows that yaw 180 hides the text.
     */
    private fun board(z: Int, hash: String = "", yaw: Int = 0, dim: String = "minecraft:overworld") =
        """{"dim":"$dim","x":0.5,"z":$z,"yaw":$yaw,"modelHash":"$hash"}"""

    private fun requests() = Wire.SENT_PAYLOADS.filterIsInstance<WqModelReqPayload>().map { it.hash }

    /** A 4x4 PNG, a post and a "screen" group whose element anchors the panel. */
    private val model = """{"textures":[{"source":"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR4nGOoCND4j4wZSBcAABD4HvFfWFiWAAAAAElFTkSuQmCC"}],
        "elements":[{"uuid":"p","from":[-2,0,-2],"to":[2,40,2],"faces":{"north":{"uv":[0,0,4,4],"texture":0},"up":{"uv":[0,0,4,4],"texture":0}}},
        {"uuid":"s","from":[-40,40,-1],"to":[40,90,1],"faces":{"north":{"uv":[0,0,4,4],"texture":0}}}],
        "groups":[{"name":"Screen","uuid":"g"}],"outliner":[{"uuid":"g","children":["s"]}]}"""

    @Test
    fun boardsInReachShowTheQuestPanelOnlyFromTheFront() {
        // Only the board at z 5 draws. The z 6 board is in the nether and the z 60 board is out of
        // reach, so the header is counted once.
        state(active(""","boards":[${board(5)},${board(6, dim = "minecraft:the_nether")},${board(60)}]"""))
        val w = run("world")
        // The expected lines come from active(): progress 60 of target 120 is 50%, and 40 is
        // Alice's amount.
        listOf("§6W O R L D   Q U E S T", "§eCatch day", "§f60 §7/ §f120   §a50%", "§fAlice", "§ePlayer §a(คุณ)", "§e40")
            .forEach { assertTrue(w.contains("text normal \"$it\""), it) }
        // one board drawn: its header once; heads for Alice and the player (Bob's uuid does not read)
        assertEquals(1, Regex("text normal \"§6W O R L D").findAll(w).count())
        assertTrue(w.contains("layer entity_translucent(minecraft:textures/entity/player/wide/steve.png): 16 vertices"), w)
        // The same board turned to yaw 180 is seen from behind, so no text is drawn at all.
        state(active(""","boards":[${board(5, yaw = 180)}]"""))
        assertFalse(run("world").contains("text "))
        // In the IDLE phase the board draws a waiting line in place of the quest.
        state("""{"phase":"IDLE","boards":[${board(5)}]}""")
        assertTrue(run("world").contains("text normal \"§8โปรดรอเควสถัดไปเริ่ม\""))
    }

    @Test
    fun aModelIsAskedForOnceUntilItArrivesThenItsMeshIsDrawn() {
        state(active(""","boards":[${board(6, "m1")},${board(8, "broken")}]"""))
        // A board whose model has not arrived draws nothing.
        assertFalse(run("world").contains("text "))
        run("world")
        // Two frames have passed, and each hash has been asked for exactly once.
        assertEquals(listOf("m1", "broken"), requests())
        ClientPlayNetworking.deliver(WqModelPayload("m1", model))
        // The broken payload is cut-off JSON, so it cannot be read.
        ClientPlayNetworking.deliver(WqModelPayload("broken", "{\"elements\":"))
        val w = run("world")
        // The 12 vertices match the model's three textured faces (the post's north and up faces
        // and the screen's north face), at four vertices each.
        assertTrue(w.contains("layer entity_translucent_cull(ixnedor:board/m1/0): 12 vertices"), w)
        // the broken model's board falls back to the plain panel: two headers
        assertEquals(2, Regex("text normal \"§6W O R L D").findAll(w).count())
        run("world")
        // A later frame sends no new request, not even for the model that failed to read.
        assertEquals(listOf("m1", "broken"), requests())
    }
}
