// Stand-in for Minecraft's ClientPlayNetworkHandler: the client's connection to the server and the
// players on its tab list (the host adds them).
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private final Map<UUID, class_640> players = new LinkedHashMap<>();

    public Collection<class_640> method_2880() {
        // A copy here; Minecraft returns a live view.
        return new ArrayList<>(players.values());
    }

    public class_640 method_2871(UUID id) {
        return players.get(id);
    }

    public class_640 addPlayer(GameProfile profile) {
        return players.computeIfAbsent(profile.getId(), id -> new class_640(profile));
    }

    /** Sends a vanilla packet to the server (printed). */
    public void method_52787(class_2596<?> packet) {
        host.Host.print("packet " + packet);
    }

    public void removePlayer(UUID id) {
        players.remove(id);
    }
}
