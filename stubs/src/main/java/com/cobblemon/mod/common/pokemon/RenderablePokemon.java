// Stand-in for Cobblemon's RenderablePokemon: a species and the aspects it is drawn with.
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

public class RenderablePokemon {
    private final Species species;
    private final Set<String> aspects;

    public RenderablePokemon(Species species, Set<String> aspects) {
        this.species = species;
        this.aspects = Set.copyOf(aspects);
    }

    public Species getSpecies() {
        return species;
    }

    public Set<String> getAspects() {
        return aspects;
    }
}
