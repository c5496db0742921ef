// Stand-in for Cobblemon's side description inside a battle request.
package com.cobblemon.mod.common.battles;

import java.util.List;

public class ShowdownSide {
    private final List<ShowdownPokemon> pokemon;

    public ShowdownSide(List<ShowdownPokemon> pokemon) {
        this.pokemon = pokemon;
    }

    public List<ShowdownPokemon> getPokemon() {
        return pokemon;
    }
}
