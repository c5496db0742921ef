package dev.bravilio

import net.minecraft.class_1792
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923

/** The marketplace's items: the shop licence card that opens, renews and closes a stall. */
object MpItems {
    /**
     * Throws if read before register(), the only place that sets it.
     */
    lateinit var LICENSE: class_1792
        private set

    /** Registers the items once; a second call keeps the first ones. */
    fun register() {
        if (::LICENSE.isInitialized) return
        val id = class_2960.method_60655("bravilio", "license")
        // An id already in the registry is reused rather than registered twice; licences never
        // stack.
        LICENSE = if (class_7923.field_41178.method_10250(id)) class_7923.field_41178.method_10223(id)
        else class_2378.method_10230(class_7923.field_41178, id, class_1792(class_1792.class_1793().method_7889(1)))
    }
}
