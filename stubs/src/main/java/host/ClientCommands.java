// Part of the stand-in host: the client's screen, HUD and input commands. Positions are in the
// window's scaled (GUI) units; the mouse stays where the last click or scroll put it.
package host;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.api.types.ElementalType;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.UUID;


import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2350;
import net.minecraft.class_2522;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_239;
import net.minecraft.class_2522;
import net.minecraft.class_268;
import net.minecraft.class_2960;
import net.minecraft.class_761;
import net.minecraft.class_7923;
import net.minecraft.class_811;
import net.minecraft.class_304;
import net.minecraft.class_309;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_8685;
import net.minecraft.class_437;
import net.minecraft.class_9779;

final class ClientCommands {
    private ClientCommands() {}

    /** Runs a client command; false when {@code name} is not one. */
    static boolean run(String name, String rest) {
        String[] w = rest.isBlank() ? new String[0] : rest.trim().split("\\s+");
        switch (name) {
            case "screen" -> screen();
            case "hud" -> hud(rest.trim().equals("fills"));
            case "click" -> click(Integer.parseInt(w[0]), Integer.parseInt(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 0,
                    w.length > 3 ? Long.parseLong(w[3]) : 0);
            case "scroll" -> scroll(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Double.parseDouble(w[2]));
            case "key" -> key(Integer.parseInt(w[0]), modifiers(w));
            case "bind" -> Host.print("bind " + w[0] + " " + w[1] + (class_304.bind(w[0], Integer.parseInt(w[1])) ? "" : ": no such key binding"));
            case "type" -> type(rest);
            case "close" -> key(256, 0);
            case "use" -> use(new class_2338(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2])));
            case "attack" -> attack(new class_2338(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2])));
            case "place" -> place(new class_2338(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2])), w[3],
                    w.length > 4 ? class_2350.byName(w[4]) : class_2350.field_11043);
            case "break" -> breakBlock(new class_2338(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2])));
            case "aim" -> aim(new class_2338(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2])),
                    w.length > 5 ? new class_243(Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5])) : null);
            case "species" -> species(w);
            case "move" -> move(w);
            case "give" -> give(w, rest);
            case "op" -> op(Integer.parseInt(w[0]));
            case "tab" -> tab(w[0], w.length > 1 ? w[1] : null);
            case "player" -> player(w);
            case "pokemon" -> pokemon(w);
            case "look" -> look(Float.parseFloat(w[0]), Float.parseFloat(w[1]));
            case "world" -> world();
            case "jei" -> Jei.INSTANCE.print();
            case "pos" -> pos(Double.parseDouble(w[0]), Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                    w.length > 3 ? Float.parseFloat(w[3]) : 0f, w.length > 4 ? Float.parseFloat(w[4]) : 0f);
            case "setblock" -> setblock(new class_2338(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2])), w[3]);
            default -> {
                return false;
            }
        }
        return true;
    }

    private static class_310 client() {
        return class_310.method_1551();
    }

    private static class_437 open() {
        return client().field_1755;
    }

    private static int mouseX() {
        return (int) (client().field_1729.method_1603() / client().method_22683().method_4495());
    }

    private static int mouseY() {
        return (int) (client().field_1729.method_1604() / client().method_22683().method_4495());
    }

    private static void moveMouse(int x, int y) {
        double scale = client().method_22683().method_4495();
        client().field_1729.moveTo(x * scale, y * scale);
    }

    /** One frame of the open screen, as the game draws it before each input. */
    private static class_332 renderScreen(class_437 screen) {
        class_332 context = new class_332(client());
        client().frame(() -> {
            screen.method_25394(context, mouseX(), mouseY(), 0f);
            context.method_51452();
        });
        return context;
    }

    private static void printDrawn(List<String> drawn) {
        for (String line : drawn) if (!line.startsWith("fill ")) Host.print("  " + line);
    }

    /** screen: the open screen's class and title, then what one frame draws (fills left out). */
    private static void screen() {
        class_437 screen = open();
        if (screen == null) {
            Host.print("screen: none");
            return;
        }
        Host.print("screen " + screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString() + "\"");
        printDrawn(renderScreen(screen).drawn());
    }

    /** hud [fills]: what the HUD callbacks draw in one frame (fills left out unless asked for). */
    private static void hud(boolean fills) {
        class_332 context = new class_332(client());
        client().frame(() -> {
            HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779());
            context.method_51452();
        });
        Host.print("hud");
        if (fills) context.drawn().forEach(line -> Host.print("  " + line));
        else printDrawn(context.drawn());
    }

    /** look yaw pitch: where the player looks (yaw 0 faces +z, pitch 90 straight down). */
    private static void look(float yaw, float pitch) {
        client().field_1724.setRotation(yaw, pitch);
        Host.print("looking at yaw " + yaw + " pitch " + pitch);
    }

    /**
     * click x y [button] [hold-ms]: to the open screen (a frame with the mouse there, press, frames
     * every 50 ms while held, then release to the screen open by then); with no screen, the button
     * and the key bindings on it go down until the tick after the next one.
     */
    private static void click(int x, int y, int button, long holdMs) {
        moveMouse(x, y);
        class_437 screen = open();
        if (screen == null) {
            if (button == 0) client().field_1729.pressLeft();
            List<class_304> keys = class_304.press(class_3675.class_307.field_1672, button);
            Host.print("click " + x + "," + y + " (no screen): " + names(keys));
            return;
        }
        renderScreen(screen);
        boolean taken = screen.method_25402(x, y, button);
        long until = System.currentTimeMillis() + holdMs;
        while (holdMs > 0 && open() == screen) {
            try {
                Thread.sleep(Math.max(0, Math.min(50, until - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            renderScreen(screen);
            if (System.currentTimeMillis() >= until) break;
        }
        if (open() != null) open().method_25406(x, y, button);
        Host.print("click " + x + "," + y + (holdMs > 0 ? " held " + holdMs + " ms" : "") + (taken ? "" : " (not taken)"));
    }

    private static void scroll(int x, int y, double amount) {
        moveMouse(x, y);
        class_437 screen = open();
        if (screen == null) {
            Host.print("scroll: no screen open");
            return;
        }
        renderScreen(screen);
        boolean taken = screen.method_25401(x, y, 0, amount);
        Host.print("scroll " + x + "," + y + " " + amount + (taken ? "" : " (not taken)"));
    }

    /** key code [shift|ctrl|alt ...]: to the open screen, else presses the key bindings on it. */
    private static void key(int code, int modifiers) {
        class_437 screen = open();
        if (screen == null) {
            if (code == 256) {
                Host.print("close: no screen open");
                return;
            }
            Host.print("key " + code + " (no screen): " + names(class_304.press(class_3675.class_307.field_1668, code)));
            return;
        }
        renderScreen(screen);
        client().field_1774.setModifiers(modifiers);
        boolean taken;
        try {
            taken = screen.method_25404(code, 0, modifiers);
        } finally {
            client().field_1774.setModifiers(0);
        }
        Host.print("key " + code + (taken ? "" : " (not taken)"));
    }

    private static int modifiers(String[] w) {
        int mods = 0;
        for (int i = 1; i < w.length; i++) {
            mods |= switch (w[i]) {
                case "shift" -> class_309.SHIFT;
                case "ctrl" -> class_309.CONTROL;
                case "alt" -> class_309.ALT;
                default -> throw new IllegalArgumentException("unknown modifier " + w[i] + " (shift, ctrl, alt)");
            };
        }
        return mods;
    }

    /** type text: each character to the open screen. */
    private static void type(String text) {
        class_437 screen = open();
        if (screen == null) {
            Host.print("type: no screen open");
            return;
        }
        renderScreen(screen);
        int taken = 0;
        for (char c : text.toCharArray()) if (screen.method_25400(c, 0)) taken++;
        Host.print("typed \"" + text + "\" (" + taken + " of " + text.length() + " taken)");
    }

    /** use x y z: the player right-clicks the block with the main hand; on PASS the held item is used. */
    private static void use(class_2338 pos) {
        class_310 mc = client();
        if (mc.field_1724 == null) throw new IllegalStateException("no player");
        class_3965 hit = new class_3965(pos);
        mc.field_1765 = hit;
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(mc.field_1724, mc.field_1687, class_1268.field_5808, hit);
        String what = "block";
        if (result == class_1269.field_5811) {
            result = UseItemCallback.EVENT.invoker().interact(mc.field_1724, mc.field_1687, class_1268.field_5808).result();
            what = "item";
        }
        Host.print("use " + pos.x() + "," + pos.y() + "," + pos.z() + ": " + what + " " + (result == class_1269.field_5812 ? "SUCCESS" : result == class_1269.field_21466 ? "CONSUME" : "PASS"));
    }

    /**
     * place x y z block [facing]: the player, facing that way (north unless given), places the block
     * in the server's world: its placement state, then its onPlaced; the client's world follows.
     */
    private static void place(class_2338 pos, String id, class_2350 facing) {
        class_2960 key = class_2960.method_12829(id);
        if (key == null || !class_7923.field_41175.method_10250(key)) throw new IllegalArgumentException("no block " + id);
        if (facing == null) throw new IllegalArgumentException("facing: north, south, west or east");
        class_2248 block = class_7923.field_41175.method_10223(key);
        class_3218 world = client().serverWorld;
        class_1799 stack = new class_1799(block);
        class_2680 state = block.method_9605(new class_1750(facing));
        world.method_8652(pos, state, 11);
        block.method_9567(world, pos, state, client().field_1724, stack);
        Host.print("placed " + state + " at " + pos.x() + "," + pos.y() + "," + pos.z() + "; " + blockCounts(world));
    }

    /** break x y z: the player breaks the block in the server's world: its onBreak, then it is removed. */
    private static void breakBlock(class_2338 pos) {
        class_3218 world = client().serverWorld;
        class_2680 state = world.method_8320(pos);
        if (state.method_26215()) {
            Host.print("break " + pos.x() + "," + pos.y() + "," + pos.z() + ": nothing there");
            return;
        }
        state.method_26204().method_9576(world, pos, state, client().field_1724);
        world.method_8650(pos, false);
        Host.print("broke " + state + " at " + pos.x() + "," + pos.y() + "," + pos.z() + "; " + blockCounts(world));
    }

    /** The blocks a world holds, counted by block. */
    private static String blockCounts(class_1937 world) {
        java.util.Map<String, Integer> counts = new java.util.TreeMap<>();
        for (class_2680 s : world.blocks().values()) counts.merge(s.method_26204().toString(), 1, Integer::sum);
        return counts.isEmpty() ? "the world holds no blocks" : "the world holds " + counts.entrySet().stream()
                .map(e -> e.getValue() + " " + e.getKey()).collect(java.util.stream.Collectors.joining(", "));
    }

    /** aim x y z [hx hy hz]: the crosshair aims at that block, at the point given (else its centre). */
    private static void aim(class_2338 pos, class_243 hit) {
        class_3965 target = hit == null ? new class_3965(pos) : new class_3965(hit, pos);
        client().field_1765 = target;
        class_243 at = target.method_17784();
        Host.print("aiming at " + client().field_1687.method_8320(pos) + " at " + pos.x() + "," + pos.y() + "," + pos.z()
                + " (hit " + at.field_1352 + "," + at.field_1351 + "," + at.field_1350 + ")");
    }

    /** attack x y z: the player left-clicks the block (on its top face) with the main hand. */
    private static void attack(class_2338 pos) {
        class_310 mc = client();
        if (mc.field_1724 == null) throw new IllegalStateException("no player");
        class_1269 result = AttackBlockCallback.EVENT.invoker().interact(mc.field_1724, mc.field_1687, class_1268.field_5808, pos, class_2350.field_11036);
        Host.print("attack " + pos.x() + "," + pos.y() + "," + pos.z() + ": " + (result == class_1269.field_5812 ? "SUCCESS" : "PASS"));
    }

    /**
     * species name [width height] ...: Cobblemon knows these species (as its data packs would load
     * them); numbers after a name give its hitbox (1x1 when none).
     */
    private static void species(String[] w) {
        for (int i = 0; i < w.length; i++) {
            boolean sized = i + 2 < w.length && w[i + 1].matches("[0-9.]+") && w[i + 2].matches("[0-9.]+");
            float width = sized ? Float.parseFloat(w[i + 1]) : 1f;
            float height = sized ? Float.parseFloat(w[i + 2]) : 1f;
            Species s = PokemonSpecies.INSTANCE.register(new Species(w[i], width, height));
            Host.print("species " + s.getResourceIdentifier() + " " + width + "x" + height);
            if (sized) i += 2;
        }
    }

    /**
     * move name type hue [shown name...]: Cobblemon knows a move of that type (hue as RRGGBB); its
     * shown name is the rest of the line (the name when none).
     */
    private static void move(String[] w) {
        String shown = w.length > 3 ? String.join(" ", java.util.Arrays.copyOfRange(w, 3, w.length)) : w[0];
        MoveTemplate m = Moves.register(new MoveTemplate(w[0], class_2561.method_43470(shown),
                new ElementalType(w[1], Integer.parseInt(w[2], 16))));
        Host.print("move " + m.getName() + " " + w[1] + " #" + w[2] + " " + shown);
    }

    /**
     * give slot item [count] | give slot {snbt}: puts a stack of the registered item, or the stack
     * the item SNBT describes (with its components, e.g. damage), in the player's inventory slot;
     * give item [count] | give {snbt}: the player picks the stack up (first free slot).
     */
    private static void give(String[] words, String rest) {
        if (words[0].startsWith("{")) {
            class_1799 stack = class_1799.method_57360(client().field_1687.method_30349(), class_2522.method_10718(rest.trim()))
                    .orElseThrow(() -> new IllegalArgumentException("not a stack: " + rest.trim()));
            client().field_1724.method_31548().method_7398(stack);
            Host.print("gave " + stack);
            return;
        }
        if (!words[0].matches("[0-9]+")) {
            class_2960 key = class_2960.method_60654(words[0]);
            if (!class_7923.field_41178.method_10250(key)) throw new IllegalArgumentException("no item " + words[0]);
            int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
            client().field_1724.method_31548().method_7398(new class_1799(class_7923.field_41178.method_10223(key), count));
            Host.print("gave " + count + " " + key);
            return;
        }
        int slot = Integer.parseInt(words[0]);
        String what = rest.trim().split("\\s+", 2)[1];
        class_1799 stack;
        if (what.startsWith("{")) {
            stack = class_1799.method_57360(client().field_1687.method_30349(), class_2522.method_10718(what))
                    .orElseThrow(() -> new IllegalArgumentException("not an item stack: " + what));
        } else {
            String[] w = what.split("\\s+");
            class_2960 id = class_2960.method_12829(w[0]);
            if (id == null || !class_7923.field_41178.method_10250(id)) throw new IllegalArgumentException("no item " + w[0]);
            stack = new class_1799(class_7923.field_41178.method_10223(id), w.length > 1 ? Integer.parseInt(w[1]) : 1);
        }
        client().field_1724.method_31548().method_5447(slot, stack);
        Host.print("slot " + slot + ": " + stack + (stack.method_7963() ? " damage " + stack.method_7919() + "/" + stack.method_7936() : ""));
    }

    /** op level: the server gives the local player that permission level. */
    private static void op(int level) {
        client().field_1724.setPermissionLevel(level);
        Host.print("permission level " + level);
    }

    /**
     * tab name [skin-texture]: the player is on the tab list (offline uuid from the name) with that
     * skin, the default one when none is named; for the local player's name this is its own skin.
     */
    private static void tab(String name, String skin) {
        class_746 self = client().field_1724;
        GameProfile profile = self.method_7334().getName().equals(name) ? self.method_7334()
                : new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        class_640 entry = client().method_1562().addPlayer(profile);
        if (skin != null) entry.setSkin(new class_8685(class_2960.method_12829(skin), class_8685.class_7920.field_41123));
        Host.print("tab " + name + " " + profile.getId() + " skin " + entry.method_52810().comp_1626());
    }

    /** player name x y z: another player stands in the client's world. */
    private static void player(String[] w) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + w[0]).getBytes(StandardCharsets.UTF_8)), w[0]);
        class_742 other = new class_742(profile);
        other.setPos(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
        client().field_1687.addEntity(other);
        Host.print("player " + w[0] + " " + profile.getId());
    }

    /** pokemon species x y z [owned|battle|boss]: a Pokémon of a known species appears in the client's world. */
    private static void pokemon(String[] w) {
        Species species = PokemonSpecies.INSTANCE.getByIdentifier(class_2960.method_60655("cobblemon", w[0].toLowerCase(Locale.ROOT)));
        if (species == null) throw new IllegalArgumentException("unknown species " + w[0] + " (species <name> first)");
        PokemonEntity entity = new PokemonEntity(UUID.randomUUID(), new Pokemon(species));
        entity.setPos(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
        String how = w.length > 4 ? w[4] : "wild";
        switch (how) {
            case "wild" -> {}
            case "owned" -> entity.setOwnerUuid(UUID.randomUUID());
            case "battle" -> entity.setBattleId(UUID.randomUUID());
            case "boss" -> entity.setTeam(new class_268("boss_" + w[0]));
            default -> throw new IllegalArgumentException("usage: pokemon <species> <x> <y> <z> [owned|battle|boss]");
        }
        client().field_1687.addEntity(entity);
        Host.print("pokemon " + species.getName() + " (" + how + ") " + entity.method_5667() + " at " + w[1] + "," + w[2] + "," + w[3]);
    }

    /**
     * world: one frame of the world seen from the player's eye: the world render callbacks, whether
     * the outline of the block the crosshair aims at is drawn, then each block entity with its
     * renderer, then the item in the player's main hand; for each, the texts and items drawn and the
     * vertices taken per render layer.
     */
    @SuppressWarnings("unchecked")
    private static void world() {
        class_310 mc = client();
        if (mc.field_1724 == null) throw new IllegalStateException("no player");
        class_4597.class_4598 buffers = new class_4597.class_4598();
        class_4587 matrices = new class_4587();
        class_4184 camera = mc.field_1773.method_19418();
        class_243 eye = camera.method_19326();
        WorldRenderContext context = new WorldRenderContext() {
            @Override public class_4597 consumers() { return buffers; }
            @Override public class_4587 matrixStack() { return matrices; }
            @Override public class_4184 camera() { return camera; }
            @Override public org.joml.Matrix4f projectionMatrix() {
                return new org.joml.Matrix4f().perspective((float) Math.toRadians(mc.field_1690.method_41808().method_41753()),
                        mc.method_22683().method_4486() / (float) mc.method_22683().method_4502(), 0.05f, 1024f);
            }
            @Override public class_9779 tickCounter() { return new class_9779(); }
        };
        Host.print("world");
        mc.frame(() -> {
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
            printLayers("world render callbacks", buffers);
            if (mc.field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332) {
                boolean drawn = WorldRenderEvents.BEFORE_BLOCK_OUTLINE.invoker().beforeBlockOutline(context, hit);
                class_2338 p = hit.method_17777();
                Host.print("  block outline at " + p.x() + "," + p.y() + "," + p.z() + ": " + (drawn ? "drawn" : "hidden"));
            }
            for (class_2586 entity : mc.field_1687.blockEntities()) {
                class_5614<class_2586> factory = BlockEntityRendererRegistry.get((class_2591<class_2586>) entity.method_11017());
                if (factory == null) continue;
                class_2338 p = entity.method_11016();
                matrices.method_22903();
                matrices.method_22904(p.x() - eye.field_1352, p.y() - eye.field_1351, p.z() - eye.field_1350);
                factory.create(new class_5614.class_5615()).method_3569(entity, 0f, matrices, buffers,
                        class_761.method_23794(mc.field_1687, p), class_4608.field_21444);
                matrices.method_22909();
                printLayers("block entity " + class_7923.field_41175.method_10221(entity.method_11010().method_26204())
                        + " at " + p.x() + "," + p.y() + "," + p.z(), buffers);
            }
            class_1799 held = mc.field_1724.method_6047();
            if (!held.method_7960()) {
                mc.method_1480().method_23178(held, class_811.field_4319, 0x00F000F0, class_4608.field_21444, matrices, buffers, mc.field_1687, 0);
                printLayers("held item " + held.method_7909(), buffers);
            }
        });
    }

    /** What was drawn: texts and items with their position relative to the camera, then the vertices a layer took. */
    private static void printLayers(String what, class_4597.class_4598 buffers) {
        var drawn = buffers.drain();
        Host.print("  " + what + (drawn.isEmpty() && buffers.drawnInWorld().isEmpty() ? ": nothing" : ":"));
        buffers.drawnInWorld().forEach(line -> Host.print("    " + line));
        buffers.drawnInWorld().clear();
        drawn.forEach((layer, consumer) -> Host.print("    layer " + layer + ": " + consumer.vertices() + " vertices"));
    }

    /** pos x y z [yaw pitch]: moves the player (feet) and turns it; the crosshair then aims at nothing. */
    private static void pos(double x, double y, double z, float yaw, float pitch) {
        class_310 mc = client();
        if (mc.field_1724 == null) throw new IllegalStateException("no player");
        mc.field_1724.setPos(x, y, z);
        mc.field_1724.setAngles(yaw, pitch);
        mc.field_1765 = class_239.miss(mc.field_1724.method_5836(1f));
        Host.print("player at " + x + "," + y + "," + z + " yaw " + yaw + " pitch " + pitch);
    }

    /** setblock x y z id: sets the block (its default state) in the client world. */
    private static void setblock(class_2338 pos, String id) {
        class_2960 key = class_2960.method_60654(id);
        if (!class_7923.field_41175.method_10250(key)) throw new IllegalArgumentException("no block " + id);
        client().field_1687.method_8652(pos, class_7923.field_41175.method_10223(key).method_9564(), 3);
        Host.print("block " + key + " at " + pos.x() + "," + pos.y() + "," + pos.z());
    }

    /** give id [count]: the item goes into the player's inventory (first matching or empty slots). */
    /** species name [width height]: Cobblemon knows a species of that hitbox (1x1 blocks unless given). */
    private static void species(String name, float width, float height) {
        Species s = PokemonSpecies.INSTANCE.register(new Species(name, width, height));
        Host.print("species " + s.getResourceIdentifier() + " " + width + "x" + height);
    }

    private static String names(List<class_304> keys) {
        return keys.isEmpty() ? "no key binding" : "pressed " + String.join(", ", keys.stream().map(class_304::name).toList());
    }
}
