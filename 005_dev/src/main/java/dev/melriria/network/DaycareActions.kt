/*
 * Defines the daycare's client-to-server actions, each a small payload with its own path in the
 * melriria namespace, built by the private id helper. Nest-and-slot actions encode two ints, egg
 * and Pokémon actions encode one string, and the close action carries nothing. Every register call
 * here uses the client-to-server side. Each encoder writes its fields in the order its decoder
 * reads them.
 */
package dev.melriria.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S payloads of the daycare screens. */
private fun <T : class_8710> id(path: String) = class_8710.class_9154<T>(class_2960.method_60655("melriria", path))

/** C2S: put the party Pokémon [uuid] into [slot] (0 = A, 1 = B) of nest [nestIndex]. */
data class SetParentPayload(val nestIndex: Int, val slot: Int, val uuid: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<SetParentPayload> = ID
    companion object {
        /**
         * Each path must stay distinct within the melriria namespace, which also holds the data
         * and sync IDs of the server-to-client payloads.
         */
        val ID = id<SetParentPayload>("set_parent")
        /**
         * nestIndex and slot go as two ints ahead of the uuid, and the uuid travels in its text
         * form rather than as a UUID value.
         */
        val CODEC = class_9139.method_56438<class_2540, SetParentPayload>(
            { p, buf -> buf.method_53002(p.nestIndex); buf.method_53002(p.slot); buf.method_10814(p.uuid) },
            { buf -> SetParentPayload(buf.readInt(), buf.readInt(), buf.method_19772()) })
        /**
         * Must run during setup, before a client sends this payload.
         */
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S: asks for the party Pokémon that can go into [slot] of [nest]. */
data class RequestPokemonListPayload(val nest: Int, val slot: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<RequestPokemonListPayload> = ID
    companion object {
        val ID = id<RequestPokemonListPayload>("request_list")
        /**
         * Two ints, nest then slot; RemoveParentPayload uses the same layout and differs only in
         * its ID.
         */
        val CODEC = class_9139.method_56438<class_2540, RequestPokemonListPayload>(
            { p, buf -> buf.method_53002(p.nest); buf.method_53002(p.slot) },
            { buf -> RequestPokemonListPayload(buf.readInt(), buf.readInt()) })
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S: takes the parent out of [slot] of [nest]. */
data class RemoveParentPayload(val nest: Int, val slot: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<RemoveParentPayload> = ID
    companion object {
        val ID = id<RemoveParentPayload>("remove_parent")
        val CODEC = class_9139.method_56438<class_2540, RemoveParentPayload>(
            { p, buf -> buf.method_53002(p.nest); buf.method_53002(p.slot) },
            { buf -> RemoveParentPayload(buf.readInt(), buf.readInt()) })
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S: claims the stored egg [eggId] (costs claimCost). */
data class ClaimEggPayload(val eggId: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ClaimEggPayload> = ID
    companion object {
        val ID = id<ClaimEggPayload>("claim_egg")
        /**
         * One string, the egg id; the claim, delete and hatch payloads share this layout and are
         * told apart only by their IDs.
         */
        val CODEC = class_9139.method_56438<class_2540, ClaimEggPayload>({ p, buf -> buf.method_10814(p.eggId) }, { buf -> ClaimEggPayload(buf.method_19772()) })
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S: deletes the stored egg [eggId] (costs deleteCost). */
data class DeleteStoredEggPayload(val eggId: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<DeleteStoredEggPayload> = ID
    companion object {
        val ID = id<DeleteStoredEggPayload>("delete_egg")
        val CODEC = class_9139.method_56438<class_2540, DeleteStoredEggPayload>({ p, buf -> buf.method_10814(p.eggId) }, { buf -> DeleteStoredEggPayload(buf.method_19772()) })
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S: hatches the ready egg [eggId]. */
data class HatchEggPayload(val eggId: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<HatchEggPayload> = ID
    companion object {
        val ID = id<HatchEggPayload>("hatch_egg")
        val CODEC = class_9139.method_56438<class_2540, HatchEggPayload>({ p, buf -> buf.method_10814(p.eggId) }, { buf -> HatchEggPayload(buf.method_19772()) })
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S: marks the party Pokémon [uuid] as unbreedable. */
data class TagUnbreedPayload(val uuid: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<TagUnbreedPayload> = ID
    companion object {
        val ID = id<TagUnbreedPayload>("tag_unbreed")
        /**
         * The uuid goes as plain text, as in SetParentPayload.
         */
        val CODEC = class_9139.method_56438<class_2540, TagUnbreedPayload>({ p, buf -> buf.method_10814(p.uuid) }, { buf -> TagUnbreedPayload(buf.method_19772()) })
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}

/** C2S: the daycare menu was closed. */
class CloseDaycarePayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<CloseDaycarePayload> = ID
    /**
     * A plain class has no generated toString, so this override gives logs a readable name instead
     * of the default class-and-hash form.
     */
    override fun toString() = "CloseDaycarePayload()"
    companion object {
        val ID = id<CloseDaycarePayload>("close")
        /**
         * No body: the encoder writes nothing and the decoder ignores the buffer, so the arrival
         * of this ID alone means the menu closed.
         */
        val CODEC = class_9139.method_56438<class_2540, CloseDaycarePayload>({ _, _ -> }, { CloseDaycarePayload() })
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
