/*
 * Holds one server-to-client piece of a model. Each piece carries the model's SHA-1 string, its
 * own index and the total piece count, so the receiver can place it. A data class compares arrays
 * by reference, so equals and hashCode are overridden to compare the bytes by content instead.
 */
package dev.quatero.network

import java.util.Arrays
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server -> client chunk `index` of `total` of one model, identified by its SHA-1.
 */
data class PlModelChunkPayload(
    val sha1: String,
    val index: Int,
    val total: Int,
    val bytes: ByteArray,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<PlModelChunkPayload> = ID

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlModelChunkPayload) return false
        return sha1 == other.sha1 && index == other.index && total == other.total &&
            Arrays.equals(bytes, other.bytes)
    }

    /**
     * Hashes the same four fields that equals compares, so equal payloads get equal hashes.
     */
    override fun hashCode(): Int =
        ((sha1.hashCode() * 31 + index) * 31 + total) * 31 + Arrays.hashCode(bytes)

    companion object {
        val ID = class_8710.class_9154<PlModelChunkPayload>(id("model_chunk"))

        val CODEC: class_9139<class_2540, PlModelChunkPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.sha1)
                // The write order is sha1, index, total, then bytes, and the read lambda below
                // must follow that same order.
                buf.method_53002(value.index)
                buf.method_53002(value.total)
                buf.method_10813(value.bytes)
            },
            { buf ->
                PlModelChunkPayload(buf.method_19772(), buf.readInt(), buf.readInt(), buf.method_10795())
            },
        )

        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
