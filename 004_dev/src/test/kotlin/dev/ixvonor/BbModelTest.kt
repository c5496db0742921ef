/*
 * Tests Blockbench model support end to end. BbAnimParser reads a small bundled model, and
 * BbAnimRender draws it through a vertex sink that records the posed positions. BbAnimPlayer
 * chooses, stops or chains clips. Each test first starts the host in its own temporary directory
 * through load, because parsing happens after that. The drawing test calls release on the model at
 * the end.
 */
package dev.ixvonor

import dev.ixvonor.bbmodel.BbAnimParser
import dev.ixvonor.bbmodel.BbAnimPlayer
import dev.ixvonor.bbmodel.BbAnimRender
import dev.ixvonor.bbmodel.BbAnimatedModel
import host.Host
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import org.joml.Matrix4f
import org.joml.Vector3f
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** A two-bone Blockbench model (body, head with an idle turn, a one-shot wave) parsed and drawn. */
class BbModelTest {
    @TempDir
    lateinit var gameDir: Path

    /** Vertex positions as drawn, after the pose. */
    private class Positions : class_4588() {
        /**
         * Positions in the order drawn. Each is the incoming vertex transformed by the matrix
         * passed with it.
         */
        val at = ArrayList<Vector3f>()
        override fun method_22918(matrix: Matrix4f, x: Float, y: Float, z: Float): class_4588 {
            at += matrix.transformPosition(Vector3f(x, y, z)); return this
        }
    }

    private fun draw(model: BbAnimatedModel, player: BbAnimPlayer?, hidden: Set<String> = emptySet(),
                     hooks: Map<String, (class_4587) -> Unit> = emptyMap()): List<Vector3f> {
        val p = Positions()
        // Every layer is given the same recorder, so all faces land in one list whatever their
        // texture.
        BbAnimRender.draw(model, player, class_4587(), class_4597 { p }, 15, hiddenBones = hidden, boneHook = hooks)
        return p.at
    }

    private fun load(): BbAnimatedModel {
        // The host's output is thrown away, since these tests read only the recorded positions.
        Host.out = PrintStream(ByteArrayOutputStream())
        Host.start(gameDir, false)
        val json = javaClass.getResource("tiny.bbmodel")!!.readText()
        return BbAnimParser.parse(json, "demo", "Tiny")
    }

    @Test
    fun parsedModelDrawsItsBonesPosedByTheAnimation() {
        val model = load()
        // The first bone has an empty name.
        assertEquals(listOf("", "body", "head"), model.boneNames)
        assertEquals(8, model.quadCount)
        assertEquals("demo:bbmodel/tiny/0", model.textures.single().toString())
        assertEquals(0, model.skinSlot())
        assertEquals(3f, model.displayFor("thirdperson_lefthand").ty)
        assertEquals(1, model.texAnims.size)

        // Body: 6 faces; head: its north face (the south face has no texture and sits out).
        val rest = draw(model, null)
        // The model has 8 quads but 28 vertices are drawn. The body gives 6 faces × 4 = 24, and
        // the head's north face adds 4.
        assertEquals(28, rest.size)
        // The last 4 positions belong to the head, which sits at z -2 when unposed.
        assertTrue(rest.drop(24).all { it.z == -2f })
        val turned = draw(model, BbAnimPlayer().apply { playFrom("idle", 0.5f) })
        // Half a second into idle, the head's face has turned to x 2.
        assertTrue(turned.drop(24).all { Math.abs(it.x - 2f) < 1e-4 }, turned.drop(24).toString())

        var hooked = 0
        // Hidden bones and hooks match bone names regardless of case. The hidden head drops its 4
        // vertices, yet its hook still runs once.
        assertEquals(24, draw(model, null, hidden = setOf("Head"), hooks = mapOf("HEAD" to { _ -> hooked++ })).size)
        assertEquals(1, hooked)
        model.release()
    }

    @Test
    fun oneShotClipsStopOrChainToTheNext() {
        val model = load()
        val player = BbAnimPlayer().apply { stopAfter = setOf("wave"); playFrom("wave", 0.6f) }
        // At 0.6 s the wave clip is already over. With wave in stopAfter there is nothing left to
        // pose, and the player reports that it has finished.
        assertNull(player.resolve(model))
        assertTrue(player.finished(model))
        player.stopAfter = emptySet(); player.chain = mapOf("wave" to "idle"); player.playFrom("wave", 0.6f)
        // With a chain in place, the finished wave hands over to idle.
        assertTrue(player.resolve(model) != null && player.currentName() == "idle")
        player.play("missing")
        assertNull(player.resolve(model))
        // An unknown clip resolves to null, but the current name stays idle.
        assertEquals("idle", player.currentName())
    }
}
