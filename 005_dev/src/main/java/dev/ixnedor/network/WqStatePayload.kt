package dev.ixnedor.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: the world-quest view as JSON; [openUi] asks the client to open the quest screen. */
data class WqStatePayload(val json: String, val openUi: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<WqStatePayload> = ID

    companion object {
        /**
         * The reader takes the byte array, then the boolean, in the writer's order; adding a field
         * means changing both lambdas the same way.
         */
        val ID = class_8710.class_9154<WqStatePayload>(class_2960.method_60655("ixnedor", "state"))

        /** The JSON goes as length-prefixed UTF-8 bytes (it can outgrow a plain string), then the flag. */
        val CODEC: class_9139<class_2540, WqStatePayload> = class_9139.method_56438(
            { p, buf -> buf.method_10813(p.json.toByteArray(Charsets.UTF_8)); buf.method_52964(p.openUi) },
            { buf -> WqStatePayload(String(buf.method_10795(), Charsets.UTF_8), buf.readBoolean()) },
        )

        fun register() {
            // Registered in the server-to-client direction only.
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
