// Stand-in for Cobblemon's Moves registry: the known moves by lower-case name (the host or a test
// registers them).
package com.cobblemon.mod.common.api.moves;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Moves {
    private static final Map<String, MoveTemplate> byName = new LinkedHashMap<>();

    private Moves() {}

    /** The move of that name, or null. */
    public static MoveTemplate getByName(String name) {
        return byName.get(name.toLowerCase(Locale.ROOT));
    }

    public static MoveTemplate register(MoveTemplate move) {
        byName.put(move.getName().toLowerCase(Locale.ROOT), move);
        return move;
    }
}
