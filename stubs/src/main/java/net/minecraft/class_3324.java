// Stand-in for Minecraft's PlayerManager: the online players.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_3324 {
    private final Map<UUID, class_3222> players = new LinkedHashMap<>();

    public class_3222 method_14602(UUID uuid) {
        return players.get(uuid);
    }

    public List<class_3222> method_14571() {
        // Returns a copy, unlike Minecraft, which hands back its live list.
        return new ArrayList<>(players.values());
    }

    public void add(class_3222 player) {
        players.put(player.method_5667(), player);
    }

    public void remove(class_3222 player) {
        players.remove(player.method_5667());
    }

    public class_3222 byName(String name) {
        for (class_3222 p : players.values()) if (p.method_7334().getName().equals(name)) return p;
        return null;
    }
}
