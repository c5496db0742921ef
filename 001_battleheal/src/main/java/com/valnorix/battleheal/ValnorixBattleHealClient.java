package com.valnorix.battleheal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client battle-desync self-heal + diagnostics.
 *
 *  - A) FROZEN MENU: an unanswered request is pending but mustChoose is false (move menu
 *    never opened). [Client-local] Re-open the action menu.
 *  - B) DESYNC: mustChoose is true but there's no unanswered request.
 *    [No local fix] Ask the server to re-send the request packet.
 *    Bounded: max 2 attempts per anomaly, then give up.
 *  - DIAG: when an anomaly persists suspiciously long, or on a handler failure, report to the
 *    server (rate-limited) — see {@link BattleDiag}.
 *
 * Non-spectated battles only. Binds to Cobblemon's client getters/setters by reflection.
 */
public class ValnorixBattleHealClient implements ClientModInitializer {

    private static final Logger LOG = LoggerFactory.getLogger("ValnorixBattleHeal");

    // --- timing ---
    private static final int STALL_TICKS_A = 300;    // ~15s : unanswered request pending & mustChoose==false -> repaint
    private static final int STALL_TICKS_B = 400;    // ~20s : mustChoose==true but no unanswered request -> server resync
    private static final int RESYNC_COOLDOWN_TICKS = 200; // ~10 s between resync attempts
    private static final int MAX_RESYNC_ATTEMPTS = 2;

    // --- diagnostics: report to the server when an anomaly persists suspiciously long ---
    private static final int DIAG_TICKS_B = 160;     // ~8s
    private static final int DIAG_TICKS_A = 240;     // ~12s

    private enum Bind { PENDING, OK, FAILED }
    private Bind bind = Bind.PENDING;

    // reflective handles into Cobblemon's client battle API
    private Object cobblemonClient;
    private Method mGetBattle;
    private Method mGetBattleOverlay;
    private Method mGetMustChoose;
    private Method mSetMustChoose;
    private Method mGetFirstUnanswered;
    private Method mGetSpectating;
    private Method mGetBattleId;
    private Method mOverlaySetPassedSeconds;

    private final BattleHealLogic logic =
            new BattleHealLogic(STALL_TICKS_A, STALL_TICKS_B, RESYNC_COOLDOWN_TICKS, MAX_RESYNC_ATTEMPTS);

    @Override
    public void onInitializeClient() {
        PayloadTypeRegistry.playC2S().register(ResyncPayload.ID, ResyncPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DiagPayload.ID, DiagPayload.CODEC);
        ClientTickEvents.END_CLIENT_TICK.register(client -> tick());
        LOG.info("ValnorixBattleHeal 1.1 loaded (client battle-desync self-heal + diagnostics).");
    }

    private void tick() {
        if (bind == Bind.FAILED) return;
        // Binding is tried once, on the first tick; a failure disables the whole mod for the
        // session.
        if (bind == Bind.PENDING && !bindReflection()) return;

        final Object battle;
        try {
            battle = mGetBattle.invoke(cobblemonClient);
        } catch (Throwable t) {
            return;
        }
        if (battle == null) {
            logic.reset(); // not in a battle
            return;
        }

        final boolean spectating, mustChoose, hasUnanswered;
        final String battleId;
        try {
            spectating = asBool(mGetSpectating.invoke(battle));
            mustChoose = asBool(mGetMustChoose.invoke(battle));
            hasUnanswered = mGetFirstUnanswered.invoke(battle) != null;
            battleId = String.valueOf(mGetBattleId.invoke(battle));
        } catch (Throwable t) {
            // A failed state read skips this tick without resetting the logic, so anomaly counters
            // keep their values.
            return;
        }

        // Runs before diagnose, so anomalyTicks already includes this tick when the DIAG
        // thresholds are compared.
        BattleHealLogic.Action action = logic.onTick(true, spectating, mustChoose, hasUnanswered, battleId);

        // diagnostics: report a handler failure right away, or a long-persisting anomaly
        diagnose(spectating, mustChoose, hasUnanswered, battleId);

        switch (action) {
            case HEAL_FROZEN_A -> healFrozenA(battle);
            case RESYNC_FROZEN_B -> requestServerResync();
            default -> {}
        }
    }

    private void diagnose(boolean spectating, boolean mustChoose, boolean hasUnanswered, String battleId) {
        if (spectating) return;
        try {
            String state = "battle=" + battleId + " mustChoose=" + mustChoose
                    + " unanswered=" + hasUnanswered
                    + " anomaly=" + logic.anomalyType() + "@" + logic.anomalyTicks() + "t";
            // priority 1: Cobblemon failed to apply a request -> report right away
            if (BattleDiag.consumeHandlerProblem()) {
                BattleDiag.report("HANDLER_PROBLEM", state);
                return;
            }
            // priority 2: anomaly has persisted suspiciously long
            String type = logic.anomalyType();
            int t = logic.anomalyTicks();
            // Exact equality means each persisting anomaly reports once, at exactly that tick; a
            // reset restarts it.
            if ("B".equals(type) && t == DIAG_TICKS_B) BattleDiag.report("STUCK_B_8s", state);
            else if ("A".equals(type) && t == DIAG_TICKS_A) BattleDiag.report("STUCK_A_12s", state);
        } catch (Throwable ignored) {}
    }

    /** Repaint the move menu: re-open the action menu without touching the server. */
    private void healFrozenA(Object battle) {
        try {
            // Setting mustChoose makes the state consistent, so the logic resets on the next tick.
            mSetMustChoose.invoke(battle, true);
            try {
                if (mGetBattleOverlay != null && mOverlaySetPassedSeconds != null) {
                    Object overlay = mGetBattleOverlay.invoke(cobblemonClient);
                    // Zeroing the overlay timer restarts its animation so the menu is redrawn;
                    // skipped if the method was not found.
                    if (overlay != null) mOverlaySetPassedSeconds.invoke(overlay, 0.0f);
                }
            } catch (Throwable ignored) { /* overlay reset is best-effort */ }
            LOG.info("Battle-heal: re-opened a stuck move menu locally (lost 'make choice' signal).");
        } catch (Throwable t) {
            LOG.warn("Battle-heal: failed to re-open move menu: {}", t.toString());
        }
    }

    /** Ask the server to re-send the lost request packet(s). */
    private void requestServerResync() {
        try {
            // Silently does nothing when the server has no matching channel, yet the attempt still
            // counts against the limit.
            if (ClientPlayNetworking.canSend(ResyncPayload.ID)) {
                ClientPlayNetworking.send(new ResyncPayload());
                LOG.info("Battle-heal: asked server to re-send a lost battle request.");
            }
        } catch (Throwable t) {
            LOG.warn("Battle-heal: failed to send resync request: {}", t.toString());
        }
    }

    private static boolean asBool(Object o) {
        // Any non-Boolean, including null, reads as false.
        return o instanceof Boolean b && b;
    }

    private boolean bindReflection() {
        try {
            Class<?> cc = Class.forName("com.cobblemon.mod.common.client.CobblemonClient");
            Field instance = cc.getField("INSTANCE");
            this.cobblemonClient = instance.get(null);
            this.mGetBattle = cc.getMethod("getBattle");
            // A missing required getter here fails the whole bind; only setPassedSeconds is
            // optional.
            this.mGetBattleOverlay = cc.getMethod("getBattleOverlay");

            Class<?> cb = Class.forName("com.cobblemon.mod.common.client.battle.ClientBattle");
            this.mGetMustChoose = cb.getMethod("getMustChoose");
            this.mSetMustChoose = cb.getMethod("setMustChoose", boolean.class);
            this.mGetFirstUnanswered = cb.getMethod("getFirstUnansweredRequest");
            this.mGetSpectating = cb.getMethod("getSpectating");
            this.mGetBattleId = cb.getMethod("getBattleId");

            // optional: reset the animation timer to repaint the overlay. Best-effort.
            try {
                Class<?> bo = Class.forName("com.cobblemon.mod.common.client.gui.battle.BattleOverlay");
                this.mOverlaySetPassedSeconds = bo.getMethod("setPassedSeconds", float.class);
            } catch (Throwable ignored) {
                this.mOverlaySetPassedSeconds = null;
            }

            this.bind = Bind.OK;
            LOG.info("ValnorixBattleHeal bound to Cobblemon client battle API.");
            return true;
        } catch (Throwable t) {
            this.bind = Bind.FAILED;
            LOG.warn("ValnorixBattleHeal disabled — could not bind Cobblemon client API: {}", t.toString());
            return false;
        }
    }
}
