package dev.melrito.mail

import dev.braralin.client.ClientCobblemonBridge
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799

/** Cobblemon species for the Pokémon pickers and reward icons, through braralin's ClientCobblemonBridge. */
@Environment(EnvType.CLIENT)
object CobblemonHelper {
    /**
     * Returned as the bridge gives it, without sorting or filtering.
     */
    fun listSpeciesNames(): List<String> = ClientCobblemonBridge.listSpeciesNames()

    /** The species' icon item; shiny=true is one more Pokémon property after the species. */
    fun iconStackFor(species: String, shiny: Boolean): class_1799 =
        ClientCobblemonBridge.pokemonItem(if (shiny) "$species shiny=true" else species)
}
