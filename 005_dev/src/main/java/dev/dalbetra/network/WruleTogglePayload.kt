/*
 * Sends one rule change from client to server as two strings and a boolean. The ID uses the
 * "dalbetra" namespace with the path "toggle", and register() binds it to CODEC for
 * client-to-server play.
 */
package dev.dalbetra.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client -> server: set [rule] to [value] in the rule group [group]. */
data class WruleTogglePayload(val group: String, val rule: String, val value: Boolean) : class_8710 {

    override fun method_56479(): class_8710.class_9154<WruleTogglePayload> = ID

    companion object {
        val ID = class_8710.class_9154<WruleTogglePayload>(class_2960.method_60655("dalbetra", "toggle"))

        /**
         * The wire order is group, rule, value; swapping group and rule in only one lambda would
         * exchange them without any error.
         */
        val CODEC: class_9139<class_2540, WruleTogglePayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.group)
                buf.method_10814(value.rule)
                buf.method_52964(value.value)
            },
            { buf -> WruleTogglePayload(buf.method_19772(), buf.method_19772(), buf.readBoolean()) },
        )

        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
