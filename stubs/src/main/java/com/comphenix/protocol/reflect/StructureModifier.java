/* Stand-in for ProtocolLib (no registry serves it): reads and writes the fields of one type of a packet by index. */
package com.comphenix.protocol.reflect;

import java.util.List;

public class StructureModifier<T> {
    private final List<Object> values;
    private final T fallback;

    public StructureModifier(List<Object> values, T fallback) {
        this.values = values;
        this.fallback = fallback;
    }

    @SuppressWarnings("unchecked")
    public T read(int index) {
        if (index < 0) throw new IndexOutOfBoundsException("Field index " + index);
        return index < values.size() ? (T) values.get(index) : fallback;
    }

    public StructureModifier<T> write(int index, T value) {
        if (index < 0) throw new IndexOutOfBoundsException("Field index " + index);
        while (values.size() <= index) values.add(fallback);
        values.set(index, value);
        return this;
    }
}
