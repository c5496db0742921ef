/*
 * Carries one piece of a file keyed by its sha1, with index and total as plain integers and the
 * piece as a byte array. Equality is rewritten so that two chunks match by array content.
 */
package dev.torvavex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * 서버 → 클라 모델 파일 조각 전송 패킷. 파일을 sha1 키로 나눠
 * index/total 순번과 함께 조각 단위로 보낸다.
 */
data class LtModelChunkPayload(
    val sha1: String,
    val index: Int,
    val total: Int,
    val bytes: ByteArray,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<LtModelChunkPayload> = ID

    // 배열은 내용으로 비교한다
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LtModelChunkPayload) return false
        return sha1 == other.sha1 && index == other.index && total == other.total && bytes.contentEquals(other.bytes)
    }

    /**
     * Must agree with equals, so it hashes the array by content and folds the fields with 31. For
     * example, hashes 1, 2, 3 and content hash 4 give ((1*31+2)*31+3)*31+4 = 31810.
     */
    override fun hashCode(): Int = ((sha1.hashCode() * 31 + index) * 31 + total) * 31 + bytes.contentHashCode()

    companion object {
        val ID: class_8710.class_9154<LtModelChunkPayload> = class_8710.class_9154(id("model_chunk"))

        // Writes sha1, index, total and bytes in this order, and reads them back in the same
        // order.
        val CODEC: class_9139<class_2540, LtModelChunkPayload> = class_9139.method_56438(
            { p: LtModelChunkPayload, buf: class_2540 ->
                buf.method_10814(p.sha1)
                buf.method_53002(p.index)
                buf.method_53002(p.total)
                buf.method_10813(p.bytes)
            },
            { buf: class_2540 ->
                LtModelChunkPayload(buf.method_19772(), buf.readInt(), buf.readInt(), buf.method_10795())
            }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
