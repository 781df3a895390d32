/*
 * Records the two end points of an arena a player is building. A right-click on a block is used
 * only when that player has a DuelArenaBuilder. The first click stores P1 and the second stores
 * P2, after which the builder is written to the database.
 */
package net.dorveza.DorvezaCore.duels.listener;

import net.dorveza.DorvezaCore.duels.DuelsComponent;
import net.dorveza.DorvezaCore.duels.data.DuelArenaBuilder;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.util.Vector;

public class DuelArenaClickListener implements Listener {

    @EventHandler(ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent e) {
        if (!e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            return;
        }

        DuelArenaBuilder duelArenaBuilder = DuelArenaBuilder.get(e.getPlayer());
        if (duelArenaBuilder == null) {
            return;
        }
        // The offset puts the point at the centre of the clicked block's top face. For example, a
        // block at (10, 64, -3) gives (10.5, 65, -2.5).
        Location loc = e.getClickedBlock().getLocation().add(new Vector(0.5d, 1.0d, 0.5d));
        if (duelArenaBuilder.getP1() == null) {
            e.setCancelled(true);
            duelArenaBuilder.setP1(loc);
            e.getPlayer().sendMessage(DuelsComponent.tl("duelarena.select-p2"));
        } else if (duelArenaBuilder.getP2() == null) {

            // Clicking the P1 block again is ignored and the event is left uncancelled, so P2
            // always differs from P1.
            if (duelArenaBuilder.getP1().equals(loc)) {
                return;
            }

            e.setCancelled(true);
            duelArenaBuilder.setP2(loc);

            // The completion message is sent only when the write reports success.
            if (duelArenaBuilder.writeToDatabase()) {
                e.getPlayer().sendMessage(DuelsComponent.tl("duelarena.done"));
            }
        }
    }

}
