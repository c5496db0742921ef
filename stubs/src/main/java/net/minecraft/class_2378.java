// Stand-in for Minecraft's Registry: ids to entries and back, in registration order. A registry with
// a default id answers its default entry for an unknown id (as the item registry answers air). Tags
// name lists of entries.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class class_2378<T> implements Iterable<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final class_2960 defaultId;
    private final Map<class_2960, List<T>> tags = new LinkedHashMap<>();

    public class_2378(class_2960 defaultId) {
        this.defaultId = defaultId;
    }

    /** Registers {@code value} under {@code id}; an id can be taken once. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        // Only duplicates are refused here; Minecraft also throws once a registry is frozen, which
        // never happens in this stub.
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    /** The entry for {@code id}; the default entry (or null) when there is none. */
    public T method_10223(class_2960 id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    /** The id of {@code value}; the default id (or null) when it is not registered. */
    public class_2960 method_10221(T value) {
        class_2960 id = ids.get(value);
        return id != null ? id : defaultId;
    }

    /** The entry for {@code id}; empty when there is none (no default). */
    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    /** The entries of a tag; empty when the registry has no such tag. */
    public Optional<class_6885.class_6888<T>> method_40266(class_6862<T> tag) {
        List<T> values = tags.get(tag.id());
        return values == null ? Optional.empty() : Optional.of(new class_6885.class_6888<>(values));
    }

    /** Sets the entries of a tag, as the game's tag files would. */
    public void bindTag(class_6862<T> tag, List<T> values) {
        tags.put(tag.id(), List.copyOf(values));
    }

    public boolean method_10250(class_2960 id) {
        return byId.containsKey(id);
    }

    public Set<class_2960> method_10235() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }
}
