package dev.melrito.openpac.client

import dev.melrito.client.GameConfirmScreen
import dev.melrito.openpac.PartyActionPayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_310
import net.minecraft.class_437

/** Confirm-destroy modal built on the shared [GameConfirmScreen] shell. */
@Environment(EnvType.CLIENT)
class PartyDestroyScreen(parent: class_437) :
    GameConfirmScreen(
        parent = parent, heading = "Destroy Party",
        lines = listOf(
            "ปาร์ตี้จะถูกลบถาวร",
            "สมาชิกทุกคนจะออกจากปาร์ตี้",
        ),
        confirmLabel = "Destroy",
        onConfirm = {
            ClientPlayNetworking.send(PartyActionPayload("destroy"))
            class_310.method_1551().method_1507(null)
        },
    )
