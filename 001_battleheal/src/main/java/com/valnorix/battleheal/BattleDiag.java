package com.valnorix.battleheal;

import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownPokemon;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.net.messages.client.battle.BattleQueueRequestPacket;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diagnostics and rate-limited auto-reporting for the battle-desync self-heal.
 *
 * It records:
 *  - the last battle request received from the server,
 *  - the outcome of handing it to Cobblemon, judged by whether the pending-request list
 *    OBJECT changed:
 *   OK        = the list was replaced with the server payload
 *   NO_UPDATE = Cobblemon ignored it (no matching local actor on side1)
 *   EXCEPTION = Cobblemon threw
 *  - the live battle state at the moment a report is made.
 *
 * Reports are logged and sent to the server as plain-text C2S packets, at most one per
 * MIN_GAP_MS and at most MAX_PER_BATTLE per battle.
 */
public final class BattleDiag {

    private static final Logger LOG = LoggerFactory.getLogger("ValnorixBattleHeal");
    private static final int MAX_LEN = 1800;
    private static final long MIN_GAP_MS = 10_000;
    private static final int MAX_PER_BATTLE = 6;

    private BattleDiag() {}

    // ---- last reported events ----
    private static volatile String lastRequest = "none";   // summary of the last server request
    private static volatile long lastRequestMs = 0;
    private static volatile String lastHandle = "none";    // result of the last Cobblemon call
    private static volatile long lastHandleMs = 0;
    // the client tick consumes this flag and sends the unified HANDLER_PROBLEM report
    private static volatile boolean handlerProblemPending = false;

    // ---- rate limiting (client tick) ----
    private static long lastSentMs = 0;
    private static String sentBattle = null;
    private static int sentThisBattle = 0;

    /** Identity token for the pending-request list (changes iff Cobblemon applied the request). */
    public static Object pendingIdentity() {
        // Any failure reading Cobblemon state yields null, which afterHandle treats as OK rather
        // than NO_UPDATE.
        try {
            ClientBattle b = CobblemonClient.INSTANCE.getBattle();
            return b == null ? null : b.getPendingActionRequests();
        } catch (Throwable t) { return null; }
    }

    /** Called when a server request packet is received (client). */
    public static void onRequestReceived(BattleQueueRequestPacket packet) {
        try {
            ShowdownActionRequest r = packet.getRequest();
            lastRequest = describeRequest(r);
        } catch (Throwable t) {
            lastRequest = "unreadable(" + t.getClass().getSimpleName() + ")";
        }
        lastRequestMs = System.currentTimeMillis();
    }

    /** Reports that the Cobblemon call threw (instead of being silently swallowed). */
    public static void onHandlerFailure(Throwable t) {
        lastHandle = "EXCEPTION " + t.getClass().getSimpleName() + ": " + t.getMessage();
        lastHandleMs = System.currentTimeMillis();
        handlerProblemPending = true;
        LOG.warn("Battle-heal diag: Cobblemon could not apply a battle request -> {}", lastHandle, t);
    }

    /** Reports the outcome of the Cobblemon call by identity change + flags a NO_UPDATE. */
    public static void afterHandle(Object before) {
        Object after = pendingIdentity();
        lastHandleMs = System.currentTimeMillis();
        // Identity, not equality: Cobblemon replacing the list object is the signal that it
        // applied the request. A null after (no battle) counts as OK.
        if (after != null && after == before) {
            lastHandle = "NO_UPDATE (local actor not found on side1)";
            handlerProblemPending = true;
            LOG.warn("Battle-heal diag: a battle request was ignored by Cobblemon (no matching local actor).");
        } else {
            lastHandle = "OK";
        }
    }

    /**
     * Read-and-clear, so each flagged problem produces at most one HANDLER_PROBLEM report; not
     * atomic, so a flag set between the read and the clear is lost.
     */
    public static boolean consumeHandlerProblem() {
        boolean v = handlerProblemPending;
        handlerProblemPending = false;
        return v;
    }

    /** Builds and sends a report for {@code reason} + the live battle-state summary. */
    public static void report(String reason, String stateLine) {
        String bid = currentBattleId();
        // A new battle id restarts the per-battle count; a null id (no battle or lookup failed)
        // keeps the previous battle's count.
        if (bid != null && !bid.equals(sentBattle)) { sentBattle = bid; sentThisBattle = 0; }
        long now = System.currentTimeMillis();
        // Both limits are checked before anything is logged, so a suppressed report leaves no
        // trace in the log either.
        if (now - lastSentMs < MIN_GAP_MS || sentThisBattle >= MAX_PER_BATTLE) return;
        // The slot is used up once the limits pass, even if the send below is skipped or fails.
        lastSentMs = now;
        sentThisBattle++;

        String msg = snapshot(reason, stateLine);
        LOG.warn("Battle-heal diag: {}", msg);
        try {
            if (ClientPlayNetworking.canSend(DiagPayload.ID)) {
                ClientPlayNetworking.send(new DiagPayload(msg));
            }
        } catch (Throwable t) {
            LOG.warn("Battle-heal diag: could not send report: {}", t.toString());
        }
    }

    /** Full split diagnostic: pending-request summary + per-actor active HP. */
    static String snapshot(String reason, String stateLine) {
        StringBuilder sb = new StringBuilder(512);
        long now = System.currentTimeMillis();
        sb.append("v1.1 ").append(reason).append(" | ").append(stateLine);
        // Ages are whole seconds, rounded down; a zero timestamp means the event never happened
        // and prints "-".
        sb.append(" | lastRequest(").append(lastRequestMs == 0 ? "-" : ((now - lastRequestMs) / 1000) + "s ago")
                .append(")=").append(lastRequest);
        sb.append(" | lastHandle(").append(lastHandleMs == 0 ? "-" : ((now - lastHandleMs) / 1000) + "s ago")
                .append(")=").append(lastHandle);
        try {
            ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
            if (battle == null) {
                sb.append(" | no client battle");
            } else {
                // Local player's UUID, used only to tag the matching actor with (ME); null when no
                // player exists yet.
                UUID self = class_310.method_1551().field_1724 == null ? null
                        : class_310.method_1551().field_1724.method_5667();
                sb.append(" | side1:");
                for (ClientBattleActor a : battle.getSide1().getActors()) {
                    appendActor(sb, a, self);
                }
                sb.append(" side2:");
                for (ClientBattleActor a : battle.getSide2().getActors()) {
                    appendActor(sb, a, self);
                }
                List<SingleActionRequest> pend = battle.getPendingActionRequests();
                sb.append(" | pending=").append(pend == null ? "null" : pend.size()).append("[");
                if (pend != null) {
                    for (SingleActionRequest r : pend) {
                        // Answered requests print the response's class name; unanswered ones print
                        // UNANSWERED.
                        sb.append(r.getResponse() == null ? "UNANSWERED" : r.getResponse().getClass().getSimpleName()).append(",");
                    }
                }
                sb.append("]");
            }
        } catch (Throwable t) {
            // A failure partway keeps whatever was appended so far, followed by the error type.
            sb.append(" | snapshot error ").append(t.getClass().getSimpleName());
        }
        String out = sb.toString();
        // Hard cut to MAX_LEN characters so the text always fits the 4096 limit in DiagPayload's
        // codec.
        return out.length() > MAX_LEN ? out.substring(0, MAX_LEN) : out;
    }

    private static void appendActor(StringBuilder sb, ClientBattleActor a, UUID self) {
        sb.append(" [").append(a.getShowdownId());
        if (self != null && self.equals(a.getUuid())) sb.append("(ME)");
        List<ActiveClientBattlePokemon> act = a.getActivePokemon();
        sb.append(" activeSlots=").append(act == null ? "null" : act.size());
        if (act != null) {
            for (ActiveClientBattlePokemon s : act) {
                ClientBattlePokemon bp = s.getBattlePokemon();
                if (bp == null) { sb.append(" <empty>"); continue; }
                sb.append(" ").append(bp.getSpecies() == null ? "?" : bp.getSpecies().getName())
                        .append(" ").append(Math.round(bp.getHpValue()))
                        .append("/").append(Math.round(bp.getMaxHp()));
            }
        }
        sb.append("]");
    }

    private static String describeRequest(ShowdownActionRequest r) {
        if (r == null) return "null";
        StringBuilder sb = new StringBuilder();
        sb.append("{wait=").append(r.getWait())
          .append(" forceSwitch=").append(r.getForceSwitch())
          .append(" active=").append(r.getActive() == null ? "null" : r.getActive().size())
          .append(" side=");
        try {
            for (ShowdownPokemon p : r.getSide().getPokemon()) {
                String id = p.getIdent();
                // Idents are cut to at most 12 characters to keep the summary short.
                sb.append(id == null ? "?" : id.substring(0, Math.min(id.length(), 12)))
                  .append(":").append(p.getCondition()).append(p.getActive() ? "*" : "").append(" ");
            }
        } catch (Throwable ignored) {}
        sb.append("}");
        return sb.toString();
    }

    private static String currentBattleId() {
        try {
            ClientBattle b = CobblemonClient.INSTANCE.getBattle();
            return b == null ? null : String.valueOf(b.getBattleId());
        } catch (Throwable t) { return null; }
    }
}
