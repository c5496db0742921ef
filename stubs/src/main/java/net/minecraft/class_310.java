// Stand-in for Minecraft's MinecraftClient: the local player and world, the open screen, options,
// window, mouse, keyboard, HUD, sounds, and work run on the host's thread.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import host.Host;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    /** The local player; null until the host joins. */
    public class_746 field_1724;
    /** The client's world; null until the host joins. */
    public class_638 field_1687;
    private final class_1144 soundManager = new class_1144();
    private class_634 networkHandler;
    /** Slot clicks and the like; null until the host joins. */
    public class_636 field_1761;
    private class_642 serverEntry;

    public class_1144 method_1483() {
        return soundManager;
    }

    private final class_3300 resourceManager = new class_3300();

    public class_3300 method_1478() {
        return resourceManager;
    }

    /** The connection; null until the host joins. */
    public class_634 method_1562() {
        return networkHandler;
    }

    /** The server the client is on; null until the host joins. */
    public class_642 method_1558() {
        return serverEntry;
    }

    public static class_310 method_1551() {
        return INSTANCE;
    }

    private final class_374 toastManager = new class_374();

    /** The toast manager. */
    public class_374 method_1566() {
        return toastManager;
    }

    /** Work handed over from other threads, waiting for the host's thread. */
    private final Queue<Runnable> handed = new ConcurrentLinkedQueue<>();
    private volatile Thread thread;

    /** On the host's thread (or before the host starts) work runs at once; from another thread it is queued. */
    public void execute(Runnable task) {
        Thread t = thread;
        if (t == null || t == Thread.currentThread()) task.run();
        else handed.add(task);
    }

    /** The host starts on the calling thread: execute's queue is run there; work left from an earlier start is dropped. */
    public void startOnThisThread() {
        thread = Thread.currentThread();
        handed.clear();
    }

    /** Runs the work other threads handed to execute (an error is printed, as the game logs it); false when there was none. */
    public boolean runTasks() {
        boolean ran = false;
        for (Runnable task; (task = handed.poll()) != null; ran = true) {
            try {
                task.run();
            } catch (RuntimeException e) {
                Host.print("error in a client task: " + e);
            }
        }
        return ran;
    }

    /** The game's run directory (the host's game dir). */
    public java.io.File field_1697;

    /** The open screen; null when none is. */
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    public final class_315 field_1690 = new class_315();
    public final class_312 field_1729 = new class_312();
    public final class_309 field_1774 = new class_309();
    public final class_329 field_1705 = new class_329();
    public final class_1060 field_1764 = new class_1060();
    private final class_1041 window = new class_1041();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private boolean inFrame;

    /** Closes the open screen (removed), then opens {@code screen} (init at the window's scaled size). */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null) old.method_25432();
        // A null screen leaves none open here; the game opens the title screen instead when no
        // world is loaded.
        field_1755 = screen;
        if (old != null) Host.print("screen closed: " + old.getClass().getSimpleName());
        if (screen != null) {
            Host.print("screen opened: " + screen.getClass().getSimpleName());
            screen.method_25410(this, window.method_4486(), window.method_4502());
        }
    }

    private final class_918 itemRenderer = new class_918();
    /** What the crosshair aims at; null until the host joins. */
    public class_239 field_1765;

    public class_918 method_1480() {
        return itemRenderer;
    }

    /** The world of the server the client joined (its changes reach field_1687); null until the host joins. */
    public class_3218 serverWorld;

    /** False: the host plays on a (stand-in) server. */
    public boolean method_1542() {
        return false;
    }

    public class_1041 method_22683() {
        return window;
    }

    /** Work for the client thread: during a frame it waits for the frame's end, else it runs at once. */
    public void method_18858(Runnable task) {
        if (inFrame) tasks.add(task);
        else task.run();
    }

    /** Renders one frame through {@code render}, then runs the work queued during it. */
    public void frame(Runnable render) {
        inFrame = true;
        try {
            render.run();
        } finally {
            inFrame = false;
        }
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** The start of a client tick: work handed over from other threads runs, held keys let go, then the open screen's tick. */
    public void tick() {
        runTasks();
        class_304.releaseHeld();
        field_1729.releaseHeld();
        if (field_1755 != null) field_1755.method_25393();
    }

    /** Called by the host when it joins the stand-in server. */
    /** The session: the joined player's name. */
    public class_320 method_1548() {
        // Built from the player on each call, so the name is empty before joining; the game's
        // session exists from launch.
        return new class_320(field_1724 == null ? "" : field_1724.method_7334().getName());
    }

    public void join(String name) {
        field_1724 = new class_746(new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name));
        field_1687 = new class_638();
        field_1687.addEntity(field_1724);
        networkHandler = new class_634();
        field_1761 = new class_636();
        networkHandler.addPlayer(field_1724.method_7334());
        field_1765 = class_239.miss(field_1724.method_5836(1f));
        serverWorld = new class_3218(new net.minecraft.server.MinecraftServer(), field_1687);
        serverEntry = new class_642("localhost");
    }
}
