/*
 * Sends admin data to the client as a kind tag plus a JSON body whose content the kind names.
 */
package dev.bridenex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server -> admin: data of kind [kind] (msg, state, backups, stats, log, party) as JSON. */
data class BpAdminSyncPayload(val kind: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BpAdminSyncPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BpAdminSyncPayload> = class_8710.class_9154(id("admin_sync"))
        /**
         * The layout matches the admin action payload, kind as a string and then JSON as UTF-8
         * bytes, and only the id and direction differ; using one charset at both ends keeps
         * non-ASCII text intact.
         */
        val CODEC: class_9139<class_2540, BpAdminSyncPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.kind); buf.method_10813(p.json.toByteArray(Charsets.UTF_8)) },
            { buf -> BpAdminSyncPayload(buf.method_19772(), String(buf.method_10795(), Charsets.UTF_8)) },
        )
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
