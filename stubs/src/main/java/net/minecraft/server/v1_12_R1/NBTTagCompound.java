/* Stand-in for Minecraft server 1.12 (NMS; no registry serves it): only the members DorvezaCore calls. */
package net.minecraft.server.v1_12_R1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Named NBT values. */
public class NBTTagCompound extends NBTBase {
    private final Map<String, NBTBase> map = new LinkedHashMap<>();

    public void set(String key, NBTBase value) {
        if (value == null) {
            throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        }
        map.put(key, value);
    }

    public NBTBase get(String key) {
        return map.get(key);
    }

    public boolean hasKey(String key) {
        return map.containsKey(key);
    }

    /** The long stored under the key, 0 when missing or not a long. */
    public long getLong(String key) {
        NBTBase value = map.get(key);
        // Only an NBTTagLong yields its value here; the server's compound reads any numeric tag
        // under the key, such as an int, as a long, where this stub returns 0.
        return value instanceof NBTTagLong ? ((NBTTagLong) value).asLong() : 0L;
    }

    public Set<String> getKeys() {
        return map.keySet();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public NBTTagCompound clone() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> entry : map.entrySet()) {
            copy.map.put(entry.getKey(), entry.getValue().clone());
        }
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NBTTagCompound && ((NBTTagCompound) obj).map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("{");
        for (Map.Entry<String, NBTBase> entry : map.entrySet()) {
            if (s.length() > 1) {
                s.append(',');
            }
            s.append(entry.getKey()).append(':').append(entry.getValue());
        }
        return s.append('}').toString();
    }
}
