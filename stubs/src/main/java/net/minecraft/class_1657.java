// Stand-in for Minecraft's PlayerEntity: a living entity with a game profile, an inventory, its
// screen handlers, a permission level and spectator flag (set by the host) and chat/action-bar
// messages that are printed.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private int permissionLevel;
    private boolean spectator;
    public final class_1723 field_7498 = new class_1723(inventory, false, this);
    /** The open screen's handler; the player's own while none is open. */
    public class_1703 field_7512 = field_7498;

    public class_1657(GameProfile profile) {
        super(profile.getId());
        this.profile = profile;
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : inventory.offHand();
    }

    public class_1799 method_6047() {
        return inventory.method_5438(inventory.field_7545);
    }

    public class_1799 method_6079() {
        return inventory.offHand();
    }

    /** A chat line, or the action bar when {@code overlay}. */
    public void method_7353(class_2561 message, boolean overlay) {
        // Printed through the host, unlike Minecraft, which sends it to the player's client.
        host.Host.print((overlay ? "action bar: " : "chat: ") + message.getString());
    }

    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    public boolean method_7325() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }
}
