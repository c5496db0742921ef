/*
 * Drives the image placement client against a local image server. It checks the menu, in-world
 * edit mode, settings, slideshows and world drawing. The companion writes two blank GIFs, named by
 * hash, into a temp folder and serves them for the manifest's base address; the third image, zzz,
 * has no file. Before each test the session resets, the player stands at the origin facing yaw 0,
 * and the manifest opens the menu, so placement p1 starts at z 3 with scale 2. Results are read
 * from ImageClientState and from the ImageActionPayloads sent.
 */
package dev.elvirix

import dev.elvirix.client.ImageClientState
import dev.elvirix.client.ImageEditController
import dev.elvirix.client.ImageRenderMath
import dev.elvirix.client.ImageTextParse
import dev.elvirix.network.ImageActionPayload
import dev.elvirix.network.ImageRescanPayload
import dev.elvirix.network.ImageTeleportPayload
import dev.melrito.Session
import dev.melrito.Session.run
import host.imageserver.ImageServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import net.minecraft.class_309
import net.minecraft.class_310
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class ImageMenuTest {
    companion object {
        /**
         * Writes frames blank RGB images of w by h as one sequence, so frames above 1 gives an
         * animated GIF.
         */
        private fun image(w: Int, h: Int, format: String, frames: Int = 1): ByteArray {
            val out = ByteArrayOutputStream()
            val writer = ImageIO.getImageWritersByFormatName(format).next()
            ImageIO.createImageOutputStream(out).use { stream ->
                writer.output = stream; writer.prepareWriteSequence(null)
                repeat(frames) { writer.writeToSequence(IIOImage(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), null, null), null) }
                writer.endWriteSequence()
            }
            return out.toByteArray()
        }

        private val folder = Files.createTempDirectory("elvirix-images").also {
            Files.write(it.resolve("aaa"), image(200, 100, "gif"))
            Files.write(it.resolve("ggg"), image(32, 32, "gif", 3))
        }
        /**
         * Port 0 lets the server pick a free port, which port() reads back.
         */
        private val images = ImageServer.start(folder, 0)

        @AfterAll @JvmStatic
        fun stop() = images.stop()
    }

    /**
     * p1 and p2 are in the overworld; p3, the locked one with the animated image, is in the
     * nether.
     */
    private val manifest = """{"imageBaseUrl":"http://127.0.0.1:${images.port()}","images":[""" +
        """{"hash":"aaa","name":"sunset.png","width":200,"height":100,"size":1536},""" +
        """{"hash":"ggg","name":"spin.gif","width":32,"height":32,"size":1572864,"animated":true},""" +
        """{"hash":"zzz","name":"gone.png","width":10,"height":10,"size":10}],"placements":[""" +
        """{"id":"p1","image":"sunset.png","dimension":"minecraft:overworld","mode":"wall","x":0,"y":1.62,"z":3,"scale":2},""" +
        """{"id":"p2","text":"&6Hello\nworld","dimension":"minecraft:overworld","mode":"holo","x":0,"y":5,"z":9},""" +
        """{"id":"p3","image":"spin.gif","dimension":"minecraft:the_nether","mode":"billboard","x":9,"y":70,"z":9,"locked":true}]}"""

    @BeforeEach
    fun reset() {
        Session.reset()
        run("pos 0 0 0 0 0", "recv ImageDataPayload open ${Session.at(manifest)}")
    }

    private fun click(label: String): String {
        val drawn = run("screen")
        // Takes the first match; only non-negative positions match.
        val m = Regex(Regex.escape("text \"$label\"") + " at (\\d+),(\\d+)").find(drawn) ?: error("no $label in:\n$drawn")
        return run("click ${m.groupValues[1].toInt() + 1} ${m.groupValues[2].toInt() + 1}")
    }

    private fun actions() = Session.sent<ImageActionPayload>().map { it.action + " " + it.json }

    /** Thumbnails download in their own threads and land on the client thread. */
    private fun screenWhenLoaded(): String {
        // Polls up to 50 times, 100 ms apart, until the animated thumbnail and the placeholder for
        // the missing image are both drawn. It returns the last screen either way.
        repeat(50) { val s = run("tick", "screen"); if (s.contains("image/ggg/") && s.contains("§7...")) return s; Thread.sleep(100) }
        return run("screen")
    }

    @Test
    fun menuShowsTheLibraryAndPlacesAnImageOnTheBlockClicked() {
        val s = screenWhenLoaded()
        // The 200 by 100 image is drawn as a 40 by 20 thumbnail, one fifth scale with its 2:1
        // shape kept.
        assertTrue(s.contains("texture elvirix:image/aaa/0 at 103,90 size 40x20 from 0,0 200x100"), s)
        // Size 1536 bytes shows as 1KB and 1572864 as 1.5MB, and the missing zzz keeps its
        // placeholder.
        assertTrue(s.contains("\"§7200×100 • 1KB\"") && s.contains("\"§732×32 • 1.5MB §d• GIF\"") && s.contains("\"§7...\""), s)
        click("HOLO")
        assertEquals("holo", ImageClientState.placing?.mode)
        // Using block 2,0,5 places the image at 2.5,1.5,5.5, half a block in on x and z and 1.5
        // up, facing yaw 180.
        assertTrue(run("use 2 0 5").contains("SUCCESS"))
        assertEquals(listOf("""place {"image":"sunset.png","mode":"holo","dimension":"minecraft:overworld","x":2.5,"y":1.5,"z":5.5,"yaw":180.0,"pitch":0.0}"""), actions())
        assertNull(ImageClientState.placing)
        // The pending placement is cleared, so a second use passes.
        assertTrue(run("use 2 0 5").contains("PASS"))
        run("recv ImageDataPayload open ${Session.at(manifest)}")
        // The click between the typed parts starts a second line, so the text sent is &6Hi, then a
        // newline, then two.
        click("✎ + HOLO TEXT"); run("type &6Hi", "click 200 150", "type two", "click 230 234")
        assertEquals("""text {"text":"&6Hi\ntwo","dimension":"minecraft:overworld","x":0.0,"y":1.62,"z":2.0,"yaw":180.0}""", actions().last())
    }

    @Test
    fun placementsTabGoesToRescansAndDeletesOnTheSecondClick() {
        click("PLACEMENTS (3)")
        val s = run("screen")
        assertTrue(s.contains("\"§fsunset.png §b(กำแพง)\"") && s.contains("\"§fHello §b(Holo)\"") && s.contains("\"§7the_nether • 9, 70, 9 • x1.00\""), s)
        // Deleting the second row, p2, takes two clicks, and only one delete is sent.
        run("click 490 128", "click 490 128")
        assertEquals(listOf("""delete {"id":"p2"}"""), actions())
        assertEquals(listOf("p1", "p3"), ImageClientState.manifest.placements.map { it.id })
        click("⟳ RESCAN")
        assertEquals(1, Session.sent<ImageRescanPayload>().size)
        // Teleporting to p1 also closes the menu.
        run("click 440 97")
        assertEquals(listOf(ImageTeleportPayload("p1")), Session.sent<ImageTeleportPayload>())
        assertTrue(run("screen").contains("screen: none"))
    }

    @Test
    fun editModeDragsScalesRotatesAndOpensSettingsOnSneak() {
        click("EDIT MODE: OFF"); run("close")
        assertTrue(ImageClientState.editMode)
        // Pressing button 1 while aiming at p1 grabs it.
        assertTrue(ImageEditController.onMouseButton(1, 1))
        // Turning to yaw 90 swings p1, held 3 blocks ahead at z 3, round the player to x -3, z 0.
        run("look 90 0", "tick")
        assertTrue(ImageEditController.onMouseButton(1, 0))
        val moved = ImageClientState.manifest.placements[0]
        assertEquals(-3.0, moved.x, 1e-6); assertEquals(0.0, moved.z, 1e-6)
        // Scrolling up steps the scale from 2 to 2.1.
        assertTrue(ImageEditController.onMouseScroll(1.0))
        class_310.method_1551().field_1774.setModifiers(class_309.SHIFT)
        // With Shift held the scroll turns roll instead, and one step down takes 0 to 345.
        try { assertTrue(ImageEditController.onMouseScroll(-1.0)) } finally { class_310.method_1551().field_1774.setModifiers(0) }
        assertEquals(2.1f, moved.scale, 1e-4f); assertEquals(345f, moved.roll)
        // The move, the scale and the roll each send one update.
        assertEquals(3, actions().count { it.startsWith("update {\"id\":\"p1\"") })
        class_310.method_1551().field_1724.setSneaking(true)
        // A click while sneaking opens the settings for the aimed placement.
        ImageEditController.onMouseButton(1, 1)
        class_310.method_1551().field_1724.setSneaking(false)
        assertTrue(run("screen").contains("SETTINGS — SUNSET.PNG"))
        run("close"); run("look 0 0")
        // After turning back to yaw 0, p1 at x -3 is no longer aimed at, so the click is not
        // taken.
        assertFalse(ImageEditController.onMouseButton(1, 1), "nothing aimed at")
    }

    /** Empties the number field and types [text]. */
    private fun retype(text: String) = run(*Array(6) { "key 259" }, "type $text")

    @Test
    fun settingsStepTypeAndCopy() {
        click("PLACEMENTS (3)"); run("click 386 97")
        // These clicks leave p1 at scale 2.1, one 0.1 step from 2, in billboard mode with
        // fullbright on, and open the opacity field.
        run("click 480 81", "click 450 191", "click 140 213", "click 300 103")
        assertTrue(run("screen").contains("NumberInputScreen"))
        // Typing 40 and pressing Enter gives opacity 0.4.
        retype("40"); run("key 257")
        val p = ImageClientState.manifest.placements[0]
        assertEquals(2.1f, p.scale, 1e-4f); assertEquals("billboard", p.mode); assertTrue(p.fullbright); assertEquals(0.4f, p.opacity)
        // Each of the four changes sent one action.
        assertEquals(4, actions().size)
        // The comma form is accepted as a number; being below range, it is clamped to 0.1 and sent
        // as the fifth action.
        run("click 300 81"); retype("0,05"); run("click 222 202")
        assertEquals(0.1f, p.scale, "clamped to the range")
        run("click 300 81"); retype("x"); run("key 257")
        assertEquals(5, actions().size, "unparseable input commits nothing")
        // Duplicate sends p1's id and closes the menu.
        run("click 244 235")
        assertEquals("""duplicate {"id":"p1"}""", actions().last())
        assertTrue(run("screen").contains("screen: none"))
    }

    @Test
    fun slideshowAddsInOrderAndRotatesWithTwoOrMore() {
        click("PLACEMENTS (3)"); run("click 386 97", "click 350 235")
        // Adds ggg then aaa, picks fade and types 700 seconds, which is stored as 600.
        run("click 430 145", "click 430 113", "click 270 85", "click 210 66"); retype("700"); run("key 257")
        val p = ImageClientState.manifest.placements[0]
        assertEquals(listOf("ggg", "aaa"), p.slideshow); assertEquals("fade", p.transition); assertEquals(600f, p.slideSeconds)
        // With two images, the current hash is one of them.
        assertTrue(ImageRenderMath.currentHash(p) in p.slideshow)
        run("click 460 66")
        assertEquals(emptyList<String>(), p.slideshow)
        // With the list cleared, p1 falls back to its own image, aaa.
        assertEquals("aaa", ImageRenderMath.currentHash(p))
        // Escape from the slideshow editor returns to the settings screen.
        run("key 256")
        assertTrue(run("screen").contains("PlacementSettingsScreen"))
    }

    @Test
    fun worldDrawsThisDimensionsImagesAndTexts() {
        screenWhenLoaded()
        val w = run("world")
        // The & colour code becomes §, and the text is drawn line by line.
        assertTrue(w.contains("\"§6Hello\"") && w.contains("\"world\""), w)
        assertTrue(w.contains("entity_translucent_cull(elvirix:image/aaa/0)"), w)
        // The nether placement is not drawn from the overworld.
        assertFalse(w.contains("image/ggg"), w)
        // Leading empty lines are skipped and colour codes are stripped.
        assertEquals("Hello there", ImageTextParse.plainFirstLine("\n&6Hello §lthere\nx"))
        val (tw, th) = ImageRenderMath.sizeOf(ImageClientState.manifest.placements[1])
        // The expected size is 30 by 20 times 0.025, that is 0.75 by 0.5.
        assertEquals(30 * 0.025f, tw, 1e-4f); assertEquals(20 * 0.025f, th, 1e-4f)
    }
}
