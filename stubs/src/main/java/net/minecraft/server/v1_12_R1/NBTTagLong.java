/* Stand-in for Minecraft server 1.12 (NMS; no registry serves it): only the members DorvezaCore calls. */
package net.minecraft.server.v1_12_R1;

public class NBTTagLong extends NBTBase {
    private final long data;

    public NBTTagLong(long data) {
        this.data = data;
    }

    public long asLong() {
        return data;
    }

    @Override
    public NBTTagLong clone() {
        return new NBTTagLong(data);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NBTTagLong && ((NBTTagLong) obj).data == data;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "L";
    }
}
