// Stand-in for Cobblemon's PokemonEntity: a Pokémon in the world, its owner and its battle (set by
// the host).
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class PokemonEntity extends class_1309 {
    private final Pokemon pokemon;
    private UUID ownerUuid;
    private UUID battleId;

    public PokemonEntity(UUID uuid, Pokemon pokemon) {
        super(uuid);
        this.pokemon = pokemon;
    }

    /** Cobblemon's Pokémon entity type, cobblemon:pokemon. */
    public static final class_1299<?> TYPE = class_7923.field_41177.method_10223(class_2960.method_60655("cobblemon", "pokemon"));

    @Override
    public class_1299<?> method_5864() {
        return TYPE;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    /** The owner's UUID; null for a wild Pokémon. */
    public UUID method_6139() {
        return ownerUuid;
    }

    public UUID getBattleId() {
        return battleId;
    }

    public void setOwnerUuid(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    public void setBattleId(UUID battleId) {
        this.battleId = battleId;
    }
}
