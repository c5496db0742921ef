/*
 * Carries one slice of a server-to-client asset transfer: the asset's SHA-1, where this slice
 * starts, the asset's full size and the slice's bytes. CODEC writes those four fields in a fixed
 * order, and register() must run before the type can be sent on the play S2C side.
 */
package dev.galnonia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server → client asset payload chunk: the bytes starting at {@code offset} of the asset with
 * the given SHA-1, whose full size is {@code total}.
 */
class CasinoAssetChunkPayload(
    val sha1: String,
    val offset: Int,
    val total: Int,
    val bytes: ByteArray,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<CasinoAssetChunkPayload> = ID

    companion object {
        val ID: class_8710.class_9154<CasinoAssetChunkPayload> = class_8710.class_9154(aid("asset_chunk"))

        val CODEC: class_9139<class_2540, CasinoAssetChunkPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_10814(p.sha1)
                // Offset and total sit between the hash and the bytes, and the decoder reads them
                // back in this same order, so reordering either side breaks decoding.
                buf.method_10804(p.offset)
                buf.method_10804(p.total)
                buf.method_10813(p.bytes)
            },
            { buf ->
                CasinoAssetChunkPayload(
                    buf.method_19772(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10795(),
                )
            },
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
