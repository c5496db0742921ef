// The stand-in host: plays the game's (or, with --server, the dedicated server's) part for the
// project's mods. It reads every fabric.mod.json on the class path, calls the entrypoints, joins,
// then runs one command a line from standard input and prints what happens.
package host;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * Entrypoints are gathered from every mod's metadata and called in preLaunch, main, client, server
 * order, then any other keys in whatever order the map yields them, skipping client ones on the
 * server side and server ones on the client. Values under jei_mod_plugin are instead built and
 * handed to the Jei registry. Before loading, boot empties the shared static registries,
 * listeners, sent-message lists and the client battle, so starting again in the same JVM begins
 * fresh. Each command, like boot, ends by waiting up to five seconds for the common pool, then up
 * to five more for threads started meanwhile and for queued client tasks, so printed lines follow
 * the work a command set off.
 */
public final class Host {
    /** Where the host and the stand-ins print; tests point it elsewhere. */
    public static PrintStream out = System.out;

    /** Entrypoints in the order they are called; any other key a part declares comes last. */
    private static final List<String> ORDER = List.of("preLaunch", "main", "client", "server");

    private final boolean server;
    private final MinecraftServer mcServer = new MinecraftServer();
    private final Map<String, Class<?>> classesBySimpleName = new HashMap<>();
    private final List<Path> modRoots = new ArrayList<>();

    private Host(boolean server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        boolean server = Arrays.asList(args).contains("--server");
        Path gameDir = Path.of(Arrays.stream(args).filter(a -> !a.startsWith("--")).findFirst().orElse("run"));
        Host host = start(gameDir, server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!host.command(line)) break;
        }
        System.exit(0);
    }

    /** Loads every part on the class path into a fresh host and joins. */
    public static Host start(Path gameDir, boolean server) {
        Host host = new Host(server);
        host.boot(gameDir);
        return host;
    }

    private void boot(Path gameDir) {
        Event.clearAll();
        Jei.INSTANCE.clear();
        PayloadTypeRegistry.newStart();
        ClientPlayNetworking.clear();
        BuiltinItemRendererRegistry.INSTANCE.clear();
        ServerPlayNetworking.clear();
        Wire.SENT.clear();
        Wire.SENT_PAYLOADS.clear();
        CobblemonClient.INSTANCE.setBattle(null);
        class_310.method_1551().field_1755 = null;
        class_310.method_1551().startOnThisThread();
        FabricLoader.getInstance().setup(server ? EnvType.SERVER : EnvType.CLIENT, gameDir);
        class_310.method_1551().field_1697 = FabricLoader.getInstance().getGameDir().toFile();
        try {
            Files.createDirectories(FabricLoader.getInstance().getConfigDir());
        } catch (IOException e) {
            throw new IllegalStateException("cannot create " + gameDir, e);
        }

        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Map<String, List<String>> entrypoints = new HashMap<>();
        for (JsonObject mod : readModJsons()) {
            JsonObject eps = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
            for (String key : eps.keySet()) {
                for (JsonElement e : eps.getAsJsonArray(key)) {
                    // Only the value of an object-form entry is read and its adapter field is
                    // ignored, unlike Fabric Loader, which picks the language adapter by that
                    // field.
                    String value = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                    entrypoints.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                }
            }
        }
        Set<String> keys = new LinkedHashSet<>(ORDER);
        keys.addAll(entrypoints.keySet());
        for (String key : keys) {
            if (server ? key.equals("client") : key.equals("server")) continue;
            for (String value : entrypoints.getOrDefault(key, List.of())) {
                if (key.equals("jei_mod_plugin")) Jei.INSTANCE.load(newPlugin(value));
                else callEntrypoint(key, value);
            }
        }
        awaitStartedThreads(before);

        if (!server) {
            class_310.method_1551().join("Player");
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(class_310.method_1551().method_1562(), ClientPlayNetworking::send, class_310.method_1551());
            print("joined as Player");
            Jei.INSTANCE.runtimeAvailable();
        } else {
            print("server started");
        }
    }

    private List<JsonObject> readModJsons() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            Enumeration<URL> urls = Host.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                JsonObject mod;
                try (InputStream s = url.openStream()) {
                    mod = JsonParser.parseReader(new InputStreamReader(s, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                Path root = "jar".equals(url.getProtocol())
                        ? Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())
                        : Path.of(url.toURI()).getParent();
                modRoots.add(root);
                String id = mod.get("id").getAsString();
                // A missing version becomes 0 here, while Fabric Loader rejects a fabric.mod.json
                // without one; depends and the other dependency fields are not checked either,
                // unlike the loader, which refuses to start when one is unmet.
                String version = mod.has("version") ? mod.get("version").getAsString() : "0";
                ModContainer container = new ModContainer(id, version, List.of(root));
                if (mod.has("name")) container.getMetadata().setName(mod.get("name").getAsString());
                FabricLoader.getInstance().addMod(container);
                mods.add(mod);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
        return mods;
    }

    /** Creates the entrypoint (or takes a Kotlin object's INSTANCE) and calls its interface method. */
    private void callEntrypoint(String key, String value) {
        try {
            // The value must be a plain class name; Fabric Loader also accepts the Class::member
            // form, which fails here in Class.forName.
            Class<?> c = Class.forName(value);
            Object instance;
            try {
                Field f = c.getField("INSTANCE");
                instance = Modifier.isStatic(f.getModifiers()) ? f.get(null) : null;
            } catch (NoSuchFieldException e) {
                instance = null;
            }
            if (instance == null) instance = c.getDeclaredConstructor().newInstance();
            // The first zero-argument abstract method of any directly implemented interface is
            // called, whatever the key, whereas Fabric Loader calls the method of the interface
            // tied to the key, such as ModInitializer.onInitialize for main.
            for (Class<?> i : c.getInterfaces()) {
                for (Method m : i.getMethods()) {
                    if (m.getParameterCount() == 0 && Modifier.isAbstract(m.getModifiers())) {
                        m.invoke(instance);
                        return;
                    }
                }
            }
            throw new IllegalStateException(value + " implements no entrypoint interface");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("entrypoint " + key + " " + value + " failed", e.getCause() != null ? e.getCause() : e);
        }
    }

    /** A JEI plugin named in fabric.mod.json. */
    private static mezz.jei.api.IModPlugin newPlugin(String value) {
        try {
            return (mezz.jei.api.IModPlugin) Class.forName(value).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("JEI plugin " + value + " failed", e);
        }
    }

    /** Runs one command line; returns false on quit. */
    public boolean command(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return true;
        String[] words = trimmed.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        try {
            switch (words[0]) {
                case "recv" -> recv(rest);
                case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest.trim()));
                case "sent" -> {
                    awaitStartedThreads(before);
                    synchronized (Wire.SENT) {
                        if (Wire.SENT.isEmpty()) print("(nothing sent)");
                        Wire.SENT.forEach(s -> print("sent " + s));
                        Wire.SENT.clear();
                    }
                }
                case "join" -> join(rest);
                case "battle" -> battle(rest);
                case "quit" -> {
                    if (!server) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(class_310.method_1551().method_1562(), class_310.method_1551());
                    print("bye");
                    return false;
                }
                default -> {
                    if (server || !ClientCommands.run(words[0], rest)) print("unknown command: " + words[0]);
                }
            }
        } catch (Exception e) {
            print("error: " + (e.getMessage() == null ? e.toString() : e.getMessage()));
        }
        awaitStartedThreads(before);
        return true;
    }

    /**
     * The game runs what a command started before the next one: waits (5 s at most) until the
     * common pool's tasks are done and the threads started since {@code before} have ended or sit
     * idle, running meanwhile the work they hand to the client's execute.
     */
    private static void awaitStartedThreads(Set<Thread> before) {
        java.util.concurrent.ForkJoinPool.commonPool().awaitQuiescence(5, java.util.concurrent.TimeUnit.SECONDS);
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // the JDK's HttpClient keeps a selector thread that is always runnable
                if (!before.contains(t) && t != Thread.currentThread() && t.getState() == Thread.State.RUNNABLE
                        && !t.getName().startsWith("HttpClient")) busy = true;
            }
            if (!class_310.method_1551().runTasks() && !busy) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            if (server) {
                mcServer.tick();
                ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(mcServer);
            } else {
                ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
                if (battle != null) {
                    var overlay = CobblemonClient.INSTANCE.getBattleOverlay();
                    overlay.setPassedSeconds(overlay.getPassedSeconds() + 0.05f);
                }
                class_310.method_1551().tick();
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(class_310.method_1551());
            }
        }
        print("ticked " + n);
    }

    /** recv [player] <PayloadClass> <args...>: a payload arrives (client: from the server). */
    private void recv(String rest) throws Exception {
        class_3222 player = null;
        if (server) {
            String[] w = rest.split("\\s+", 2);
            player = mcServer.method_3760().byName(w[0]);
            if (player == null) throw new IllegalArgumentException("no player " + w[0]);
            rest = w.length > 1 ? w[1] : "";
        }
        String[] w = rest.split("\\s+", 2);
        class_8710 payload = (class_8710) construct(payloadClass(w[0]), w.length > 1 ? w[1] : "");
        boolean handled = server ? ServerPlayNetworking.deliver(player, payload) : ClientPlayNetworking.deliver(payload);
        print((handled ? "received " : "no receiver for ") + Wire.describe(payload));
    }

    /** join <name> [nomod]: a player joins the dedicated server. */
    private void join(String rest) {
        if (!server) throw new IllegalStateException("join is a server command");
        String[] w = rest.trim().split("\\s+");
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + w[0]).getBytes(StandardCharsets.UTF_8)), w[0]);
        class_3222 player = new class_3222(mcServer, profile, !(w.length > 1 && w[1].equals("nomod")));
        mcServer.method_3760().add(player);
        print(w[0] + " joined" + (player.modded ? "" : " (no mods)"));
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, p -> ServerPlayNetworking.send(player, p), mcServer);
    }

    /**
     * battle [none | name mustChoose unanswered [spectating]]: sets Cobblemon's client battle
     * (same name, same battle); with no arguments prints it.
     */
    private void battle(String rest) {
        String[] w = rest.isBlank() ? new String[0] : rest.trim().split("\\s+");
        CobblemonClient cc = CobblemonClient.INSTANCE;
        if (w.length == 1 && w[0].equals("none")) {
            cc.setBattle(null);
        } else if (w.length >= 3) {
            UUID id = UUID.nameUUIDFromBytes(w[0].getBytes(StandardCharsets.UTF_8));
            ClientBattle b = cc.getBattle();
            if (b == null || !b.getBattleId().equals(id)) {
                b = new ClientBattle(id);
                cc.setBattle(b);
            }
            b.setMustChoose(Boolean.parseBoolean(w[1]));
            List<SingleActionRequest> pending = new ArrayList<>();
            if (Boolean.parseBoolean(w[2])) pending.add(new SingleActionRequest());
            b.setPendingActionRequests(pending);
            b.setSpectating(w.length > 3 && Boolean.parseBoolean(w[3]));
        } else if (w.length != 0) {
            throw new IllegalArgumentException("usage: battle [none | <name> <mustChoose> <unanswered> [spectating]]");
        }
        ClientBattle b = cc.getBattle();
        print(b == null ? "battle: none" : "battle " + b.getBattleId() + " mustChoose=" + b.getMustChoose()
                + " unanswered=" + (b.getFirstUnansweredRequest() != null) + " spectating=" + b.getSpectating()
                + " overlay=" + String.format("%.2f", cc.getBattleOverlay().getPassedSeconds()) + "s");
    }

    private Class<?> payloadClass(String name) throws IOException {
        if (name.contains(".")) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("no class " + name);
            }
        }
        if (classesBySimpleName.isEmpty()) indexModClasses();
        Class<?> c = classesBySimpleName.get(name);
        if (c == null) throw new IllegalArgumentException("no payload class " + name);
        return c;
    }

    private void indexModClasses() throws IOException {
        for (Path root : modRoots) {
            List<String> names = new ArrayList<>();
            if (Files.isDirectory(root)) {
                try (Stream<Path> s = Files.walk(root)) {
                    s.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(root.relativize(p).toString()));
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
                }
            }
            for (String n : names) {
                String cn = n.substring(0, n.length() - 6).replace('/', '.').replace('\\', '.');
                String simple = cn.substring(cn.lastIndexOf('.') + 1);
                if (simple.contains("$")) continue;
                try {
                    Class<?> c = Class.forName(cn, false, Host.class.getClassLoader());
                    if (class_8710.class.isAssignableFrom(c)) classesBySimpleName.put(simple, c);
                } catch (Throwable ignored) {
                    // not loadable here: not a payload the host can build
                }
            }
        }
    }

    /** Fills a constructor from the words of {@code args}; the last String takes the rest of the line. */
    static Object construct(Class<?> c, String args) throws Exception {
        String[] words = args.isBlank() ? new String[0] : args.trim().split("\\s+");
        List<Constructor<?>> ctors = new ArrayList<>(Arrays.stream(c.getConstructors()).filter(k -> !k.isSynthetic()).toList());
        ctors.sort((a, b) -> b.getParameterCount() - a.getParameterCount());
        Exception last = null;
        for (Constructor<?> k : ctors) {
            Class<?>[] types = k.getParameterTypes();
            java.lang.reflect.Type[] generic = k.getGenericParameterTypes();
            if (types.length > words.length) continue;
            if (types.length < words.length && (types.length == 0 || types[types.length - 1] != String.class)) continue;
            try {
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String word = i == types.length - 1 && types[i] == String.class
                            ? args.trim().split("\\s+", types.length)[types.length - 1]
                            : words[i];
                    values[i] = parse(types[i], generic.length == types.length ? generic[i] : types[i], word);
                }
                return k.newInstance(values);
            } catch (IllegalArgumentException e) {
                last = e;
            }
        }
        throw new IllegalArgumentException("cannot build " + c.getSimpleName() + " from '" + args + "'"
                + (last != null ? ": " + last.getMessage() : ""));
    }

    private static Object parse(Class<?> type, java.lang.reflect.Type generic, String word) throws IOException {
        if (type == String.class) return word.startsWith("@") ? Files.readString(Path.of(word.substring(1))) : word;
        if (type == int.class || type == Integer.class) return Integer.parseInt(word);
        if (type == long.class || type == Long.class) return Long.parseLong(word);
        if (type == float.class || type == Float.class) return Float.parseFloat(word);
        if (type == double.class || type == Double.class) return Double.parseDouble(word);
        if (type == boolean.class || type == Boolean.class) {
            if (!word.equals("true") && !word.equals("false")) throw new IllegalArgumentException("not a boolean: " + word);
            return Boolean.parseBoolean(word);
        }
        if (type == UUID.class) return UUID.fromString(word);
        if (type == byte[].class) {
            if (word.startsWith("@")) return Files.readAllBytes(Path.of(word.substring(1)));
            return HexFormat.of().parseHex(word.equals("-") ? "" : word);
        }
        // lists, maps and other classes: JSON (or @file with JSON)
        String json = word.startsWith("@") ? Files.readString(Path.of(word.substring(1))) : word;
        try {
            return new com.google.gson.Gson().fromJson(json, generic);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("not JSON for a " + type.getSimpleName() + ": " + word);
        }
    }

    public static void print(String line) {
        out.println(line);
        out.flush();
    }
}
