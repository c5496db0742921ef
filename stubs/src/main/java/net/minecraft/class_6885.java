// Stand-in for Minecraft's RegistryEntryList: the entries of a tag, in order.
package net.minecraft;

import java.util.Iterator;
import java.util.List;

public interface class_6885<T> extends Iterable<class_6880<T>> {
    int method_40247();

    /** Stand-in for RegistryEntryList.Named: the entries a tag of a registry holds. */
    final class class_6888<T> implements class_6885<T> {
        private final List<class_6880<T>> entries;

        public class_6888(List<T> values) {
            this.entries = values.stream().<class_6880<T>>map(v -> () -> v).toList();
        }

        @Override
        public int method_40247() {
            return entries.size();
        }

        @Override
        public Iterator<class_6880<T>> iterator() {
            return entries.iterator();
        }
    }
}
