// Stand-in for Minecraft's PlayerListEntry: a player on the tab list.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private class_2561 displayName;
    private class_8685 skin = class_8685.DEFAULT;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile method_2966() {
        return profile;
    }

    public class_8685 method_52810() {
        return skin;
    }

    public void setSkin(class_8685 skin) {
        this.skin = skin;
    }

    /** The tab-list name when the server set one, else null. */
    public class_2561 method_2971() {
        return displayName;
    }

    public void setDisplayName(class_2561 displayName) {
        this.displayName = displayName;
    }
}
