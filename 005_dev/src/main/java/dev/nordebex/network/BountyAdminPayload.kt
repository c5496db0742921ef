/*
 * Carries an action string plus optional JSON text as a client-to-server play payload, with the
 * empty string as the default JSON. CODEC turns it into buffer bytes and back. register() adds ID
 * and CODEC to Fabric's payload registry and must run before the payload is sent or received.
 */
package dev.nordebex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class BountyAdminPayload(val action: String, val json: String = "") : class_8710 {
    override fun method_56479(): class_8710.class_9154<BountyAdminPayload> = ID

    companion object {
        val ID = class_8710.class_9154<BountyAdminPayload>(id("bounty_admin"))

        // The json field may hold up to 1048576 characters.
        val CODEC: class_9139<class_2540, BountyAdminPayload> = class_9139.method_56438(
            { payload: BountyAdminPayload, buf: class_2540 ->
                buf.method_10814(payload.action)
                // The action is written first and the json second, so the read lambda must read
                // the two fields in that same order.
                buf.method_10788(payload.json, 1048576)
            },
            { buf: class_2540 -> BountyAdminPayload(buf.method_19772(), buf.method_10800(1048576)) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
