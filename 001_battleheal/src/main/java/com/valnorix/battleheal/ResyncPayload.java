/*
 * Defines an empty client-to-server request asking the server to re-send the pending battle
 * request. requestServerResync sends it when BattleHealLogic returns RESYNC_FROZEN_B; the codec
 * wraps one fixed instance, as the record has no fields.
 */
package com.valnorix.battleheal;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** C2S "please re-send my pending battle request". No data — intent-only. */
public record ResyncPayload() implements class_8710 {
    public static final class_8710.class_9154<ResyncPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("huataewmonbattleheal", "resync"));
    public static final class_9139<class_2540, ResyncPayload> CODEC =
            class_9139.method_56431(new ResyncPayload());

    @Override
    public class_8710.class_9154<ResyncPayload> method_56479() {
        return ID;
    }
}
