/* Stand-in (not part of WorldEdit): what a player's //pos1, //pos2 and //copy do, for the stand-in server. */
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.session.ClipboardHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.HostOutput;
import org.bukkit.entity.Player;

public final class WorldEditStandIn {
    /** The corners each player selected (//pos1, //pos2), by lower-case name. */
    private static final Map<String, Location[]> SELECTIONS = new ConcurrentHashMap<>();

    private WorldEditStandIn() {
    }

    /** //pos1 (corner 0) or //pos2 (corner 1): the player's session starts (if it had not) and the corner is set. */
    public static void select(Player player, int corner, Location at) {
        WorldEdit.getInstance().getSessionManager().get(player.getName());
        SELECTIONS.computeIfAbsent(player.getName().toLowerCase(), k -> new Location[2])[corner] = at;
        HostOutput.print("[" + player.getName() + "] " + (corner == 0 ? "First" : "Second") + " position set to ("
                + at.getBlockX() + ", " + at.getBlockY() + ", " + at.getBlockZ() + ").");
    }

    /** //copy: copies the selected region, if both corners are set. */
    public static void copy(Player player) {
        Location[] corners = SELECTIONS.get(player.getName().toLowerCase());
        if (corners == null || corners[0] == null || corners[1] == null) {
            HostOutput.print("[" + player.getName() + "] Make a region selection first.");
            return;
        }
        copy(player, corners[0], corners[1]);
    }

    /** Copies the blocks between two corners in the player's world, relative to where the player stands. */
    public static void copy(Player player, Location pos1, Location pos2) {
        // Blocks are read from the player's world; the corners' own worlds are ignored.
        org.bukkit.World world = player.getWorld();
        Vector min = new Vector(Math.min(pos1.getX(), pos2.getX()), Math.min(pos1.getY(), pos2.getY()), Math.min(pos1.getZ(), pos2.getZ()));
        Vector max = new Vector(Math.max(pos1.getX(), pos2.getX()), Math.max(pos1.getY(), pos2.getY()), Math.max(pos1.getZ(), pos2.getZ()));
        Location at = player.getLocation();
        // The origin is the exact player position, unlike WorldEdit's block-aligned placement
        // position.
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
