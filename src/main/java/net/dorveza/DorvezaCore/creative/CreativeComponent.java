/*
 * Registers this component as a Bukkit listener on enable and attaches a ProtocolLib packet
 * listener that drops one kind of outgoing world-event packet before it reaches clients. The
 * packet listener watches only WORLD_EVENT packets going from server to client and ignores all
 * incoming packets. Disabling defers entirely to the base Component.
 */
package net.dorveza.DorvezaCore.creative;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListeningWhitelist;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import net.dorveza.DorvezaCore.Component;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class CreativeComponent extends Component implements Listener {

    public CreativeComponent(JavaPlugin plugin) {
        super("creative", plugin, false);
    }

    @Override
    public void onEnable() {
        super.onEnable();

        // Listeners
        getPlugin().getServer().getPluginManager().registerEvents(this, getPlugin());

        // Cancels outgoing world events with id 1038
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketListener() {
            @Override
            public void onPacketSending(PacketEvent event) {
                // The first integer field of the WORLD_EVENT packet is taken as its event id and
                // compared by value after unboxing.
                Integer id = event.getPacket().getIntegers().read(0);
                if (id == 1038) {
                    event.setCancelled(true);
                }
            }

            @Override
            public void onPacketReceiving(PacketEvent event) {
            }

            @Override
            public ListeningWhitelist getSendingWhitelist() {
                // Limiting the sending whitelist to WORLD_EVENT means onPacketSending sees only
                // that packet type, so integer index 0 always refers to its layout.
                return ListeningWhitelist.newBuilder().types(PacketType.Play.Server.WORLD_EVENT).build();
            }

            @Override
            public ListeningWhitelist getReceivingWhitelist() {
                // With an empty receiving whitelist, onPacketReceiving is never called.
                return ListeningWhitelist.EMPTY_WHITELIST;
            }

            @Override
            public Plugin getPlugin() {
                // The qualified this is needed because an unqualified getPlugin() here would call
                // this same method.
                return CreativeComponent.this.getPlugin();
            }
        });
    }

    @Override
    public void onDisable() {
        super.onDisable();
    }
}
