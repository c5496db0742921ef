// Stand-in for Cobblemon's battle overlay: only its animation timer.
package com.cobblemon.mod.common.client.gui.battle;

public class BattleOverlay {
    private float passedSeconds;

    public float getPassedSeconds() {
        return passedSeconds;
    }

    public void setPassedSeconds(float passedSeconds) {
        this.passedSeconds = passedSeconds;
    }
}
