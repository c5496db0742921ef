/*
 * Wraps the client handler for battle queue request packets with diagnostics: the pending identity
 * is read first, the packet is reported, the original handler runs, and the earlier identity is
 * then handed to the post-handle hook.
 */
package com.valnorix.battleheal.mixin;

import com.cobblemon.mod.common.net.messages.client.battle.BattleQueueRequestPacket;
import com.valnorix.battleheal.BattleDiag;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;

/**
 * With remapping off, the target class and the method descriptor below must match the runtime
 * names exactly.
 */
@Mixin(targets = "com.cobblemon.mod.common.client.net.battle.BattleQueueRequestHandler", remap = false)
public abstract class QueueRequestHandlerMixin {

    @WrapMethod(
            method = "handle(Lcom/cobblemon/mod/common/net/messages/client/battle/BattleQueueRequestPacket;Lnet/minecraft/class_310;)V"
    )
    private void huataewbattleheal$wrapHandle(
            BattleQueueRequestPacket packet,
            class_310 client,
            Operation<Void> original) {
        // Read before onRequestReceived runs, so afterHandle gets the value from before this
        // packet was processed.
        Object before = BattleDiag.pendingIdentity();
        BattleDiag.onRequestReceived(packet);
        try {
            original.call(packet, client);
        } catch (Throwable t) {
            // A failure in the original handler is reported and swallowed, not
            // rethrown; afterHandle is skipped in that case.
            BattleDiag.onHandlerFailure(t);
            return;
        }
        BattleDiag.afterHandle(before);
    }
}
