/*
 * Carries one slice of a model file from server to client. sha1 groups the slices of a file, and
 * index and total place each slice in it. The codec writes sha1, index, total and then the bytes,
 * and reads them back in that order.
 */
package dev.jalnolia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** 服务端→客户端：分块传输模型数据，sha1 标识文件，index/total 为块序号与块总数。 */
data class EvModelChunkPayload(val sha1: String, val index: Int, val total: Int, val bytes: ByteArray) : class_8710 {
    override fun method_56479(): class_8710.class_9154<EvModelChunkPayload> = ID

    /**
     * A data class compares ByteArray fields by reference, so this override compares the bytes by
     * content.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EvModelChunkPayload) return false
        return sha1 == other.sha1 && index == other.index && total == other.total && bytes.contentEquals(other.bytes)
    }

    /**
     * Hashes the same four fields as equals and uses the array's content hash, so payloads that
     * are equal hash alike.
     */
    override fun hashCode(): Int = ((31 * sha1.hashCode() + index) * 31 + total) * 31 + bytes.contentHashCode()

    companion object {
        val ID = class_8710.class_9154<EvModelChunkPayload>(id("model_chunk"))
        val CODEC: class_9139<class_2540, EvModelChunkPayload> = class_9139.method_56438(
            { p: EvModelChunkPayload, buf: class_2540 -> buf.method_10814(p.sha1); buf.method_53002(p.index); buf.method_53002(p.total); buf.method_10813(p.bytes) },
            { buf: class_2540 -> EvModelChunkPayload(buf.method_19772(), buf.readInt(), buf.readInt(), buf.method_10795()) },
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
