/*
 * Sends the client's choice of starting Pokémon to the server as one int.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → Server: the Pokémon picked to start the battle, as its index in the start-select list. */
data class PokemonSelectionPayload(val slot: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<PokemonSelectionPayload> = ID
    companion object {
        val ID = class_8710.class_9154<PokemonSelectionPayload>(class_2960.method_60655("braralin", "pokemon_selection"))
        /**
         * The slot is an index into the start-select list, written as a four-byte int; nothing
         * here bounds it, so -1 or an index past the list's end decodes unchanged.
         */
        val CODEC = class_9139.method_56438<class_2540, PokemonSelectionPayload>(
            { payload, buf -> buf.method_53002(payload.slot) },
            { buf -> PokemonSelectionPayload(buf.readInt()) }
        )
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
