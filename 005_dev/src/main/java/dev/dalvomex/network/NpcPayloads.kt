package dev.dalvomex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * 1 shl 20 = 1,048,576. It is passed to both the write and the read of each JSON string below, and
 * the two must stay equal.
 */
private const val MAX_STR = 1 shl 20

/**
 * Every NPC payload id lives in the dalvomex namespace; the type parameter only ties the id to its
 * payload class.
 */
private fun <T : class_8710> id(path: String) = class_8710.class_9154<T>(class_2960.method_60655("dalvomex", path))

/** S2C: NPC data as JSON. kind "admin" (NpcAdminData: opens the admin screen), "trade" (an NPC's trades, balance and party: opens or refreshes the trade screen). */
data class NpcDataPayload(val kind: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<NpcDataPayload> = ID
    companion object {
        val ID = id<NpcDataPayload>("data")
        /**
         * Writes kind, then json. The read lambda must take them back in the same order and with
         * the same MAX_STR limit.
         */
        val CODEC: class_9139<class_2540, NpcDataPayload> = class_9139.method_56438(
            { p, b -> b.method_10814(p.kind); b.method_10788(p.json, MAX_STR) },
            { b -> NpcDataPayload(b.method_19772(), b.method_10800(MAX_STR)) })
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}

/** C2S (admin): the edited NpcConfig as JSON. */
data class NpcAdminSavePayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<NpcAdminSavePayload> = ID
    companion object {
        val ID = id<NpcAdminSavePayload>("admin_save")
        val CODEC: class_9139<class_2540, NpcAdminSavePayload> = class_9139.method_56438(
            { p, b -> b.method_10788(p.json, MAX_STR) }, { b -> NpcAdminSavePayload(b.method_10800(MAX_STR)) })
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S (admin): capture the player's position as [kind] of [targetId] (entry [index]), with the config as it stands. */
data class NpcCapturePayload(val kind: String, val targetId: String, val index: Int, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<NpcCapturePayload> = ID
    companion object {
        val ID = id<NpcCapturePayload>("capture")
        /**
         * Writes kind, targetId, index and json in that order, and the reader takes them back in
         * the same order. Adding a field means changing both lambdas.
         */
        val CODEC: class_9139<class_2540, NpcCapturePayload> = class_9139.method_56438(
            { p, b -> b.method_10814(p.kind); b.method_10814(p.targetId); b.method_53002(p.index); b.method_10788(p.json, MAX_STR) },
            { b -> NpcCapturePayload(b.method_19772(), b.method_19772(), b.readInt(), b.method_10800(MAX_STR)) })
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S (admin): removes the spawned NPC of [defId] and spawns it again ("" = all). */
data class NpcKillPayload(val defId: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<NpcKillPayload> = ID
    companion object {
        val ID = id<NpcKillPayload>("kill")
        /**
         * An empty defId is written as an ordinary string; only its value marks the "all" case.
         */
        val CODEC: class_9139<class_2540, NpcKillPayload> = class_9139.method_56438({ p, b -> b.method_10814(p.defId) }, { b -> NpcKillPayload(b.method_19772()) })
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S: trade [tradeId] with NPC [npcId]; [json] names the party slots given ({"pokemon":[{"i","slot"}]}). */
data class NpcTradeDoPayload(val npcId: String, val tradeId: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<NpcTradeDoPayload> = ID
    companion object {
        val ID = id<NpcTradeDoPayload>("trade")
        /**
         * json goes through the same string calls as the two ids, not the MAX_STR pair used above.
         * Write and read must change together.
         */
        val CODEC: class_9139<class_2540, NpcTradeDoPayload> = class_9139.method_56438(
            { p, b -> b.method_10814(p.npcId); b.method_10814(p.tradeId); b.method_10814(p.json) },
            { b -> NpcTradeDoPayload(b.method_19772(), b.method_19772(), b.method_19772()) })
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
