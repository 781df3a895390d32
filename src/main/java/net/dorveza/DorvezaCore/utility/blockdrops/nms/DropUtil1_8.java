/*
 * Works out on a 1.8 server which items the given player would get from the given block. After the
 * spectator and adventure checks it runs the held item's a(...) hook and, when b(block) allows,
 * the block's harvest call against a cached DropWorldWrapper1_8 that gathers entities instead of
 * adding them to the real world, then returns the gathered item entities as Bukkit stacks. Unlike
 * the 1.12 version there is no command or structure block check, an empty hand is null, and no
 * copy of the held item is passed on.
 */
package net.dorveza.DorvezaCore.utility.blockdrops.nms;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.server.v1_8_R3.BlockPosition;
import net.minecraft.server.v1_8_R3.Blocks;
import net.minecraft.server.v1_8_R3.EntityItem;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.IBlockData;
import net.minecraft.server.v1_8_R3.TileEntity;
import net.minecraft.server.v1_8_R3.WorldServer;
import net.dorveza.DorvezaCore.utility.blockdrops.DropUtil;
import net.dorveza.DorvezaCore.utility.blockdrops.nms.worldwrapper.DropWorldWrapper1_8;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class DropUtil1_8 extends DropUtil {

    @Override
    public List<ItemStack> getDrops(Player player, Block block) {
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        WorldServer world = ((CraftWorld) block.getWorld()).getHandle();
        IBlockData iblockdata = world.getType(blockPosition);
        EntityPlayer entityHuman = ((CraftPlayer) player).getHandle();

        if(iblockdata.getBlock() == Blocks.AIR) {
            return Collections.emptyList();
        }

        DropWorldWrapper1_8 worldWrapper = DropWorldWrapper1_8.get(world);

        if(player.getGameMode() == GameMode.ADVENTURE || player.getGameMode() == GameMode.SPECTATOR) {
            if(player.getGameMode() == GameMode.SPECTATOR) {
                return Collections.emptyList();
            }
            // An adventure player for whom cn() is false needs a held item for which c(block)
            // holds; a null hand or a failed check gives no drops, and spectators never get any.
            if(!entityHuman.cn()) {
                net.minecraft.server.v1_8_R3.ItemStack tool = entityHuman.bZ();
                if (tool == null) {
                    return Collections.emptyList();
                }

                // Only return empty if the tool can't pick it up
                if (!tool.c(iblockdata.getBlock())) {
                    return Collections.emptyList();
                }
            }
        }

        net.minecraft.server.v1_8_R3.ItemStack heldItem = entityHuman.bZ();
        // Decided before the held item's hook runs, against the item as it is held now.
        boolean canHarvest = entityHuman.b(iblockdata.getBlock());

        if(heldItem != null) {
            heldItem.a(worldWrapper, iblockdata.getBlock(), blockPosition, entityHuman);
            // A hook that leaves the stack at count zero is followed by ca() on the player.
            if(heldItem.count == 0) {
                entityHuman.ca();
            }
        }

        // Read from the real world after the held item's hook and handed to the harvest call.
        TileEntity tileEntity = world.getTileEntity(blockPosition);

        if(canHarvest) {
            iblockdata.getBlock().a(worldWrapper, entityHuman, blockPosition, iblockdata, tileEntity);
        }

        // Pulling empties the shared wrapper list, so entities from this call don't carry into the
        // next one; only EntityItem entries become Bukkit stacks.
        return worldWrapper.pullAddedEntities().stream()
                .filter(e -> e instanceof  EntityItem)
                .map(e -> (EntityItem) e)
                .map(EntityItem::getItemStack)
                .map(CraftItemStack::asBukkitCopy)
                .collect(Collectors.toList());
    }

}
