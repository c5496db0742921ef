// Stand-in for Cobblemon's client battle: plain state (id, sides, pending requests, flags).
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClientBattle {
    private final UUID battleId;
    private final ClientBattleSide side1 = new ClientBattleSide();
    private final ClientBattleSide side2 = new ClientBattleSide();
    private List<SingleActionRequest> pendingActionRequests = new ArrayList<>();
    private boolean mustChoose;
    private boolean spectating;

    public ClientBattle(UUID battleId) {
        this.battleId = battleId;
    }

    public UUID getBattleId() {
        return battleId;
    }

    public ClientBattleSide getSide1() {
        return side1;
    }

    public ClientBattleSide getSide2() {
        return side2;
    }

    public List<SingleActionRequest> getPendingActionRequests() {
        return pendingActionRequests;
    }

    public void setPendingActionRequests(List<SingleActionRequest> pendingActionRequests) {
        this.pendingActionRequests = pendingActionRequests;
    }

    public SingleActionRequest getFirstUnansweredRequest() {
        for (SingleActionRequest r : pendingActionRequests) if (r.getResponse() == null) return r;
        return null;
    }

    public boolean getMustChoose() {
        return mustChoose;
    }

    public void setMustChoose(boolean mustChoose) {
        this.mustChoose = mustChoose;
    }

    public boolean getSpectating() {
        return spectating;
    }

    public void setSpectating(boolean spectating) {
        this.spectating = spectating;
    }
}
