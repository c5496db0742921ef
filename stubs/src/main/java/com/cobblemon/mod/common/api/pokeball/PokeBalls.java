// Stand-in for Cobblemon's PokeBalls: the known balls by id (the Poké Ball is known from the start).
package com.cobblemon.mod.common.api.pokeball;

import com.cobblemon.mod.common.pokeball.PokeBall;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;

public final class PokeBalls {
    private static final Map<class_2960, PokeBall> BALLS = new LinkedHashMap<>();

    static {
        register(new PokeBall(class_2960.method_60655("cobblemon", "poke_ball")));
    }

    private PokeBalls() {}

    public static PokeBall getPokeBall(class_2960 name) {
        return BALLS.get(name);
    }

    public static PokeBall register(PokeBall ball) {
        BALLS.put(ball.getName(), ball);
        return ball;
    }
}
