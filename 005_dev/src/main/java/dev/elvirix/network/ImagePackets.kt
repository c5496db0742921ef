package dev.elvirix.network

import net.minecraft.class_2960

/** Payload ids share the elvirix namespace. */
fun id(path: String): class_2960 = class_2960.method_60655("elvirix", path)

/** Largest JSON string a payload carries. */
const val MAX_STR = 1 shl 20

/** Registers every image payload type, once per run. */
object ImagePackets {
    private var registered = false

    fun registerAll() {
        // Calling registerAll again does nothing, so each register() runs only once per run.
        if (registered) return
        registered = true
        ImageDataPayload.register(); ImageActionPayload.register()
        ImageRescanPayload.register(); ImageTeleportPayload.register()
    }
}
