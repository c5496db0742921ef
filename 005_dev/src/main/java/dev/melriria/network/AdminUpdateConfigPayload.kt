/*
 * Carries an administrator's edited breeding and egg settings from client to server as one typed
 * network payload. The companion holds the shared id, a codec that turns the twelve fields into
 * buffer data and back, and a registration hook. The codec's encoder and decoder handle fields in
 * the same fixed order, and `register` must run before this payload type can be sent or received.
 */
package dev.melriria.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * C2S payload: ADMIN sends edited config to server.
 */
data class AdminUpdateConfigPayload(
    val breedingDurSec: Int,
    val hatchDurSec: Int,
    val shinyOneIn: Int,
    val claimCost: Double,
    val maxEggStorage: Int,
    val nestCount: Int,
    val requireEggGroupCompat: Boolean,
    val enableInheritance: Boolean,
    val requireOppositeGender: Boolean,
    val deleteCost: Double,
    val allowDitto: Boolean = false,
    val alphaOneIn: Int = 0
) : class_8710 {

    /**
     * Every instance returns the same companion `ID`, so all of these payloads route to one
     * handler.
     */
    override fun method_56479(): class_8710.class_9154<AdminUpdateConfigPayload> = ID

    companion object {
        /**
         * The id "melriria:admin_cfg" must match on client and server for the payload to be
         * routed.
         */
        val ID = class_8710.class_9154<AdminUpdateConfigPayload>(
            class_2960.method_60655("melriria", "admin_cfg")
        )

        /**
         * The decoder reads by position alone, so each write here must match the read at the same
         * place below, or every later field is misread.
         */
        val CODEC: class_9139<class_2540, AdminUpdateConfigPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_53002(p.breedingDurSec)
                buf.method_53002(p.hatchDurSec)
                buf.method_53002(p.shinyOneIn)
                // `claimCost` and `deleteCost` are the only Double fields, paired with the two
                // `readDouble` calls.
                buf.method_52940(p.claimCost)
                buf.method_53002(p.maxEggStorage)
                buf.method_53002(p.nestCount)
                buf.method_52964(p.requireEggGroupCompat)
                buf.method_52964(p.enableInheritance)
                buf.method_52964(p.requireOppositeGender)
                buf.method_52940(p.deleteCost)
                // `allowDitto` and `alphaOneIn` are always written, even at their defaults of
                // false and 0, because the decoder always reads them.
                buf.method_52964(p.allowDitto)
                buf.method_53002(p.alphaOneIn)
            },
            { buf: class_2540 ->
                AdminUpdateConfigPayload(
                    breedingDurSec = buf.readInt(),
                    hatchDurSec = buf.readInt(),
                    shinyOneIn = buf.readInt(),
                    claimCost = buf.readDouble(),
                    maxEggStorage = buf.readInt(),
                    nestCount = buf.readInt(),
                    requireEggGroupCompat = buf.readBoolean(),
                    enableInheritance = buf.readBoolean(),
                    requireOppositeGender = buf.readBoolean(),
                    deleteCost = buf.readDouble(),
                    allowDitto = buf.readBoolean(),
                    alphaOneIn = buf.readInt()
                )
            }
        )

        fun register() {
            // The payload is registered only for the client-to-server play direction.
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
