/*
 * Confirmation dialog for kicking one party member; confirming sends a kick action naming
 * targetName and returns to the parent screen.
 */
package dev.melrito.openpac.client

import dev.melrito.client.GameConfirmScreen
import dev.melrito.openpac.PartyActionPayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_437

/**
 * Only the heading, message lines, button label and confirm action are set here; the rest comes
 * from GameConfirmScreen.
 */
@Environment(EnvType.CLIENT)
class PartyKickConfirmScreen(parent: class_437, targetName: String) :
    GameConfirmScreen(
        parent = parent, heading = "Kick Member",
        lines = listOf("เตะ $targetName", "ออกจากปาร์ตี้?"),
        confirmLabel = "Kick",
        onConfirm = {
            ClientPlayNetworking.send(PartyActionPayload("kick", targetName))
            class_310.method_1551().method_1507(parent)
        },
    )
