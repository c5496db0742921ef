/*
 * Carries a client's choice of which reward entry of a gacha to boost, sent from client to server.
 * The codec writes the gacha id and then the entry id, and the reader rebuilds the payload from
 * the two strings in that order.
 */
package dev.garbevan.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class GachaBoostSelectPayload(
    val gachaId: String,
    /**
     * RewardEntry.id to boost.
     */
    val entryId: String
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<GachaBoostSelectPayload> = class_8710.class_9154(id("boost_select"))
        /**
         * Both lambdas must list fields in the same order, or gacha and entry ids would swap on
         * the receiving side.
         */
        val CODEC: class_9139<class_2540, GachaBoostSelectPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.gachaId)
                buf.method_10814(value.entryId)
            },
            { buf -> GachaBoostSelectPayload(buf.method_19772(), buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }

    override fun method_56479(): class_8710.class_9154<GachaBoostSelectPayload> = ID
}
