/*
 * Defines the plain-text diagnostic that the client sends to the server. BattleDiag.report sends
 * it only when this ID's channel can be sent on, with text capped at 1800 characters by snapshot.
 */
package com.valnorix.battleheal;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** C2S plain-text diagnostic. {@code text} is already truncated to MAX_LEN client-side. */
public record DiagPayload(String text) implements class_8710 {
    /**
     * Registered with CODEC for client-to-server play traffic in onInitializeClient.
     */
    public static final class_8710.class_9154<DiagPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("huataewmonbattleheal", "diag"));
    public static final class_9139<class_9129, DiagPayload> CODEC =
            class_9135.method_56364(4096).method_56430().method_56432(DiagPayload::new, DiagPayload::text);

    @Override
    public class_8710.class_9154<DiagPayload> method_56479() {
        return ID;
    }
}
