/*
 * Registers each payload type this client uses with Fabric's play-phase registries, split by
 * direction, and wraps the client-to-server ones in small send helpers. registerAll must run
 * before any helper sends, so that each payload's codec is known when it is encoded.
 */
package dev.zaltavia.client.net

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object EssPackets {

    /**
     * Direction matters here: a type registered under playS2C is received by the client, and one
     * registered under playC2S is sent by it.
     */
    fun registerAll() {
        PayloadTypeRegistry.playS2C().register(EssRepairStatePayload.ID, EssRepairStatePayload.CODEC)
        PayloadTypeRegistry.playC2S().register(EssRepairActionPayload.ID, EssRepairActionPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(EssTimerStartPayload.ID, EssTimerStartPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(EssTimerStatePayload.ID, EssTimerStatePayload.CODEC)
        PayloadTypeRegistry.playS2C().register(EssLimitPayload.ID, EssLimitPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(EssCooldownPayload.ID, EssCooldownPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(ReqEssConfigPayload.ID, ReqEssConfigPayload.CODEC)
        PayloadTypeRegistry.playC2S().register(EssSavePayload.ID, EssSavePayload.CODEC)
        PayloadTypeRegistry.playC2S().register(EssActionPayload.ID, EssActionPayload.CODEC)
        PayloadTypeRegistry.playS2C().register(EssConfigPayload.ID, EssConfigPayload.CODEC)
    }

    fun save(json: String) { ClientPlayNetworking.send(EssSavePayload(json)) }
    fun action(action: String) { ClientPlayNetworking.send(EssActionPayload(action)) }
    /**
     * The 64-character cut matches the cap that EssRepairActionPayload's codec uses for this
     * string.
     */
    fun repair(action: String) { ClientPlayNetworking.send(EssRepairActionPayload(action.take(64))) }
    /**
     * Name and command are trimmed to 120 and 390 characters, under the codec caps of 128 and 400,
     * while json is passed whole.
     */
    fun startTimer(json: String, name: String, seconds: Int, command: String) {
        ClientPlayNetworking.send(EssTimerStartPayload(json, name.take(120), seconds, command.take(390)))
    }
}
