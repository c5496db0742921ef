/*
 * Carries one numbered piece of a byte array, tagged with a sha1 string and a total, from server
 * to client. The decoder reads sha1, index, total and bytes in the same order the encoder writes
 * them, so both lambdas must change together.
 */
package dev.zenvivik.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class CraftModelChunkPayload(val sha1: String, val index: Int, val total: Int, val bytes: ByteArray) : class_8710 {
    override fun method_56479() = ID

    /**
     * A data class compares a ByteArray by reference, so this override compares the bytes by
     * content instead.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CraftModelChunkPayload) return false
        return sha1 == other.sha1 && index == other.index && total == other.total && bytes.contentEquals(other.bytes)
    }

    /**
     * Hashes the same four fields that equals checks, with the bytes hashed by content, so equal
     * chunks share a hash.
     */
    override fun hashCode(): Int = ((sha1.hashCode() * 31 + index) * 31 + total) * 31 + bytes.contentHashCode()

    companion object {
        val ID = class_8710.class_9154<CraftModelChunkPayload>(class_2960.method_60655("zenvivik", "model_chunk"))
        // index and total are sent as var-ints
        val CODEC: class_9139<class_2540, CraftModelChunkPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.sha1); buf.method_10804(p.index); buf.method_10804(p.total); buf.method_10813(p.bytes) },
            { buf -> CraftModelChunkPayload(buf.method_19772(), buf.method_10816(), buf.method_10816(), buf.method_10795()) }
        )
        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
