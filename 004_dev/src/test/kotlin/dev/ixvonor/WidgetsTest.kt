/*
 * Tests the shared UI widgets against a host booted per test in its own game directory. It covers
 * the item picker screen, a group of text fields, and number-only input with pasting. run clears
 * the captured output before each command, so each result holds only that command's output. click
 * aims one pixel inside where the label is drawn.
 */
package dev.ixvonor

import dev.ixvonor.ui.FieldClipboard
import dev.ixvonor.ui.HFields
import dev.ixvonor.ui.HPickedItem
import dev.ixvonor.ui.HItemPickerScreen
import dev.ixvonor.ui.HTextField
import host.Host
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import net.minecraft.class_310
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class WidgetsTest {
    @TempDir
    lateinit var gameDir: Path

    private val out = ByteArrayOutputStream()
    private lateinit var host: Host

    private fun boot() {
        Host.out = PrintStream(out, true, Charsets.UTF_8)
        host = Host.start(gameDir, false)
    }

    private fun run(line: String): String { out.reset(); host.command(line); return out.toString(Charsets.UTF_8) }

    /** Clicks inside the first text drawn that reads [label]. */
    private fun click(label: String) {
        // Only non-negative coordinates are matched here.
        val m = Regex("text \"" + Regex.escape(label) + "\" at (\\d+),(\\d+)").find(run("screen")) ?: error("no $label")
        run("click ${m.groupValues[1].toInt() + 1} ${m.groupValues[2].toInt() + 1}")
    }

    @Test
    fun itemPickerHandsBackTheClickedStackWithTheTypedAmount() {
        boot()
        // A stack of 12 gold ingots goes in slot 0 and 3 ender pearls in slot 9.
        run("give 0 minecraft:gold_ingot 12")
        run("give 9 minecraft:ender_pearl 3")
        var picked: HPickedItem? = null
        class_310.method_1551().method_1507(HItemPickerScreen(null, "Pick") { picked = it })
        click("ADD")
        click("12")
        // §f12 is the amount field, filled with the picked stack's count.
        click("§f12")
        run("key 65 ctrl")
        // The x is refused, so the field reads 40, as the copy shows.
        run("type 4x0")
        assertTrue(run("key 67 ctrl").contains("clipboard: 40"))
        run("key 263")
        // After key 263 the pasted 40 lands between 4 and 0, which gives 4400.
        run("key 86 ctrl")
        click("ADD")
        assertEquals(4400, picked!!.amount)
        // The SNBT keeps count 1 whatever amount was typed.
        assertEquals("{id:\"minecraft:gold_ingot\",count:1}", picked!!.snbt)
        // After ADD the picker calls back and leaves field_1755 null.
        assertNull(class_310.method_1551().field_1755)
    }

    @Test
    fun fieldGroupCyclesFocusAndReportsChangesOnRender() {
        boot()
        val group = HFields()
        val changes = ArrayList<String>()
        val a = group.add(HTextField(0, 0, 50))
        val b = group.add(HTextField(0, 20, 50)) { changes += it }
        group.keyPressed(258)
        group.keyPressed(258, shift = true)
        // Focus cycles across the two fields, and the two presses end on b.
        assertEquals(b, group.getFocused())
        group.charTyped('x'); group.charTyped('y')
        // Typing alone does not call the listener yet.
        assertTrue(changes.isEmpty())
        group.render(class_332(class_310.method_1551()), class_310.method_1551().field_1772)
        // The change is reported once, at render, as the field's whole text.
        assertEquals(listOf("xy"), changes)
        // The point (10, 5) lies inside a, the field at y 0.
        group.click(10.0, 5.0)
        assertEquals(a, group.getFocused())
    }

    @Test
    fun numberFieldsAndPasteKeepTheirLimits() {
        boot()
        val decimal = HTextField(0, 0, 50, digitsOnly = true, allowDot = true).apply { focused = true }
        "1.2a.3".forEach { decimal.charTyped(it) }
        // The letter is refused and so is the second dot, so "1.2a.3" becomes "1.23".
        assertEquals("1.23", decimal.text)
        // "1.23" is not a whole number, so the fallback 7 is returned.
        assertEquals(7, decimal.intValue(7))
        class_310.method_1551().field_1774.method_1455("9\n87x6")
        // Keeping digits only leaves 9, 8, 7 and 6. "ab" with a limit of 5 has room for 3, so
        // "987" goes in at position 1 and the cursor ends at 4.
        assertEquals("a987b" to 4, FieldClipboard.paste("ab", 1, 5, digitsOnly = true))
        // A field already at its limit takes nothing, and paste returns null.
        assertNull(FieldClipboard.paste("abcde", 0, 5))
    }
}
