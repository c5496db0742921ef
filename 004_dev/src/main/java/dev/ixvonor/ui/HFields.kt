/*
 * Holds a list of HTextField instances and routes clicks, typed characters and key presses to
 * them, giving characters and other keys only to the first focused field. Change listeners fire
 * only from render, so a listener runs once per frame in which a field's text differs from its
 * last recorded value.
 */
package dev.ixvonor.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
class HFields {

    private val fields = ArrayList<HTextField>()
    private val listeners = HashMap<HTextField, (String) -> Unit>()
    private val last = HashMap<HTextField, String>()

    fun add(f: HTextField, onChange: ((String) -> Unit)? = null): HTextField {
        if (f !in fields) fields.add(f)
        if (onChange != null) listeners[f] = onChange
        // Seeding the current text keeps registration from firing the listener on the next render.
        last[f] = f.text
        return f
    }

    fun getFocused(): HTextField? = fields.firstOrNull { it.focused }

    fun focus(f: HTextField?) {
        for (x in fields) x.focused = (x === f)
    }

    fun render(ctx: class_332, tr: class_327) {
        for (f in fields) {
            f.render(ctx, tr)
            val prev = last[f]
            if (prev != f.text) {
                last[f] = f.text
                listeners[f]?.invoke(f.text)
            }
        }
    }

    fun click(mx: Double, my: Double): Boolean {
        var hit = false
        // Every field receives the click, with no early exit.
        for (f in fields) if (f.click(mx, my)) hit = true
        return hit
    }

    fun charTyped(c: Char): Boolean = getFocused()?.charTyped(c) ?: false
    fun keyPressed(code: Int, shift: Boolean = false): Boolean {
        if (code == 258 && fields.isNotEmpty()) {
            // Tab cycles focus across registered fields
            val i = fields.indexOfFirst { it.focused }
            // With three fields and index 0 focused, shift gives floorMod(-1, 3) = 2; with none
            // focused, index 0 is chosen either way.
            val next = if (i < 0) 0 else Math.floorMod(i + (if (shift) -1 else 1), fields.size)
            focus(fields[next])
            return true
        }
        return getFocused()?.keyPressed(code) ?: false
    }
}
