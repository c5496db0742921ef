/*
 * Sends one boss side-panel button press from client to server as two strings in a fixed order on
 * the wire: the action word, then the JSON naming the boss.
 */
package dev.melrito.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: a boss side-panel button ("join", "reward", "leave") with JSON `{id}` of the boss. */
data class BossPanelActionPayload(val action: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BossPanelActionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BossPanelActionPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmenu", "boss_panel_action"))

        /**
         * Constructor arguments are evaluated left to right, so the first string read becomes the
         * action and the second the JSON. Swapping the order on either side would swap the fields.
         */
        val CODEC: class_9139<class_2540, BossPanelActionPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.action); buf.method_10814(p.json) },
            { buf -> BossPanelActionPayload(buf.method_19772(), buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
