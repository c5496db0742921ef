// Stand-in for Cobblemon's FloatingState: a pose state not tied to an entity.
package com.cobblemon.mod.common.client.render.models.blockbench;

public class FloatingState extends PosableState {
}
