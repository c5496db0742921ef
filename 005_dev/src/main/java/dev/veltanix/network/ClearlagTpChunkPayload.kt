/*
 * Client-to-server payload under veltanix:tp_chunk: a dimension id string, then chunk X and chunk
 * Z.
 */
package dev.veltanix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — teleport the admin to a chunk's centre. */
data class ClearlagTpChunkPayload(val dimension: String, val chunkX: Int, val chunkZ: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ClearlagTpChunkPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ClearlagTpChunkPayload> = class_8710.class_9154(id("tp_chunk"))
        /**
         * The chunk coordinates go out as two fixed 4-byte ints, X before Z on both sides, so
         * negatives such as (-3, 12) arrive unchanged. Swapping the read order would send the
         * admin to (12, -3).
         */
        val CODEC: class_9139<class_2540, ClearlagTpChunkPayload> = class_9139.method_56438(
            { p, b -> b.method_10814(p.dimension); b.method_53002(p.chunkX); b.method_53002(p.chunkZ) },
            { b -> ClearlagTpChunkPayload(b.method_19772(), b.readInt(), b.readInt()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
