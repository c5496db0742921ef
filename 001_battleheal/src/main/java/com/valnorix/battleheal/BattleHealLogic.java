package com.valnorix.battleheal;

/**
 * Pure, Minecraft-free state machine for the battle-desync self-heal.
 * Two independent anomalies:
 *
 * A) FROZEN MENU: an unanswered request is pending but the gating flag mustChoose is false ->
 *    the move menu never opened.  [Client-local] Heal: re-open it.
 *
 * B) DESYNCED STATE: mustChoose is true but there is no unanswered request.
 *    [No local fix] -> ask the server to re-send the request packet.
 */
public final class BattleHealLogic {

    /**
     * HEAL_FROZEN_A fires at most once per anomaly; RESYNC_FROZEN_B fires up to maxResyncAttempts
     * times, spaced by the cooldown.
     */
    public enum Action { NONE, HEAL_FROZEN_A, RESYNC_FROZEN_B }

    private final int stallTicksA;
    private final int stallTicksB;
    private final int resyncCooldownTicks;
    private final int maxResyncAttempts;

    private String lastKey = null;
    private int anomalyTicks = 0;
    private boolean healedThisAnomaly = false;
    private int resyncAttempts = 0;
    private int resyncCooldown = 0;

    public BattleHealLogic(int stallTicksA, int stallTicksB, int resyncCooldownTicks, int maxResyncAttempts) {
        this.stallTicksA = stallTicksA;
        this.stallTicksB = stallTicksB;
        this.resyncCooldownTicks = resyncCooldownTicks;
        this.maxResyncAttempts = maxResyncAttempts;
    }

    public Action onTick(boolean inBattle, boolean spectating, boolean mustChoose,
                         boolean hasUnanswered, String battleId) {
        if (!inBattle || spectating) {
            reset();
            return Action.NONE;
        }

        final String type;
        if (hasUnanswered && !mustChoose) {
            type = "A";
        } else if (mustChoose && !hasUnanswered) {
            type = "B";
        } else {
            // consistent state -> reset
            reset();
            return Action.NONE;
        }

        // The key joins battle id and type, so switching between A and B, or moving to a new
        // battle, counts as a new anomaly and clears every counter.
        String key = battleId + "#" + type;
        if (!key.equals(lastKey)) {
            lastKey = key;
            anomalyTicks = 0;
            healedThisAnomaly = false;
            resyncAttempts = 0;
            resyncCooldown = 0;
        }

        anomalyTicks++;
        // The cooldown counts down only while anomaly B persists. With cooldown 200 and stall 400,
        // the resyncs fire at ticks 400 and 600.
        if (resyncCooldown > 0) resyncCooldown--;

        if (type.equals("A")) {
            if (anomalyTicks >= stallTicksA && !healedThisAnomaly) {
                healedThisAnomaly = true;
                return Action.HEAL_FROZEN_A;
            }
            return Action.NONE;
        }

        if (anomalyTicks >= stallTicksB && resyncCooldown == 0 && resyncAttempts < maxResyncAttempts) {
            resyncAttempts++;
            resyncCooldown = resyncCooldownTicks;
            return Action.RESYNC_FROZEN_B;
        }
        return Action.NONE;
    }

    /** Current anomaly: "A" (frozen menu), "B" (stuck in state), or null (consistent). */
    public String anomalyType() {
        // The last character of the key is the type letter, "A" or "B".
        return lastKey == null ? null : lastKey.substring(lastKey.length() - 1);
    }

    public int anomalyTicks() {
        return lastKey == null ? 0 : anomalyTicks;
    }

    public void reset() {
        lastKey = null;
        anomalyTicks = 0;
        healedThisAnomaly = false;
        resyncAttempts = 0;
        resyncCooldown = 0;
    }
}
