// Stand-in for Cobblemon's battle request from the server.
package com.cobblemon.mod.common.battles;

import java.util.List;

public class ShowdownActionRequest {
    private final boolean wait;
    private final List<Boolean> forceSwitch;
    /**
     * Typed as plain objects here, whereas Cobblemon's active list holds typed move sets.
     */
    private final List<Object> active;
    private final ShowdownSide side;

    public ShowdownActionRequest(boolean wait, List<Boolean> forceSwitch, List<Object> active, ShowdownSide side) {
        this.wait = wait;
        this.forceSwitch = forceSwitch;
        this.active = active;
        this.side = side;
    }

    public boolean getWait() {
        return wait;
    }

    public List<Boolean> getForceSwitch() {
        return forceSwitch;
    }

    public List<Object> getActive() {
        return active;
    }

    public ShowdownSide getSide() {
        return side;
    }
}
