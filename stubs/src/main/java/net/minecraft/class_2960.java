// Stand-in for Minecraft's Identifier (namespace:path).
package net.minecraft;

import java.util.regex.Pattern;

public record class_2960(String namespace, String path) {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");

    public static class_2960 method_60655(String namespace, String path) {
        // Nothing is checked here, while the game's of throws InvalidIdentifierException on a bad
        // character.
        return new class_2960(namespace, path);
    }

    /** An id in the minecraft namespace. */
    public static class_2960 method_60656(String path) {
        return new class_2960("minecraft", path);
    }

    /** "namespace:path" or "path" (namespace minecraft); null when either part has a character ids may not hold. */
    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        String namespace = colon >= 0 ? id.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        if (namespace.isEmpty()) namespace = "minecraft";
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) return null;
        return new class_2960(namespace, path);
    }

    /** "namespace:path" or "path"; fails when either part has a character ids may not hold. */
    public static class_2960 method_60654(String id) {
        class_2960 parsed = method_12829(id);
        // The game throws InvalidIdentifierException here.
        if (parsed == null) throw new IllegalArgumentException("Invalid identifier " + id);
        return parsed;
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
