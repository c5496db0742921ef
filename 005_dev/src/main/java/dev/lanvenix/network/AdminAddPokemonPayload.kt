/*
 * Carries an owner's new Pokémon entry for a category: two strings, then perfectIvs, price and
 * alphaChance.
 */
package dev.lanvenix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server (owner): add a Pokémon entry to a category. */
data class AdminAddPokemonPayload(val categoryId: String, val species: String, val perfectIvs: Int, val price: Double, val alphaChance: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminAddPokemonPayload> = ID

    companion object {
        val ID = class_8710.class_9154<AdminAddPokemonPayload>(class_2960.method_60655("lanvenix", "admin_add_pokemon"))

        /**
         * Ints go through method_53002/readInt and the price through method_52940/readDouble,
         * interleaved in constructor order. perfectIvs and alphaChance get no range check here, so
         * values such as -1 or 500 arrive unchanged.
         */
        val CODEC = class_9139.method_56438<class_2540, AdminAddPokemonPayload>(
            { p, buf -> buf.method_10814(p.categoryId); buf.method_10814(p.species); buf.method_53002(p.perfectIvs); buf.method_52940(p.price); buf.method_53002(p.alphaChance) },
            { buf -> AdminAddPokemonPayload(buf.method_19772(), buf.method_19772(), buf.readInt(), buf.readDouble(), buf.readInt()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
