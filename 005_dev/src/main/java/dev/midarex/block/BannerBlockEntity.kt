package dev.midarex.block

import net.minecraft.class_2338
import net.minecraft.class_2586
import net.minecraft.class_2680

/** The banner block's entity; the client draws the featured roster on it. */
class BannerBlockEntity(pos: class_2338, state: class_2680) : class_2586(BannerBlocks.BLOCK_ENTITY, pos, state)
