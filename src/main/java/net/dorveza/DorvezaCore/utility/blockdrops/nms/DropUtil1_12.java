/*
 * Works out on a 1.12 server which items the given player would get from the given block, as
 * Bukkit item stacks. It first checks game mode and command or structure blocks and returns
 * nothing when they rule the break out. It then runs the held item's a(...) hook and, when
 * hasBlock allows, the block's harvest call against a cached DropWorldWrapper1_12, whose addEntity
 * gathers entities instead of adding them to the real world. The gathered item entities are pulled
 * from the wrapper and copied into Bukkit stacks.
 */
package net.dorveza.DorvezaCore.utility.blockdrops.nms;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.server.v1_12_R1.BlockCommand;
import net.minecraft.server.v1_12_R1.BlockPosition;
import net.minecraft.server.v1_12_R1.BlockStructure;
import net.minecraft.server.v1_12_R1.Blocks;
import net.minecraft.server.v1_12_R1.EntityHuman;
import net.minecraft.server.v1_12_R1.EntityItem;
import net.minecraft.server.v1_12_R1.EntityPlayer;
import net.minecraft.server.v1_12_R1.IBlockData;
import net.minecraft.server.v1_12_R1.TileEntity;
import net.minecraft.server.v1_12_R1.World;
import net.minecraft.server.v1_12_R1.WorldServer;
import net.dorveza.DorvezaCore.utility.blockdrops.DropUtil;
import net.dorveza.DorvezaCore.utility.blockdrops.nms.worldwrapper.DropWorldWrapper1_12;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class DropUtil1_12 extends DropUtil {

    @Override
    public List<ItemStack> getDrops(Player player, Block block) {
        BlockPosition blockPosition = new BlockPosition(block.getX(), block.getY(), block.getZ());
        WorldServer world = ((CraftWorld) block.getWorld()).getHandle();
        IBlockData iblockdata = world.getType(blockPosition);
        EntityPlayer entityHuman = ((CraftPlayer) player).getHandle();

        // Air has nothing to drop, so the method returns before any wrapper is fetched.
        if(iblockdata.getBlock() == Blocks.AIR) {
            return Collections.emptyList();
        }

        // Read from the real world and later handed to the block's harvest call.
        TileEntity tileEntity = world.getTileEntity(blockPosition);

        // The wrapper is cached per world, so every call for that world shares one gathered-entity
        // list; the pull at the end empties it for the next call.
        DropWorldWrapper1_12 worldWrapper = DropWorldWrapper1_12.get(world);

        // Command and structure blocks only go on for a creative operator; anyone else takes the
        // else branch and gets no drops.
        if ((!(iblockdata.getBlock() instanceof BlockCommand) && !(iblockdata.getBlock() instanceof BlockStructure)) || entityHuman.isCreativeAndOp()) {
            if (player.getGameMode() == GameMode.ADVENTURE || player.getGameMode() == GameMode.SPECTATOR) {
                if(player.getGameMode() == GameMode.SPECTATOR) {
                    return Collections.emptyList();
                }
                // Spectators never get drops; an adventure player for whom dk() is false needs a
                // non-empty main-hand tool for which tool.a(block) holds, or the result is empty.
                if (!entityHuman.dk()) {
                    net.minecraft.server.v1_12_R1.ItemStack tool = entityHuman.getItemInMainHand();
                    if (tool.isEmpty()) {
                        return Collections.emptyList();
                    }

                    // Only return empty if the tool can't pick it up
                    if (!tool.a(iblockdata.getBlock())) {
                        return Collections.emptyList();
                    }
                }
            }

            net.minecraft.server.v1_12_R1.ItemStack heldItem = entityHuman.getItemInMainHand();
            // The copy is taken before the held item's a(...) hook below, so the harvest call sees
            // the item as it was; an empty hand passes the static ItemStack.a instead of cloning.
            net.minecraft.server.v1_12_R1.ItemStack heldItemCopy = heldItem.isEmpty() ? net.minecraft.server.v1_12_R1.ItemStack.a : heldItem.cloneItemStack();
            // Decided before the held item's hook runs, from the block state read above.
            boolean canHarvest = entityHuman.hasBlock(iblockdata);

            if (!heldItem.isEmpty()) {
                // Runs against the wrapper, so anything this hook adds is gathered with the drops
                // and sorted out by the filter below.
                heldItem.a(worldWrapper, iblockdata, blockPosition, entityHuman);
            }

            if (canHarvest) {
                iblockdata.getBlock().a(worldWrapper, entityHuman, blockPosition, iblockdata, tileEntity, heldItemCopy);
            }

            // Only item entities count; if the harvest added three entities of which two are
            // EntityItem, two stacks come back and the wrapper's list is left empty.
            return worldWrapper.pullAddedEntities().stream()
                    .filter(e -> e instanceof  EntityItem)
                    .map(e -> (EntityItem) e)
                    .map(EntityItem::getItemStack)
                    .map(CraftItemStack::asBukkitCopy)
                    .collect(Collectors.toList());
        } else {
            // Flag 3 is passed as is, with the unchanged state as both old and new, on the real
            // world; then no drops are reported.
            world.notify(blockPosition, iblockdata, iblockdata, 3);
            return Collections.emptyList();
        }
    }

    private boolean breakBlock(BlockPosition blockPosition, World world, EntityHuman entityHuman) {
        IBlockData iblockdata = world.getType(blockPosition);
        iblockdata.getBlock().a(world, blockPosition, iblockdata, entityHuman);
        boolean removed = world.setAir(blockPosition);

        if (removed) {
            iblockdata.getBlock().postBreak(world, blockPosition, iblockdata);
        }

        return removed;
    }

    private void setCaptureDrops (World world, List<EntityItem> captureDrops) {
        try {
            Field field = World.class.getDeclaredField("captureDrops");
            field.setAccessible(true);
            field.set(world, captureDrops);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private List<EntityItem> getCaptureDrops (World world) {
        try {
            Field field = World.class.getDeclaredField("captureDrops");
            field.setAccessible(true);
            return (List<EntityItem>)field.get(world);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
