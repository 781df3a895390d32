/*
 * ProtocolLib listener that cancels certain entity-spawn packets sent to players who opted into
 * no-lag. The /nolag command changes a static list of UUIDs through the static helpers. All
 * listener instances share that list and check it on every outgoing SPAWN_ENTITY packet. Incoming
 * packets are not watched.
 */
package net.dorveza.DorvezaCore.playerlag;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListeningWhitelist;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.plugin.Plugin;

public class PlayerLagPacketListener implements PacketListener {
	
	/**
	 * The list is synchronized because packet callbacks and commands may reach it from different
	 * threads. Lookups scan the whole list.
	 */
	private static List<UUID> noLag = Collections.synchronizedList(new ArrayList<>());
	
	public static void addNoLag(UUID uuid) {
		// The contains check keeps each UUID at most once, so a single remove fully clears a
		// player.
		if (!PlayerLagPacketListener.noLag.contains(uuid))
			PlayerLagPacketListener.noLag.add(uuid);
	}
	
	public static void removeNoLag(UUID uuid) {
		PlayerLagPacketListener.noLag.remove(uuid);
	}
	
	public static boolean isNoLag(UUID uuid) {
		return PlayerLagPacketListener.noLag.contains(uuid);
	}
	
	public static void clear() {
		PlayerLagPacketListener.noLag.clear();
	}
	
	private final DorvezaCorePlugin plugin;
	
	public PlayerLagPacketListener(DorvezaCorePlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void onPacketSending(PacketEvent event) {
		if (!PlayerLagPacketListener.noLag.contains(event.getPlayer().getUniqueId()))
			return;
		
		// Drop spawn packets of the object types 50 and 70 for no-lag players
		Integer objectType = event.getPacket().getIntegers().read(DorvezaCorePlugin.v18 ? 9 : 6); // 1.9+ packets have no x/y/z ints
		// For example, a player with no-lag on receives no spawn packet whose type field reads 50
		// or 70. Any other type passes through.
		if (objectType != null && (objectType == 50 || objectType == 70))
			event.setCancelled(true);
	}

	@Override
	public void onPacketReceiving(PacketEvent e) {}

	@Override
	public ListeningWhitelist getSendingWhitelist() {
		// Sending callbacks are limited to SPAWN_ENTITY, so the fixed field index above only ever
		// reads that packet's layout.
		return ListeningWhitelist.newBuilder().types(PacketType.Play.Server.SPAWN_ENTITY).build();
	}

	@Override
	public ListeningWhitelist getReceivingWhitelist() {
		// An empty receiving whitelist means onPacketReceiving is never asked to handle anything.
		return ListeningWhitelist.EMPTY_WHITELIST;
	}

	@Override
	public Plugin getPlugin() {
		return this.plugin;
	}
}
