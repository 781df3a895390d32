/* Stand-in (not part of WorldEdit): what a player's //pos1, //pos2 and //copy do, for the stand-in server. */
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.session.ClipboardHolder;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.HostOutput;
import org.bukkit.entity.Player;

public final class WorldEditStandIn {
    private WorldEditStandIn() {
    }

    /** Copies the blocks between two corners in the player's world, relative to where the player stands. */
    public static void copy(Player player, Location pos1, Location pos2) {
        org.bukkit.World world = player.getWorld();
        Vector min = new Vector(Math.min(pos1.getX(), pos2.getX()), Math.min(pos1.getY(), pos2.getY()), Math.min(pos1.getZ(), pos2.getZ()));
        Vector max = new Vector(Math.max(pos1.getX(), pos2.getX()), Math.max(pos1.getY(), pos2.getY()), Math.max(pos1.getZ(), pos2.getZ()));
        Location at = player.getLocation();
        BlockArrayClipboard clipboard = new BlockArrayClipboard(min, max, new Vector(at.getX(), at.getY(), at.getZ()));
        int count = 0;
        for (int x = min.getBlockX(); x <= max.getBlockX(); x++) {
            for (int y = min.getBlockY(); y <= max.getBlockY(); y++) {
                for (int z = min.getBlockZ(); z <= max.getBlockZ(); z++) {
                    clipboard.setBlock(new Vector(x, y, z), world.getBlockAt(x, y, z).getType().name());
                    count++;
                }
            }
        }
        LocalSession session = WorldEdit.getInstance().getSessionManager().get(player.getName());
        session.setSelectionWorld(new BukkitWorld(world));
        session.setClipboard(new ClipboardHolder(clipboard));
        HostOutput.print("[" + player.getName() + "] " + count + " block(s) were copied.");
    }
}
