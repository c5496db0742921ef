package dev.melrito.mail.client

import dev.melrito.client.GameConfirmScreen

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_124
import net.minecraft.class_310
import net.minecraft.class_437

/**
 * Confirm screen that runs the action and then returns to [parent].
 */
@Environment(EnvType.CLIENT)
class MailConfirmScreen(
    parent: class_437,
    titleText: String,
    lines: List<String>,
    confirmLabel: String,
    onConfirm: () -> Unit,
) : GameConfirmScreen(
    parent,
    (class_124.method_539(titleText) ?: titleText).trim(),
    lines,
    confirmLabel,
    onConfirm = {
        onConfirm()
        class_310.method_1551().method_1507(parent)
    },
)
