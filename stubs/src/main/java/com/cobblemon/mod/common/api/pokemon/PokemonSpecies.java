// Stand-in for Cobblemon's PokemonSpecies: the known species by resource id (the host or a test
// registers them).
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private final Map<class_2960, Species> speciesByIdentifier = new LinkedHashMap<>();

    private PokemonSpecies() {}

    /** The species of that name (cobblemon namespace), or null; called without an instance. */
    public static Species getByName(String name) {
        return INSTANCE.getByIdentifier(class_2960.method_60655("cobblemon", name.toLowerCase(java.util.Locale.ROOT)));
    }

    public Species getByIdentifier(class_2960 id) {
        return speciesByIdentifier.get(id);
    }

    public Species register(Species species) {
        speciesByIdentifier.put(species.getResourceIdentifier(), species);
        return species;
    }
}
