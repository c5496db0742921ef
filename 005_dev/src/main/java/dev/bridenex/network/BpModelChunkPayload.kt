/*
 * Sends one slice of a model file, named by its SHA-1, from server to client; the offset places
 * the slice within a file of total bytes.
 */
package dev.bridenex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server -> player: the bytes of model file [sha1] ([total] bytes long) from [offset] on. */
data class BpModelChunkPayload(
    val sha1: String,
    val total: Long,
    val offset: Int,
    val bytes: ByteArray,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BpModelChunkPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BpModelChunkPayload> = class_8710.class_9154(id("model_chunk"))
        /**
         * total is a long and offset an int, and the bytes go length-prefixed. A slice where
         * offset + bytes.size == total ends the file: for a 70000-byte file, offset 65536 with
         * 4464 bytes is the last slice.
         */
        val CODEC: class_9139<class_2540, BpModelChunkPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.sha1); buf.method_52974(p.total); buf.method_53002(p.offset); buf.method_10813(p.bytes) },
            { buf ->
                BpModelChunkPayload(buf.method_19772(), buf.readLong(), buf.readInt(), buf.method_10795())
            },
        )
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
