// Stand-in for Fabric API's KeyBindingHelper: adds a mod's key binding to the game's.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    /** Every binding is known to the host once made, so this hands it back. */
    public static class_304 registerKeyBinding(class_304 binding) {
        // Unlike Fabric API, this stub adds nothing to the game's key list.
        return binding;
    }
}
