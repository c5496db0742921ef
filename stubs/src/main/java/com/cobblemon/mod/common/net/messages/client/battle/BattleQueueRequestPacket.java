// Stand-in for Cobblemon's packet that carries a battle request to the client.
package com.cobblemon.mod.common.net.messages.client.battle;

import com.cobblemon.mod.common.battles.ShowdownActionRequest;

public class BattleQueueRequestPacket {
    private final ShowdownActionRequest request;

    public BattleQueueRequestPacket(ShowdownActionRequest request) {
        this.request = request;
    }

    public ShowdownActionRequest getRequest() {
        return request;
    }
}
