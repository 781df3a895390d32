/* Stand-in for ProtocolLib (no registry serves it): a packet on its way to or from a player. */
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import org.bukkit.entity.Player;

public class PacketEvent {
    private PacketContainer packet;
    private final Player player;
    private boolean cancelled;

    private PacketEvent(PacketContainer packet, Player player) {
        this.packet = packet;
        this.player = player;
    }

    public static PacketEvent fromServer(PacketContainer packet, Player recipient) {
        return new PacketEvent(packet, recipient);
    }

    public static PacketEvent fromClient(PacketContainer packet, Player client) {
        return new PacketEvent(packet, client);
    }

    public PacketContainer getPacket() {
        return packet;
    }

    public void setPacket(PacketContainer packet) {
        if (packet == null) throw new IllegalArgumentException("Cannot set packet to null");
        if (packet.getType() != this.packet.getType()) throw new IllegalArgumentException("Cannot change the packet type");
        this.packet = packet;
    }

    public PacketType getPacketType() {
        return packet.getType();
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Cancelling always succeeds in this stub, which has no read-only state, unlike ProtocolLib,
     * whose read-only events throw here.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
