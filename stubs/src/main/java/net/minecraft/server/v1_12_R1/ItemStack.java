/* Stand-in for Minecraft server 1.12 (NMS; no registry serves it): only the members DorvezaCore calls. */
package net.minecraft.server.v1_12_R1;

/**
 * The server's item stack as CraftItemStack.asNMSCopy makes it: the Bukkit part (type, amount, damage and the
 * meta fields Bukkit handles) plus the NBT tag compound holding the other tags.
 */
public class ItemStack {
    private final org.bukkit.inventory.ItemStack bukkitPart;
    private NBTTagCompound tag;

    public ItemStack(org.bukkit.inventory.ItemStack bukkitPart, NBTTagCompound tag) {
        this.bukkitPart = bukkitPart;
        this.tag = tag;
    }

    public org.bukkit.inventory.ItemStack getBukkitPart() {
        return bukkitPart;
    }

    public boolean hasTag() {
        return tag != null;
    }

    public NBTTagCompound getTag() {
        return tag;
    }

    public void setTag(NBTTagCompound tag) {
        this.tag = tag;
    }
}
