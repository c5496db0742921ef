// Stand-in for Cobblemon's PokeBallItem: the item of a Poké Ball.
package com.cobblemon.mod.common.item;

import net.minecraft.class_1792;

public class PokeBallItem extends class_1792 {
}
