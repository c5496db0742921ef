/*
 * Names one asset by its SHA-1 so the client can ask the server for its bytes. The codec carries
 * only that string, and register() adds the type on the play C2S side.
 */
package dev.galnonia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: "send me the bytes of the asset with this SHA-1". */
class CasinoAssetRequestPayload(val sha1: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<CasinoAssetRequestPayload> = ID

    companion object {
        val ID: class_8710.class_9154<CasinoAssetRequestPayload> = class_8710.class_9154(aid("asset_request"))

        /**
         * The sha1 string is the whole wire form, written and read back as is.
         */
        val CODEC: class_9139<class_2540, CasinoAssetRequestPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.sha1) },
            { buf -> CasinoAssetRequestPayload(buf.method_19772()) },
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
