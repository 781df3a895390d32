/*
 * Cancels any flow of lava into a block that is not air, so lava only spreads into empty space.
 * Every flow event's source and target types are logged. With ignoreCancelled false, flows already
 * cancelled elsewhere are still checked and logged.
 */
package net.dorveza.DorvezaCore.utility.listener;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPhysicsEvent;

public class LavaListener implements Listener {

    @EventHandler(
            ignoreCancelled = false
    )
    public void on(BlockFromToEvent event) {
        Block block = event.getBlock();
        Block toBlock = event.getToBlock();

        // Matching on the name covers every material whose name contains LAVA, not only
        // Material.LAVA.
        if (block.getType().name().contains("LAVA") &&
                !toBlock.getType().equals(Material.AIR)
                ) {
            Bukkit.getLogger().info("got here");
            event.setCancelled(true);
        }

        // Runs for every flow event, including water and cancelled ones.
        Bukkit.getLogger().info("FROMTO: " +
                block.getType().name() + " - " + toBlock.getType().name()
        );
    }

    public void onBlockPhysics(BlockPhysicsEvent event) {
    }

    /**
     * Reports whether any of the six face-adjacent blocks is exactly Material.LAVA. Diagonal
     * neighbours are not checked.
     */
    private boolean checkForm(Block block) {
        List<BlockFace> faces = Arrays.asList(BlockFace.UP, BlockFace.DOWN,
                BlockFace.EAST, BlockFace.NORTH, BlockFace.WEST, BlockFace.SOUTH);

        for (BlockFace face : faces) {
            if (block.getRelative(face).getType()
                    .equals(Material.LAVA)) {
                return true;
            }
        }
        return false;
    }

}
