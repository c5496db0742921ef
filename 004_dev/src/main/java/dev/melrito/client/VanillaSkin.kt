package dev.melrito.client

import kotlin.jvm.JvmStatic

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332

/**
 * Themed painting for vanilla widgets, built from the shared [GameUi] primitives.
 * [ours] tells whether the currently open screen belongs to one of the
 * recognised mod packages.
 */
@Environment(EnvType.CLIENT)
object VanillaSkin {

    // One-entry cache keyed on the open screen instance, so the class-name
    // check only runs when the screen changes.
    private var lastScreen: Any? = null
    private var lastOurs = false

    @JvmStatic
    fun ours(): Boolean {
        // Without an open screen, nothing counts as ours.
        val s = class_310.method_1551().field_1755 ?: return false
        // Identity comparison works because the cache holds the screen instance itself; another
        // instance of the same class is checked again.
        if (s === lastScreen) return lastOurs
        val n = s.javaClass.name
        lastScreen = s
        // Matching is by package prefix on the runtime class name, so subclasses and nested
        // classes in these packages count too.
        lastOurs = n.startsWith("dev.valnorix") || n.startsWith("dev.melrito")
        return lastOurs
    }

    @JvmStatic
    fun button(ctx: class_332, x: Int, y: Int, w: Int, h: Int, active: Boolean, hot: Boolean) {
        val s = GameUi.Style.SECONDARY
        if (!active) {
            // Disabled: a dim, flat chip.
            GameUi.soft(ctx, x, y, x + w, y + h, 0xFF1C1C1F.toInt(), 1.1f, 0.88f)
            GameUi.frame(ctx, x, y, w, h, 0xFF2A2A2F.toInt())
            return
        }
        GameUi.soft(ctx, x, y, x + w, y + h, if (hot) s.hover else s.fill, 1.1f, 0.88f)
        GameUi.frame(ctx, x, y, w, h, if (hot) 0xFFF2C94C.toInt() else s.frame)
        // This draws a one-pixel strip just above the bottom edge, gold when hovered and the frame
        // colour otherwise, giving a raised look.
        ctx.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, if (hot) 0xFFC99A2E.toInt() else s.frame)
    }

    @JvmStatic
    fun field(ctx: class_332, x: Int, y: Int, w: Int, h: Int, focused: Boolean) {
        // The outer rectangle, one pixel larger on every side, acts as the border; the focused
        // state switches it to gold.
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, if (focused) 0xFFF2C94C.toInt() else 0xFF303036.toInt())
        ctx.method_25294(x, y, x + w, y + h, 0xFF101013.toInt())
    }
}
