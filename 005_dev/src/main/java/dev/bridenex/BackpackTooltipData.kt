package dev.bridenex

import net.minecraft.class_5632

/** Tooltip marker of a backpack stack; the client draws it from the synced bag state. */
class BackpackTooltipData : class_5632
