/*
 * Blocks tab completion requests whose typed text contains "/to". The receiving whitelist asks
 * ProtocolLib only for client TAB_COMPLETE packets, and cancelling the event keeps such a request
 * from reaching the server; nothing is listened for on the sending side.
 */
package net.dorveza.DorvezaCore.utility.packet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListeningWhitelist;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import java.util.ArrayList;
import java.util.List;

import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.plugin.Plugin;

public class DebugWEPacketListener implements PacketListener {

    @Override
    public void onPacketSending(PacketEvent packetEvent) {

    }

    @Override
    public void onPacketReceiving(PacketEvent packetEvent) {
        // The first string field is the text being completed, and the check is a plain substring
        // match, so "/top" or "/to" anywhere in the text is cancelled as well.
        if (!packetEvent.getPacket().getStrings().read(0).contains("/to")) {
            return;
        }

        packetEvent.setCancelled(true);
    }

    @Override
    public ListeningWhitelist getSendingWhitelist() {
        return ListeningWhitelist.EMPTY_WHITELIST;
    }

    @Override
    public ListeningWhitelist getReceivingWhitelist() {
        ListeningWhitelist.Builder b = ListeningWhitelist.newBuilder();
        List<PacketType> types = new ArrayList<>();
        types.add(PacketType.Play.Client.TAB_COMPLETE);
        b.types(types);
        return b.build();
    }

    @Override
    public Plugin getPlugin() {
        return DorvezaCorePlugin.getInstance();
    }
}
