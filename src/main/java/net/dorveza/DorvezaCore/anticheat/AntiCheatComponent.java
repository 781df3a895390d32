/*
 * Stops players from moving into or through solid blocks. Each move event is checked against the
 * destination block and, for jumps longer than one block, against the blocks crossed along the X
 * and Z axes. A failed check cancels the move and sends the player back to the last passable block
 * recorded for them. That per-player block is written only after a move passes, and is cleared by
 * teleports elsewhere and by game mode changes. A timer running every 10 ticks also pulls back
 * players found inside a solid block, and each pull-back adds to a per-player count that triggers
 * a staff broadcast.
 */
package net.dorveza.DorvezaCore.anticheat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class AntiCheatComponent extends Component implements Listener, Runnable {

    /**
     * Last passable block each player stood in, keyed by UUID; it is the target of every
     * pull-back, and with no entry no pull-back is possible.
     */
    private Map<UUID, Block> lastSafeBlocks = new ConcurrentHashMap<>();
    /**
     * Pull-backs counted per player since that player's last broadcast.
     */
    private Map<UUID, Integer> violations = new ConcurrentHashMap<>();

    /**
     * Broadcast text registered under this key so it can be localized; %player% and %t% are
     * replaced with the player name and the check type code.
     */
    private static final Localization.Message PHASE_WARN = new Localization.Message("announce.phase", "&7[&6Jordan's Anticheat&7] &6%player% &cseems to be trying to phase. &7(type %t%)");

    public AntiCheatComponent(DorvezaCorePlugin plugin) {
        super("anticheat", plugin, false);
    }

    @Override
    public void onEnable() {
        super.onEnable();
        getPlugin().getServer().getPluginManager().registerEvents(this, getPlugin());
        // Runs run() on the main thread after a 10 tick delay and then every 10 ticks.
        getPlugin().getServer().getScheduler().runTaskTimer(getPlugin(), this, 10, 10);
        Localization.getInstance().registerMessages("dorveza.anticheat", PHASE_WARN);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        // Spectators are never checked, and their safe block is not updated.
        if (event.getPlayer().getGameMode() == GameMode.SPECTATOR) {
            return;
        }

        Block from = event.getFrom().getBlock();
        Block to = event.getTo().getBlock();

        boolean actuallyTransparent = isActuallyTransparent(to.getType());
        UUID uuid = event.getPlayer().getUniqueId();

        // If the destination is solid, the move is undone and the player sent back (type 1),
        // unless the destination is the very block already recorded as safe; a player with no safe
        // block yet goes on to the other checks.
        if (!actuallyTransparent) {
            Block lastSafe = lastSafeBlocks.getOrDefault(uuid, null);
            if (lastSafe != null) {
                if (!lastSafe.equals(to)) {
                    event.setCancelled(true);
                    // Centered on the block, so the teleport target lies in the recorded block and
                    // onPlayerTeleport keeps the entry.
                    Location loc = lastSafe.getLocation().clone().add(0.5, 0, 0.5);
                    loc.setPitch(event.getPlayer().getLocation().getPitch());
                    event.getPlayer().teleport(loc, PlayerTeleportEvent.TeleportCause.PLUGIN);
                    notifyViolations(event.getPlayer(), "1");
                    return;
                }
            }
        }

        if (!from.equals(to)) {
            double distance = from.getLocation().toVector().distance(to.getLocation().toVector());
            // This is the distance between block corners, so a move to an adjacent block is
            // exactly 1 and skips the scan, while a diagonal step such as (1,0,1) is about 1.41
            // and enters it.
            if (distance > 1) {
                int initX = to.getX() - from.getX();
                // Walks i from the X offset toward zero, skipping the offset itself (the
                // destination, handled above) and stopping before zero (the origin); from x=10 to
                // x=13 gives initX=3 and checks x=12 and x=11 at the origin's Y and Z.
                for (int i = initX; i != 0; i = i + (initX < 0 ? 1 : -1)) {
                    if (i != initX) {
                        Material type = from.getWorld().getBlockAt(from.getX() + i, from.getY(), from.getZ()).getType();
                        if (!isActuallyTransparent(type)) {
                            Block lastSafe = lastSafeBlocks.getOrDefault(uuid, null);
                            // The move is cancelled even when there is no safe block to return to
                            // and no violation is counted.
                            event.setCancelled(true);
                            if (lastSafe != null) {
                                Location loc = lastSafe.getLocation().clone().add(0.5, 0, 0.5);
                                loc.setPitch(event.getPlayer().getLocation().getPitch());
                                event.getPlayer().teleport(loc, PlayerTeleportEvent.TeleportCause.PLUGIN);
                                notifyViolations(event.getPlayer(), "2x");
                            }
                            return;
                        }
                    }
                }

                // Same scan along Z, still at the origin's X, so a diagonal jump only tests the
                // two axis lines running from the origin.
                int initZ = to.getZ() - from.getZ();
                for (int i = initZ; i != 0; i = i + (initZ < 0 ? 1 : -1)) {
                    if (i != initZ) {
                        Material type = from.getWorld().getBlockAt(from.getX(), from.getY(), from.getZ() + i).getType();
                        if (!isActuallyTransparent(type)) {
                            Block lastSafe = lastSafeBlocks.getOrDefault(uuid, null);
                            event.setCancelled(true);
                            if (lastSafe != null) {
                                Location loc = lastSafe.getLocation().clone().add(0.5, 0, 0.5);
                                loc.setPitch(event.getPlayer().getLocation().getPitch());
                                event.getPlayer().teleport(loc, PlayerTeleportEvent.TeleportCause.PLUGIN);
                                notifyViolations(event.getPlayer(), "2z");
                            }
                            return;
                        }
                    }
                }
            }
        }

        // Only a destination that passed every check and is passable becomes the new safe block.
        if (actuallyTransparent) {
            lastSafeBlocks.put(uuid, to);
        }
    }

    private void notifyViolations(Player player, String type) {
        // computeIfAbsent seeds 0, then the incremented value is stored.
        violations.put(player.getUniqueId(), violations.computeIfAbsent(player.getUniqueId(), u -> 0) + 1);
        // The third pull-back broadcasts to holders of the notify permission and resets the count,
        // so a broadcast comes with every third violation.
        if (violations.get(player.getUniqueId()) > 2) {
            Bukkit.broadcast(PHASE_WARN.getMessage().replaceAll("%player%", player.getName()).replaceAll("%t%", type), "dorveza.core.anticheat.notify");
            violations.remove(player.getUniqueId());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        // putting a player back on their last safe block keeps it
        if (!event.getTo().getBlock().equals(lastSafeBlocks.get(event.getPlayer().getUniqueId()))) {
            lastSafeBlocks.remove(event.getPlayer().getUniqueId());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerGameModeChange(PlayerGameModeChangeEvent event) {
        // Any game mode change drops the safe block, so the next passable destination sets a fresh
        // one.
        lastSafeBlocks.remove(event.getPlayer().getUniqueId());
    }

    /**
     * A block counts as passable if Bukkit reports it transparent or if it is one of the listed
     * partial, climbable or liquid blocks; anything else counts as solid in every check.
     */
    private boolean isActuallyTransparent(Material material) {
        if (material.isTransparent()) {
            return true;
        }

        switch(material) {
            case SIGN_POST:
            case WALL_SIGN:
            case WOOD_PLATE:
            case GOLD_PLATE:
            case IRON_PLATE:
            case STONE_PLATE:
            case FENCE:
            case ACACIA_FENCE:
            case BIRCH_FENCE:
            case DARK_OAK_FENCE:
            case JUNGLE_FENCE:
            case SPRUCE_FENCE:
            case FENCE_GATE:
            case ACACIA_FENCE_GATE:
            case BIRCH_FENCE_GATE:
            case DARK_OAK_FENCE_GATE:
            case JUNGLE_FENCE_GATE:
            case SPRUCE_FENCE_GATE:
            case NETHER_BRICK_STAIRS:
            case SMOOTH_STAIRS:
            case QUARTZ_STAIRS:
            case BRICK_STAIRS:
            case SANDSTONE_STAIRS:
            case COBBLESTONE_STAIRS:
            case PURPUR_STAIRS:
            case RED_SANDSTONE_STAIRS:
            case STEP:
            case WOOD_STAIRS:
            case ACACIA_STAIRS:
            case BIRCH_WOOD_STAIRS:
            case DARK_OAK_STAIRS:
            case JUNGLE_WOOD_STAIRS:
            case SPRUCE_WOOD_STAIRS:
            case TRAP_DOOR:
            case BOOKSHELF:
            case CHEST:
            case TRAPPED_CHEST:
            case DAYLIGHT_DETECTOR:
            case BANNER:
            case STANDING_BANNER:
            case WALL_BANNER:
            case LADDER:
            case SIGN:
            case WOOD_DOOR:
            case WOOD_STEP:
            case SAPLING:
            case WOOD_BUTTON:
            case STONE_BUTTON:
            case CARPET:
            case WATER:
            case STATIONARY_WATER:
            case LAVA:
            case STATIONARY_LAVA:
            case BED:
            case HOPPER:
            case ANVIL:
            case PURPUR_SLAB:
            case STONE_SLAB2:
            case ENDER_CHEST:
            case CACTUS:
            case WEB:
            case SOUL_SAND:
            case CAULDRON:
            case COBBLE_WALL:
            case STAINED_GLASS_PANE:
            case IRON_FENCE:
            case NETHER_FENCE:
                return true;
        }
        return false;
    }

    @Override
    public void run() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Catches players who are inside a solid block between move events.
            if (player.getGameMode() != GameMode.SPECTATOR && !isActuallyTransparent(player.getLocation().getBlock().getType())) {
                Block lastSafe = lastSafeBlocks.getOrDefault(player.getUniqueId(), null);
                // Without a recorded safe block the player is left in place and no violation is
                // counted.
                if (lastSafe == null) {
                    continue;
                }

                Location loc = lastSafe.getLocation().clone().add(0.5, 0, 0.5);
                player.teleport(loc, PlayerTeleportEvent.TeleportCause.PLUGIN);
                notifyViolations(player, "3");
            }
        }
    }
}
