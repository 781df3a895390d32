/*
 * Writes a UUID into an item's NBT on the 1.13 server internals and recovers it. markItem splits
 * the UUID into ad_msb and ad_lsb long tags and returns a new Bukkit stack carrying them, so the
 * mark lives on the returned stack. getUuid converts the stack the same way and reads both tags
 * back.
 */
package net.dorveza.DorvezaCore.antidupe.nms;

import java.util.UUID;

import net.minecraft.server.v1_13_R2.NBTTagCompound;
import net.minecraft.server.v1_13_R2.NBTTagLong;

import org.bukkit.craftbukkit.v1_13_R2.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

public class NbtHandler1_13 extends NbtHandler {
    @Override
    public ItemStack markItem(ItemStack itemStack, UUID uuid) {
        net.minecraft.server.v1_13_R2.ItemStack nmsItem = CraftItemStack.asNMSCopy(itemStack);
        NBTTagCompound nbt = nmsItem.hasTag() ? nmsItem.getTag() : new NBTTagCompound();

        nbt.set("ad_msb", new NBTTagLong(uuid.getMostSignificantBits()));
        nbt.set("ad_lsb", new NBTTagLong(uuid.getLeastSignificantBits()));
        nmsItem.setTag(nbt);

        return CraftItemStack.asBukkitCopy(nmsItem);
    }

    @Override
    public UUID getUuid(ItemStack itemStack) {
        net.minecraft.server.v1_13_R2.ItemStack nmsItem = CraftItemStack.asNMSCopy(itemStack);
        if (!nmsItem.hasTag()) {
            return null;
        }

        NBTTagCompound nbt = nmsItem.getTag();
        // A stack with only one of the two keys counts as unmarked. For example, msb 1 and lsb 2
        // rebuild 00000000-0000-0001-0000-000000000002.
        if (nbt.hasKey("ad_msb") && nbt.hasKey("ad_lsb")) {
            long msb = nbt.getLong("ad_msb");
            long lsb = nbt.getLong("ad_lsb");

            return new UUID(msb, lsb);
        }

        return null;
    }
}
