/* Stand-in for CraftBukkit 1.12 (no registry serves it): conversions between Bukkit and NMS item stacks. */
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.Map;

import net.minecraft.server.v1_12_R1.NBTTagCompound;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * The NMS copy carries the NBT tags Bukkit has no field for (the meta's unhandled tags) as its tag compound;
 * asBukkitCopy puts the compound's tags back into the meta, so a tag survives the round trip.
 */
public final class CraftItemStack {

    private CraftItemStack() {
    }

    public static net.minecraft.server.v1_12_R1.ItemStack asNMSCopy(ItemStack original) {
        if (original == null || original.getType() == Material.AIR) {
            return new net.minecraft.server.v1_12_R1.ItemStack(new ItemStack(Material.AIR, 0), null);
        }
        ItemStack copy = original.clone();
        if (!copy.hasItemMeta()) {
            return new net.minecraft.server.v1_12_R1.ItemStack(copy, null);
        }
        CraftMetaItem meta = (CraftMetaItem) copy.getItemMeta();
        NBTTagCompound tag = new NBTTagCompound();
        for (Map.Entry<String, net.minecraft.server.v1_12_R1.NBTBase> entry : meta.unhandledTags.entrySet()) {
            tag.set(entry.getKey(), entry.getValue().clone());
        }
        meta.unhandledTags.clear();
        copy.setItemMeta(meta);
        return new net.minecraft.server.v1_12_R1.ItemStack(copy, tag);
    }

    public static ItemStack asBukkitCopy(net.minecraft.server.v1_12_R1.ItemStack original) {
        ItemStack result = original.getBukkitPart().clone();
        NBTTagCompound tag = original.getTag();
        if (tag == null || tag.isEmpty()) {
            return result;
        }
        CraftMetaItem meta = (CraftMetaItem) result.getItemMeta();
        if (meta == null) {
            return result;
        }
        for (String key : tag.getKeys()) {
            meta.unhandledTags.put(key, tag.get(key).clone());
        }
        result.setItemMeta(meta);
        return result;
    }
}
