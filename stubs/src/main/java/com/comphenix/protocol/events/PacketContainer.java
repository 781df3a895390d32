/* Stand-in for ProtocolLib (no registry serves it): a packet's fields, grouped by type and read or written by
 * index through StructureModifier, as ProtocolLib exposes them. Unwritten int fields read as 0, others as null. */
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public class PacketContainer {
    private final PacketType type;
    private final Map<String, List<Object>> fields = new LinkedHashMap<>();

    public PacketContainer(PacketType type) {
        this.type = type;
    }

    public PacketType getType() {
        return type;
    }

    /**
     * Each kind of field lives in a list created on first use, so any packet type offers every
     * kind and an unwritten index reads as the fallback. ProtocolLib instead reads the fields the
     * packet's class declares and throws FieldAccessException for an index past them.
     */
    private <T> StructureModifier<T> modifier(String kind, T fallback) {
        List<Object> values = fields.get(kind);
        if (values == null) {
            values = new ArrayList<>();
            fields.put(kind, values);
        }
        return new StructureModifier<>(values, fallback);
    }

    public StructureModifier<Integer> getIntegers() {
        return modifier("integers", 0);
    }

    public StructureModifier<String> getStrings() {
        return modifier("strings", null);
    }

    public StructureModifier<ItemStack> getItemModifier() {
        return modifier("items", null);
    }

    public StructureModifier<List<WrappedWatchableObject>> getWatchableCollectionModifier() {
        return modifier("watchables", null);
    }

    public StructureModifier<EnumWrappers.PlayerDigType> getPlayerDigTypes() {
        return modifier("digTypes", null);
    }

    public StructureModifier<BlockPosition> getBlockPositionModifier() {
        return modifier("blockPositions", null);
    }

    /** A copy whose fields can be changed without touching this packet (items and watched values are copied). */
    @SuppressWarnings("unchecked")
    public PacketContainer deepClone() {
        PacketContainer copy = new PacketContainer(type);
        for (Map.Entry<String, List<Object>> entry : fields.entrySet()) {
            List<Object> values = new ArrayList<>();
            for (Object value : entry.getValue()) {
                if (value instanceof ItemStack) {
                    value = ((ItemStack) value).clone();
                } else if (value instanceof List) {
                    List<Object> list = new ArrayList<>();
                    for (Object element : (List<Object>) value) {
                        list.add(element instanceof WrappedWatchableObject ? ((WrappedWatchableObject) element).deepClone() : element);
                    }
                    value = list;
                }
                values.add(value);
            }
            copy.fields.put(entry.getKey(), values);
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(type.toString());
        for (Map.Entry<String, List<Object>> entry : fields.entrySet()) {
            if (!entry.getValue().isEmpty()) sb.append(' ').append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
