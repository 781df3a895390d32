/*
 * Lets players who are not in creative mode break end portal frames by watching the block-dig
 * packets clients send. When a dig starts on a frame within reach, a task on the main thread fires
 * a BlockBreakEvent that other plugins may cancel. If the event goes through, the block becomes
 * air and a frame item drops. Only received BLOCK_DIG packets are whitelisted, and the sending
 * side does nothing.
 */
package net.dorveza.DorvezaCore.utility.packet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListeningWhitelist;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class EnderPortalFramePacketListener implements PacketListener {

    private final Plugin plugin;

    public EnderPortalFramePacketListener(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onPacketSending(PacketEvent packetEvent) {

    }

    @Override
    public void onPacketReceiving(PacketEvent packetEvent) {
        PacketContainer packet = packetEvent.getPacket();
        // Other dig stages are ignored. The frame breaks on the first hit, with no digging time.
        if (packet.getPlayerDigTypes().read(0) != EnumWrappers.PlayerDigType.START_DESTROY_BLOCK) {
            return;
        }

        Player player = packetEvent.getPlayer();
        // The position is read on the packet thread and captured, along with the player, for the
        // task.
        BlockPosition position = packet.getBlockPositionModifier().read(0);

        // packets arrive off the main thread, the world is only touched on it
        new BukkitRunnable() {
            @Override
            public void run() {
                // Re-checked on the main thread because the player may have left or changed mode
                // since the packet arrived. Creative players are left to break blocks normally.
                if (!player.isOnline() || player.getGameMode() == GameMode.CREATIVE) {
                    return;
                }

                Block block = player.getWorld().getBlockAt(position.getX(), position.getY(), position.getZ());
                if (block.getType() != Material.ENDER_PORTAL_FRAME) {
                    return;
                }

                // out of reach: ignore
                if (block.getLocation().add(0.5, 0.5, 0.5).distanceSquared(player.getLocation()) > 64) {
                    return;
                }

                // A normal break event lets protection plugins cancel this break as they would any
                // other.
                BlockBreakEvent event = new BlockBreakEvent(block, player);
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) {
                    return;
                }

                block.setType(Material.AIR);
                // The drop is always one new frame, whatever tool was used.
                block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(Material.ENDER_PORTAL_FRAME));
            }
        }.runTask(plugin);
    }

    @Override
    public ListeningWhitelist getSendingWhitelist() {
        return ListeningWhitelist.EMPTY_WHITELIST;
    }

    @Override
    public ListeningWhitelist getReceivingWhitelist() {
        ListeningWhitelist.Builder b = ListeningWhitelist.newBuilder();
        List<PacketType> types = new ArrayList<>();
        // Only the client's block-dig packet reaches onPacketReceiving.
        types.add(PacketType.Play.Client.BLOCK_DIG);
        b.types(types);
        return b.build();
    }

    @Override
    public Plugin getPlugin() {
        return plugin;
    }
}
