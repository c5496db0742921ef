/*
 * Defines the five playtime payloads under the zentavik namespace. There is one server-to-client
 * data packet with a kind and a JSON body, and four client-to-server requests: claim a milestone,
 * claim the weekly prize, ask for admin data, and save the edited config. Each class pairs an id
 * with a codec. Each register() must run once, before that payload is sent or received, since
 * Fabric rejects a second registration of the same id.
 */
package dev.zentavik.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * 1 shl 20 = 1048576 characters. The constant is private to this file, so it does not clash with
 * the veltanix package's MAX_STR.
 */
private const val MAX_STR = 1 shl 20

/**
 * The caller names the payload type, as in id<PlaytimeDataPayload>("data"), which gives
 * zentavik:data, because the path alone cannot fix T.
 */
private fun <T : class_8710> id(path: String) = class_8710.class_9154<T>(class_2960.method_60655("zentavik", path))

/** S2C: playtime data as JSON. kind "player" (PlaytimePlayerData: opens or refreshes the player screen), "admin" (PlaytimeAdminData). */
data class PlaytimeDataPayload(val kind: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<PlaytimeDataPayload> = ID
    companion object {
        val ID = id<PlaytimeDataPayload>("data")
        /**
         * kind keeps the default string cap, while the JSON may reach MAX_STR on both write and
         * read.
         */
        val CODEC: class_9139<class_2540, PlaytimeDataPayload> = class_9139.method_56438(
            { p, b -> b.method_10814(p.kind); b.method_10788(p.json, MAX_STR) },
            { b -> PlaytimeDataPayload(b.method_19772(), b.method_10800(MAX_STR)) })
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}

/** C2S: claims milestone [id] of the daily or lifetime list ("" = every due one). */
data class PlaytimeClaimPayload(val id: String, val daily: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<PlaytimeClaimPayload> = ID
    companion object {
        val ID = id<PlaytimeClaimPayload>("claim")
        /**
         * The milestone id string goes first, followed by the daily flag as one byte, and the read
         * mirrors that order. So ("", true) arrives unchanged and asks for every due daily
         * milestone.
         */
        val CODEC: class_9139<class_2540, PlaytimeClaimPayload> = class_9139.method_56438(
            { p, b -> b.method_10814(p.id); b.method_52964(p.daily) },
            { b -> PlaytimeClaimPayload(b.method_19772(), b.readBoolean()) })
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S: claims the pending weekly leaderboard prize. */
class PlaytimeClaimPrizePayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<PlaytimeClaimPrizePayload> = ID
    companion object {
        val ID = id<PlaytimeClaimPrizePayload>("claim_prize")
        val CODEC: class_9139<class_2540, PlaytimeClaimPrizePayload> = class_9139.method_56438({ _, _ -> }, { _ -> PlaytimeClaimPrizePayload() })
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S: asks for the admin data (answered with "admin"). */
class ReqPlaytimeAdminPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<ReqPlaytimeAdminPayload> = ID
    companion object {
        val ID = id<ReqPlaytimeAdminPayload>("req_admin")
        val CODEC: class_9139<class_2540, ReqPlaytimeAdminPayload> = class_9139.method_56438({ _, _ -> }, { _ -> ReqPlaytimeAdminPayload() })
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S (admin): the edited PlaytimeConfig as JSON. */
data class PlaytimeAdminSavePayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<PlaytimeAdminSavePayload> = ID
    companion object {
        val ID = id<PlaytimeAdminSavePayload>("admin_save")
        val CODEC: class_9139<class_2540, PlaytimeAdminSavePayload> = class_9139.method_56438(
            { p, b -> b.method_10788(p.json, MAX_STR) }, { b -> PlaytimeAdminSavePayload(b.method_10800(MAX_STR)) })
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
