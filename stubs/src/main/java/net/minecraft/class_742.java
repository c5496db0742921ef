// Stand-in for Minecraft's AbstractClientPlayerEntity: a player the client shows, with the skin of
// its tab-list entry.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public class_742(GameProfile profile) {
        super(profile);
    }

    public class_8685 method_52814() {
        class_634 connection = class_310.method_1551().method_1562();
        class_640 entry = connection == null ? null : connection.method_2871(method_5667());
        // Steve when there is no entry, not a skin chosen by UUID.
        return entry == null ? class_8685.DEFAULT : entry.method_52810();
    }
}
