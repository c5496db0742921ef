/*
 * Checks the factor that shrinks a screen's panel to fit the window. UiScale.compute measures a
 * screen at a scaled window size and stores the result, factor reads the stored value, and
 * remeasure reports whether a new size changes it. Screens whose panel is not known, by
 * annotation, name or package, stay at 1.
 */
package dev.melrito

import dev.melrito.client.EditorModel
import dev.melrito.client.MenuEditScreen
import dev.melrito.client.QuickMenuScreen
import dev.melrito.client.UiScale
import dev.zalmevex.client.StAdminScreen
import dev.zalmevex.client.StreamerScreen
import dev.zaltavia.client.EssMenuScreen
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class UiScaleTest : HostTest() {
    @Test
    fun eachScreenGetsTheFactorItsPanelNeedsInTheWindow() {
        // the window's scaled size at init (the listed mixin passes it in)
        val editor = MenuEditScreen(EditorModel.parse("[]"))       // UiAutoScale: 400 x 276
        // A 640 by 360 window holds the 400 by 276 panel, so nothing shrinks.
        assertEquals(1f, UiScale.compute(editor, 640, 360))
        // At 320 by 240 the factor is 312/400, that is 0.78.
        assertEquals(312f / 400, UiScale.compute(editor, 320, 240))
        // factor returns what compute last stored for that screen.
        assertEquals(312f / 400, UiScale.factor(editor))
        assertEquals(312f / 440, UiScale.compute(StAdminScreen(null), 320, 240))   // listed by name, default 440 x 300
        // The panel width here is 426 plus 16, giving 442.
        assertEquals(312f / 442, UiScale.compute(EssMenuScreen(), 320, 240))       // package prefix, panel pw 426 + 16
        val streamer = StreamerScreen(null)                                          // not listed
        assertEquals(1f, UiScale.compute(streamer, 320, 240))
        assertEquals(1f, UiScale.compute(QuickMenuScreen(), 320, 240))
        // A screen that was never measured reads 1.
        assertEquals(1f, UiScale.factor(streamer))
    }

    @Test
    fun remeasureReportsOnlyAChangedFitOfAMeasuredScreen() {
        val editor = MenuEditScreen(EditorModel.parse("[]"))
        // A screen never measured reports no change.
        assertFalse(UiScale.remeasure(editor, 320, 240))
        UiScale.compute(editor, 320, 240)
        // The same size as the stored measure reports no change; a larger window changes the fit.
        assertFalse(UiScale.remeasure(editor, 320, 240))
        assertTrue(UiScale.remeasure(editor, 640, 360))
        assertEquals(0.4f, UiScale.compute(editor, 100, 100))
    }
}
