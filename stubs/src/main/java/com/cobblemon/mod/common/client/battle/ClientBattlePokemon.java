// Stand-in for Cobblemon's battle Pokémon on the client: species and HP.
package com.cobblemon.mod.common.client.battle;

import com.cobblemon.mod.common.pokemon.Species;

public class ClientBattlePokemon {
    private final Species species;
    private final float hpValue;
    private final float maxHp;

    public ClientBattlePokemon(Species species, float hpValue, float maxHp) {
        this.species = species;
        this.hpValue = hpValue;
        this.maxHp = maxHp;
    }

    public Species getSpecies() {
        return species;
    }

    public float getHpValue() {
        return hpValue;
    }

    public float getMaxHp() {
        return maxHp;
    }
}
