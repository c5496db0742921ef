package dev.fennoza.network

import com.google.gson.Gson
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Pasture payloads: each travels as its JSON. */
private val GSON = Gson()
/**
 * 1 shl 20 = 1,048,576, the longest JSON string either side will write or read.
 */
private const val MAX_STR = 1 shl 20

/**
 * Every pasture payload id is in the fennoza namespace; T ties the id to its payload class.
 */
private fun <T : class_8710> id(path: String) = class_8710.class_9154<T>(class_2960.method_60655("fennoza", path))

/**
 * Every payload here travels as Gson JSON of its own fields, so renaming a field changes the wire
 * form on both client and server. Reading builds the object through Gson, so a key absent from the
 * JSON leaves its field at the JVM default (null, 0 or false).
 */
private fun <T : class_8710> codec(type: Class<T>): class_9139<class_2540, T> =
    class_9139.method_56438({ p, buf -> buf.method_10788(GSON.toJson(p), MAX_STR) }, { buf -> GSON.fromJson(buf.method_10800(MAX_STR), type) })

/** One of the player's pastures; [sameWorld] when it lies in the player's dimension. */
data class PastureEntryPacket(val key: String, val name: String, val dim: String, val x: Int, val y: Int, val z: Int, val sameWorld: Boolean)

/** A permission and the pasture limit it grants. */
data class PermLimitPacket(val permission: String, val limit: Int)

/** A player and how many pastures they own (admin Players tab). */
data class PlayerCountPacket(val name: String, val count: Int)

/** S2C: the worker jobs of pasture [key] (job id, enabled). */
data class WorkerJobsPayload(val key: String, val name: String, val jobs: List<Pair<String, Boolean>>) : class_8710 {
    override fun method_56479(): class_8710.class_9154<WorkerJobsPayload> = ID
    companion object {
        val ID = id<WorkerJobsPayload>("worker_jobs")
        /**
         * Each job is a Pair, which Gson writes as an object with "first" (job id) and "second"
         * (enabled).
         */
        val CODEC = codec(WorkerJobsPayload::class.java)
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}

/** S2C: the rest the pasture client is told, as a kind and JSON: "open", "admin", "state" (state fields), "feedback" ({message, success}). */
data class PastureDataPayload(val kind: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<PastureDataPayload> = ID
    companion object {
        val ID = id<PastureDataPayload>("data")
        /**
         * kind and json are Gson fields too, so json arrives as a string nested inside the outer
         * JSON.
         */
        val CODEC = codec(PastureDataPayload::class.java)
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}

/** C2S: asks for the worker jobs of pasture [key]. */
data class OpenWorkerJobsPayload(val key: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<OpenWorkerJobsPayload> = ID
    companion object {
        val ID = id<OpenWorkerJobsPayload>("open_jobs")
        val CODEC = codec(OpenWorkerJobsPayload::class.java)
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S: turns job [jobId] of pasture [key] on or off. */
data class WorkerJobTogglePayload(val key: String, val jobId: String, val enabled: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<WorkerJobTogglePayload> = ID
    companion object {
        val ID = id<WorkerJobTogglePayload>("toggle_job")
        val CODEC = codec(WorkerJobTogglePayload::class.java)
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S: names pasture [key] (blank clears the name). */
data class RenamePasturePayload(val key: String, val name: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<RenamePasturePayload> = ID
    companion object {
        val ID = id<RenamePasturePayload>("rename")
        val CODEC = codec(RenamePasturePayload::class.java)
        /**
         * A blank name is sent like any other name; only its value signals clearing.
         */
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S: makes pasture [key] glow so it can be found. */
data class GlowPasturePayload(val key: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<GlowPasturePayload> = ID
    companion object {
        val ID = id<GlowPasturePayload>("glow")
        val CODEC = codec(GlowPasturePayload::class.java)
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S: destroys pasture [key]. */
data class BreakPasturePayload(val key: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BreakPasturePayload> = ID
    companion object {
        val ID = id<BreakPasturePayload>("break")
        val CODEC = codec(BreakPasturePayload::class.java)
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S: asks for the pasture menu ([admin]: the admin one). */
data class OpenPastureMenuPayload(val admin: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<OpenPastureMenuPayload> = ID
    companion object {
        val ID = id<OpenPastureMenuPayload>("open_menu")
        val CODEC = codec(OpenPastureMenuPayload::class.java)
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S (admin): resets the pasture count of player [name]. */
data class AdminResetPlayerPayload(val name: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminResetPlayerPayload> = ID
    companion object {
        val ID = id<AdminResetPlayerPayload>("admin_reset")
        val CODEC = codec(AdminResetPlayerPayload::class.java)
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S (admin): the edited pasture config. */
data class AdminSaveConfigPayload(
    val blockId: String, val defaultLimit: Int, val perms: List<PermLimitPacket>,
    val msgLimitReached: String, val msgPlaced: String, val msgCannotBreak: String,
    val msgCannotUse: String, val msgBrokeOwn: String, val msgAdminBroke: String,
    val baseWalkSpeed: Double, val scanPerTick: Int, val searchHeight: Int,
    val jobs: List<Pair<String, Boolean>>, val rankSpeeds: List<Pair<String, Double>>
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminSaveConfigPayload> = ID
    companion object {
        val ID = id<AdminSaveConfigPayload>("admin_save")
        /**
         * The whole config travels as one object: perms nest PermLimitPacket objects, while jobs
         * and rankSpeeds go as Gson Pairs with first and second.
         */
        val CODEC = codec(AdminSaveConfigPayload::class.java)
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
