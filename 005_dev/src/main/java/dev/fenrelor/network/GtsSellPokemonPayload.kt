/*
 * Sends a party slot and a price from client to server as two fixed-size fields.
 */
package dev.fenrelor.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — sell the Pokémon at a party position for a price. */
data class GtsSellPokemonPayload(val slot: Int, val price: Double) : class_8710 {
    override fun method_56479(): class_8710.class_9154<GtsSellPokemonPayload> = ID

    companion object {
        val ID: class_8710.class_9154<GtsSellPokemonPayload> = class_8710.class_9154(id("sell_pokemon"))
        /**
         * Here the int slot goes before the double price, the reverse of GtsSellItemPayload's
         * order, so each decoder must follow its own encoder.
         */
        val CODEC: class_9139<class_2540, GtsSellPokemonPayload> = class_9139.method_56438(
            { p, b -> b.method_53002(p.slot); b.method_52940(p.price) },
            { b -> GtsSellPokemonPayload(b.readInt(), b.readDouble()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
