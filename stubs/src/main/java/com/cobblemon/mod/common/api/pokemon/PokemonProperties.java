// Stand-in for Cobblemon's PokemonProperties: "key=value" pairs split by spaces; species= names a
// registered species, shiny=true adds the shiny aspect.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.RenderablePokemon;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_2960;

public class PokemonProperties {
    public static final Companion Companion = new Companion();

    private String species;
    private boolean shiny;

    /** The species named (null when none or not registered) with the aspects given. */
    public RenderablePokemon asRenderablePokemon() {
        class_2960 id = species == null ? null : class_2960.method_12829(species.contains(":") ? species : "cobblemon:" + species);
        Set<String> aspects = new LinkedHashSet<>();
        if (shiny) aspects.add("shiny");
        return new RenderablePokemon(id == null ? null : PokemonSpecies.INSTANCE.getByIdentifier(id), aspects);
    }

    public static final class Companion {
        private Companion() {}

        public PokemonProperties parse(String text) {
            PokemonProperties p = new PokemonProperties();
            for (String pair : text.trim().split("\\s+")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? "species" : pair.substring(0, eq).toLowerCase(Locale.ROOT);
                String value = eq < 0 ? pair : pair.substring(eq + 1);
                if (key.equals("species")) p.species = value.toLowerCase(Locale.ROOT);
                else if (key.equals("shiny")) p.shiny = Boolean.parseBoolean(value);
            }
            return p;
        }
    }
}
