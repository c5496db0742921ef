// Stand-in for Minecraft's AbstractClientPlayerEntity: a player the client shows, with its skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public class_742(GameProfile profile) {
        super(profile);
    }

    public class_8685 method_52814() {
        return class_8685.DEFAULT;
    }
}
