// Stand-in for Minecraft's DefaultedList: a fixed-size list whose slots start as a default value.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> values;

    private class_2371(List<E> values) {
        this.values = values;
    }

    /**
     * Accepts a null default and set at 62 accepts a null element, unlike Minecraft's
     * DefaultedList, which rejects null.
     */
    public static <E> class_2371<E> method_10213(int size, E defaultValue) {
        return new class_2371<>(new ArrayList<>(Collections.nCopies(size, defaultValue)));
    }

    @Override public E get(int index) { return values.get(index); }

    @Override public E set(int index, E value) { return values.set(index, value); }

    @Override public int size() { return values.size(); }
}
