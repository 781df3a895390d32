/*
 * Rewrites the custom names of armour stands, separately for each viewing player, to show cached
 * duel results on hub servers. The sending whitelist requests entity metadata packets only when
 * this instance's name starts with "hub-". For each such packet, onPacketSending checks that the
 * entity is an armour stand in the viewer's world. It replaces a name holding %pds-N% (the
 * viewer's own duels) or %gds-N% (global duels) with the Nth cached duel formatted by getDuelLine,
 * then swaps the edited copy into the event.
 */
package net.dorveza.DorvezaCore.utility.packet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListeningWhitelist;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.duels.gui.DuelStatCache;

import org.bukkit.ChatColor;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class HologramPacketListener implements PacketListener {

    @Override
    public void onPacketSending(PacketEvent packetEvent) {
        // Guards against other packet types, even though the whitelist requests only this one.
        if (!packetEvent.getPacketType().equals(PacketType.Play.Server.ENTITY_METADATA)) {
            return;
        }

        Player p = packetEvent.getPlayer();

        // Edits go to a deep copy, so the original packet object stays unmodified and only this
        // event carries the rewritten names.
        PacketContainer packet = packetEvent.getPacket().deepClone();

        Integer id = packet.getIntegers().read(0);
        boolean isArmourStand = false;
        // Linear scan of every armour stand in the viewer's world; metadata for any other entity
        // passes through unchanged.
        for (ArmorStand stand : p.getWorld().getEntitiesByClass(ArmorStand.class)) {
            if (stand.getEntityId() == id) {
                isArmourStand = true;
                break;
            }
        }

        if (!isArmourStand) {
            return;
        }

        List<WrappedWatchableObject> metadata = packet.getWatchableCollectionModifier().read(0);
        Pattern personalDuelStats = Pattern.compile("%pds-(\\d+)%"), globalDuelStats = Pattern.compile("%gds-(\\d+)%");
        for (WrappedWatchableObject wrappedWatchableObject : metadata) {
            // index 2 holds the custom name shown by the hologram
            if (wrappedWatchableObject.getIndex() != 2) {
                continue;
            }

            Matcher m1, m2;
            int line;
            List<DuelStatCache.Duel> cache;
            DuelStatCache.Duel duel;
            // N is 1-based: with "%pds-3%" and five cached duels, cache.get(2) is shown as "#3:
            // ..."; with only two cached, the name becomes "-". The whole name is replaced, not
            // just the placeholder.
            if ((m1 = personalDuelStats.matcher(wrappedWatchableObject.getValue().toString())).find()) {
                line = Integer.parseInt(m1.group(1));
                cache = DuelStatCache.get().getCache(p.getUniqueId());

                if (cache.size() < line) {
                    wrappedWatchableObject.setValue("-");
                    // Skips the global check for this entry, since the name now holds only "-".
                    continue;
                }

                duel = cache.get(line - 1);
                wrappedWatchableObject.setValue(getDuelLine(duel, line));
            }

            // Runs on the value as possibly rewritten above, and a rewritten name no longer holds
            // a placeholder, so only the personal match applies when both appear.
            if ((m2 = globalDuelStats.matcher(wrappedWatchableObject.getValue().toString())).find()) {
                line = Integer.parseInt(m2.group(1));
                cache = DuelStatCache.get().getCache();

                if (cache.size() < line) {
                    wrappedWatchableObject.setValue("-");
                    continue;
                }

                duel = cache.get(line - 1);
                wrappedWatchableObject.setValue(getDuelLine(duel, line));
            }
        }

        // Writes the edited list back and hands the copy to ProtocolLib in place of the original.
        packet.getWatchableCollectionModifier().write(0, metadata);
        packetEvent.setPacket(packet);

    }

    @Override
    public void onPacketReceiving(PacketEvent packetEvent) {

    }

    @Override
    public ListeningWhitelist getSendingWhitelist() {
        ListeningWhitelist.Builder b = ListeningWhitelist.newBuilder();
        List<PacketType> types = new ArrayList<>();
        // On instances not named "hub-..." the type list stays empty, so no metadata packets are
        // routed to this listener.
        if (CoreSettings.getInstance().getThisInstance().startsWith("hub-")) {
            types.add(PacketType.Play.Server.ENTITY_METADATA);
        }
        b.types(types);
        return b.build();
    }

    @Override
    public ListeningWhitelist getReceivingWhitelist() {
        return ListeningWhitelist.EMPTY_WHITELIST;
    }

    @Override
    public Plugin getPlugin() {
        return DorvezaCorePlugin.getInstance();
    }

    /**
     * Builds "#N: sender vs receiver" with an aqua prefix and a white "vs". A null winner leaves
     * both names yellow, true marks the sender green and the receiver red, and false does the
     * reverse.
     */
    private String getDuelLine(final DuelStatCache.Duel duel, final int line) {
        StringBuilder sb = new StringBuilder();
        sb.append(ChatColor.AQUA);
        sb.append("#");
        sb.append(line);
        sb.append(": ");

        if (duel.getWinner() == null) {
            sb.append(ChatColor.YELLOW);
            sb.append(duel.getSenderName());
            sb.append(ChatColor.WHITE);
            sb.append(" vs ");
            sb.append(ChatColor.YELLOW);
            sb.append(duel.getReceiverName());
        } else if (duel.getWinner()) {
            sb.append(ChatColor.GREEN);
            sb.append(duel.getSenderName());
            sb.append(ChatColor.WHITE);
            sb.append(" vs ");
            sb.append(ChatColor.RED);
            sb.append(duel.getReceiverName());
        } else {
            sb.append(ChatColor.RED);
            sb.append(duel.getSenderName());
            sb.append(ChatColor.WHITE);
            sb.append(" vs ");
            sb.append(ChatColor.GREEN);
            sb.append(duel.getReceiverName());
        }

        return sb.toString();
    }
}
