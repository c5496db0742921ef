/*
 * Tests the battle-heal client part. Most tests boot a fresh Host in a temporary game dir, drive a
 * Cobblemon client battle with "battle" and "tick" commands, and then check the client battle
 * state and the payloads captured in Wire.SENT_PAYLOADS. One test loads the client initializer
 * through a class loader that hides Cobblemon. The last drives BattleHealLogic directly to check
 * that it counts each anomaly by battle id and type. BattleDiag's report limits are static, so
 * they outlive any one host and are zeroed by reflection before every test.
 */
package com.valnorix.battleheal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.net.messages.client.battle.BattleQueueRequestPacket;

import host.Host;
import host.Wire;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BattleHealTest {
    @TempDir Path gameDir;
    Host host;

    @BeforeEach
    void start() throws Exception {
        // Host output goes into a buffer that is never read, which keeps the test log quiet.
        Host.out = new PrintStream(new ByteArrayOutputStream());
        host = Host.start(gameDir, false);
        // the report limits are wall-clock and static: start each test with a fresh allowance
        for (String f : new String[] {"lastSentMs", "sentThisBattle"}) {
            Field field = BattleDiag.class.getDeclaredField(f);
            field.setAccessible(true);
            // The boxed zero must match each field's primitive type, because reflection will not
            // narrow a Long into the int counter.
            field.set(null, field.getType() == long.class ? (Object) 0L : (Object) 0);
        }
    }

    private ClientBattle battle() {
        return CobblemonClient.INSTANCE.getBattle();
    }

    /**
     * Keeps only payloads of one type, in send order, and turns them into text with Wire.describe
     * so that report contents can be searched as strings.
     */
    private List<String> sent(Class<?> type) {
        return Wire.SENT_PAYLOADS.stream().filter(type::isInstance).map(Wire::describe).toList();
    }

    @Test
    void frozenMenuIsReopenedOnceAfter300Ticks() {
        // With these battle flags the anomaly is healed on the client alone, which is why no
        // ResyncPayload is expected below.
        host.command("battle b1 false true");
        // The threshold is exactly 300 ticks: after 299 the choice is still closed, and the single
        // next tick sets getMustChoose.
        host.command("tick 299");
        assertFalse(battle().getMustChoose());
        host.command("tick 1");
        assertTrue(battle().getMustChoose());
        // Reopening the menu also resets the overlay's passed-seconds timer to zero.
        assertEquals(0f, CobblemonClient.INSTANCE.getBattleOverlay().getPassedSeconds());
        assertTrue(sent(ResyncPayload.class).isEmpty());
    }

    @Test
    void stuckChoiceAsksTheServerTwiceThenGivesUp() {
        host.command("battle b1 true false");
        // Trace: the first resync goes out on tick 400 and the second 200 ticks later on tick 600,
        // so after 399 ticks the count is still zero.
        host.command("tick 399");
        assertEquals(0, sent(ResyncPayload.class).size());
        host.command("tick 1");
        assertEquals(1, sent(ResyncPayload.class).size());
        host.command("tick 199");
        assertEquals(1, sent(ResyncPayload.class).size());
        host.command("tick 1");
        assertEquals(2, sent(ResyncPayload.class).size());
        // Both attempts are used up, so 600 further ticks send nothing.
        host.command("tick 600");
        assertEquals(2, sent(ResyncPayload.class).size());

        // a new anomaly on a server that cannot receive the resync: nothing is sent
        PayloadTypeRegistry.clearAll();
        host.command("battle b2 true false");
        // This ticks to the same 400-tick mark that sent b1's first resync, so only the cleared
        // registry keeps the count at two.
        host.command("tick 400");
        assertEquals(2, sent(ResyncPayload.class).size());
    }

    @Test
    void longAnomaliesAndHandlerProblemsAreReported() throws Exception {
        host.command("battle b1 true false");
        // The report fires at 160 ticks; its tag carries the anomaly type with seconds
        // (STUCK_B_8s) and its anomaly field carries the tick count (B@160t).
        host.command("tick 160");
        List<String> diag = sent(DiagPayload.class);
        assertEquals(1, diag.size());
        assertTrue(diag.get(0).contains("v1.1 STUCK_B_8s | battle=") && diag.get(0).contains("anomaly=B@160t"), diag.get(0));

        // Cobblemon ignored a request (the pending list was not replaced): reported at once on the
        // next battle tick, but only after the 10 s gap since the last report
        Object before = BattleDiag.pendingIdentity();
        BattleDiag.onRequestReceived(new BattleQueueRequestPacket(null));
        BattleDiag.afterHandle(before);
        host.command("tick 1");
        // The report is held back because the one sent at tick 160 set lastSentMs and the
        // wall-clock gap has not yet passed.
        assertEquals(1, sent(DiagPayload.class).size());
        Field last = BattleDiag.class.getDeclaredField("lastSentMs");
        last.setAccessible(true);
        // Zeroing lastSentMs makes the last report look long ago, so the next one is let through.
        last.set(null, 0L);
        BattleDiag.onHandlerFailure(new IllegalStateException("boom"));
        host.command("tick 1");
        diag = sent(DiagPayload.class);
        assertEquals(2, diag.size());
        // The request was built with a null argument, so it prints as null, and both the request
        // and the failure were 0 s before the tick that flushed them.
        assertTrue(diag.get(1).contains("HANDLER_PROBLEM") && diag.get(1).contains("lastRequest(0s ago)=null")
                && diag.get(1).contains("lastHandle(0s ago)=EXCEPTION IllegalStateException: boom"), diag.get(1));
    }

    @Test
    void withoutCobblemonThePartSwitchesItselfOff() throws Exception {
        // This is where the compiled part's classes live, so a second loader can define them again
        // from there.
        URL classes = ValnorixBattleHealClient.class.getProtectionDomain().getCodeSource().getLocation();
        // The loader is child-first for com.valnorix: Cobblemon names fail outright, the part's
        // classes are defined afresh instead of taken from the parent, and every other name is
        // delegated as usual.
        ClassLoader noCobblemon = new URLClassLoader(new URL[] {classes}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("com.cobblemon.")) throw new ClassNotFoundException(name);
                if (name.startsWith("com.valnorix.")) {
                    // Locking on the name and checking findLoadedClass first stops a class being
                    // defined twice, which defineClass would reject with a LinkageError.
                    synchronized (getClassLoadingLock(name)) {
                        Class<?> c = findLoadedClass(name);
                        return c != null ? c : findClass(name);
                    }
                }
                return super.loadClass(name, resolve);
            }
        };
        // The host's own registrations are cleared so that only the isolated instance's payload
        // types and tick listeners remain.
        PayloadTypeRegistry.clearAll();
        Event.clearAll();
        Object client = noCobblemon.loadClass(ValnorixBattleHealClient.class.getName()).getDeclaredConstructor().newInstance();
        ((ClientModInitializer) client).onInitializeClient();
        host.command("battle b1 true false");
        // 500 end-of-tick callbacks go past both the 300- and 400-tick thresholds above, so any
        // handler still bound would have acted.
        for (int i = 0; i < 500; i++) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(class_310.method_1551());
        Field bind = client.getClass().getDeclaredField("bind");
        bind.setAccessible(true);
        // Without Cobblemon, the isolated instance's bind field reads FAILED.
        assertEquals("FAILED", bind.get(client).toString());
        // This matches by class name because the isolated loader's ResyncPayload is a different
        // class from the imported one, so isInstance would never match it.
        assertTrue(Wire.SENT_PAYLOADS.stream().noneMatch(p -> p.getClass().getName().endsWith("ResyncPayload")));
    }

    @Test
    void logicCountsEachAnomalyByBattleAndType() {
        // These small thresholds make a short trace: type A heals on its third consecutive tick
        // and, as the next assertion shows, not again on the fourth.
        BattleHealLogic logic = new BattleHealLogic(3, 4, 2, 2);
        for (int i = 0; i < 2; i++) assertEquals(BattleHealLogic.Action.NONE, logic.onTick(true, false, false, true, "x"));
        assertEquals(BattleHealLogic.Action.HEAL_FROZEN_A, logic.onTick(true, false, false, true, "x"));
        assertEquals(BattleHealLogic.Action.NONE, logic.onTick(true, false, false, true, "x"));
        // switching to B starts a new anomaly: 4 ticks, then every 2 ticks, 2 attempts
        BattleHealLogic.Action[] b = new BattleHealLogic.Action[8];
        // Ticks are counted from one, so index 3 is the 4th B tick (first resync) and index 5 is
        // the 6th (second); indexes 6 and 7 return nothing once both attempts are spent.
        for (int i = 0; i < 8; i++) b[i] = logic.onTick(true, false, true, false, "x");
        assertEquals(List.of(3, 5), indexesOf(b, BattleHealLogic.Action.RESYNC_FROZEN_B));
        assertEquals("B", logic.anomalyType());
        // another battle id is another anomaly; spectating resets
        logic.onTick(true, false, true, false, "y");
        // Changing the battle id from x to y restarts the count at 1 even though the flags are the
        // same.
        assertEquals(1, logic.anomalyTicks());
        // With the second flag true the result is NONE and the anomaly type is cleared to null.
        assertEquals(BattleHealLogic.Action.NONE, logic.onTick(true, true, true, false, "y"));
        assertEquals(null, logic.anomalyType());
    }

    private static List<Integer> indexesOf(BattleHealLogic.Action[] actions, BattleHealLogic.Action a) {
        List<Integer> out = new java.util.ArrayList<>();
        for (int i = 0; i < actions.length; i++) if (actions[i] == a) out.add(i);
        return out;
    }
}
