/*
 * Exposes two protected screen-handler methods through a cast to this interface; the mixin
 * supplies their bodies.
 */
package dev.bridenex.mixin

import net.minecraft.class_1703
import net.minecraft.class_1735
import net.minecraft.class_1799

import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.gen.Invoker

/** Reaches ScreenHandler's protected addSlot and insertItem. */
@Mixin(class_1703::class)
interface ScreenHandlerInvoker {
    /**
     * The range runs from start inclusive to end exclusive; fromLast walks it backwards.
     */
    @Invoker("method_7616")
    fun `bridenex$invokeInsertItem`(stack: class_1799, start: Int, end: Int, fromLast: Boolean): Boolean

    @Invoker("method_7621")
    fun `bridenex$invokeAddSlot`(slot: class_1735): class_1735
}
