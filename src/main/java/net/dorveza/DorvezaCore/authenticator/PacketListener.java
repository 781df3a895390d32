/*
 * Cancels every outgoing SET_SLOT and WINDOW_ITEMS packet sent to a player whom Authenticator
 * reports as locked, so the client's inventory view is not updated while locked. Other players'
 * packets pass unchanged, and no incoming packets are listened to.
 */
package net.dorveza.DorvezaCore.authenticator;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListeningWhitelist;
import com.comphenix.protocol.events.PacketEvent;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.plugin.Plugin;

/**
 * Keeps the inventory packets of a locked player from replacing the QR map in slot 36
 */
public class PacketListener implements com.comphenix.protocol.events.PacketListener {

    @Override
    public void onPacketSending(PacketEvent event) {
        // Packets for players who are not locked are left untouched.
        if (!Authenticator.isUserLocked(event.getPlayer().getUniqueId()))
            return;

        event.setCancelled(true);
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {

    }

    @Override
    public ListeningWhitelist getSendingWhitelist() {
        // Only these two inventory packet types reach onPacketSending.
        return ListeningWhitelist.newBuilder().types(PacketType.Play.Server.SET_SLOT, PacketType.Play.Server.WINDOW_ITEMS).build();
    }

    @Override
    public ListeningWhitelist getReceivingWhitelist() {
        // The empty receiving whitelist means onPacketReceiving is never called.
        return ListeningWhitelist.EMPTY_WHITELIST;
    }

    @Override
    public Plugin getPlugin() {
        return DorvezaCorePlugin.getInstance();
    }
}
