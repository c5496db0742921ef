/*
 * Client-to-server request, under solrovio:legal_request, that names a species and a form as two
 * strings.
 */
package dev.solrovio.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S: asks for the moves and abilities a species in a form may have; answered by BossDataPayload "legal". */
data class BossLegalRequestPayload(val species: String, val form: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BossLegalRequestPayload> = ID

    companion object {
        val ID = class_8710.class_9154<BossLegalRequestPayload>(class_2960.method_60655("solrovio", "legal_request"))

        /**
         * Species goes first and form second on both sides, and swapping the order on one side
         * would hand the server the form as the species. Each string uses the default length cap.
         */
        val CODEC = class_9139.method_56438<class_2540, BossLegalRequestPayload>(
            { p, buf -> buf.method_10814(p.species); buf.method_10814(p.form) },
            { buf -> BossLegalRequestPayload(buf.method_19772(), buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
