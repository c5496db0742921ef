// Stand-in for Cobblemon's Pokémon entry inside a battle request.
package com.cobblemon.mod.common.battles;

public class ShowdownPokemon {
    private final String ident;
    private final String condition;
    private final boolean active;

    public ShowdownPokemon(String ident, String condition, boolean active) {
        this.ident = ident;
        this.condition = condition;
        this.active = active;
    }

    public String getIdent() {
        return ident;
    }

    public String getCondition() {
        return condition;
    }

    public boolean getActive() {
        return active;
    }
}
