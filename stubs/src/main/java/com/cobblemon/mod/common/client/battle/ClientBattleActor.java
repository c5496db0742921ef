// Stand-in for Cobblemon's client battle actor: showdown id, owner UUID and active slots.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClientBattleActor {
    private final String showdownId;
    private final UUID uuid;
    private final List<ActiveClientBattlePokemon> activePokemon = new ArrayList<>();

    public ClientBattleActor(String showdownId, UUID uuid) {
        this.showdownId = showdownId;
        this.uuid = uuid;
    }

    public String getShowdownId() {
        return showdownId;
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<ActiveClientBattlePokemon> getActivePokemon() {
        return activePokemon;
    }
}
