// Stand-in for Cobblemon's VaryingModelRepository: the model and texture of a registered species or
// Poké Ball by its id. A species' model is a box of its form's hitbox; a ball's is a quarter-block cube.
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

public final class VaryingModelRepository {
    public static final VaryingModelRepository INSTANCE = new VaryingModelRepository();

    private final Map<class_2960, PosableModel> models = new HashMap<>();

    private VaryingModelRepository() {}

    /** The model for {@code name}; null when no species or ball has that id. */
    public PosableModel getPoser(class_2960 name, PosableState state) {
        Species species = PokemonSpecies.INSTANCE.getByIdentifier(name);
        if (species != null) {
            FormData form = species.getForm(state.getCurrentAspects());
            return models.computeIfAbsent(name, n -> new PosableModel(form.getHitbox().field_18067(), form.getHitbox().field_18068()));
        }
        if (PokeBalls.getPokeBall(name) != null) return models.computeIfAbsent(name, n -> new PosableModel(0.25f, 0.25f));
        return null;
    }

    /**
     * textures/pokemon/<path>.png (a ball's: textures/poke_balls/<path>.png) under the id's
     * namespace; "_shiny" before .png for the shiny aspect.
     */
    public class_2960 getTexture(class_2960 name, PosableState state) {
        String folder = PokeBalls.getPokeBall(name) != null ? "poke_balls" : "pokemon";
        String shiny = state.getCurrentAspects().contains("shiny") ? "_shiny" : "";
        return class_2960.method_60655(name.namespace(), "textures/" + folder + "/" + name.path() + shiny + ".png");
    }
}
