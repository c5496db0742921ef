package dev.melrito.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server → client: the boss side panel of the quick menu as JSON `{id, name, icon (item SNBT), joined}`;
 * a blank json hides the panel.
 */
data class BossPanelDataPayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BossPanelDataPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BossPanelDataPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmenu", "boss_panel_data"))

        /**
         * Unlike the byte-array payloads, the JSON goes as a string. A blank json still
         * round-trips, and that is how the panel gets hidden.
         */
        val CODEC: class_9139<class_2540, BossPanelDataPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.json) },
            { buf -> BossPanelDataPayload(buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
