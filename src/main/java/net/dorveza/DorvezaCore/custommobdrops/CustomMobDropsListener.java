/*
 * Replaces a dying mob's drops with at most one item chosen from the configured entries for its
 * entity type, using one random roll over the entries' cumulative chances.
 */
package net.dorveza.DorvezaCore.custommobdrops;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

public class CustomMobDropsListener implements Listener {

    private final CustomMobDropsComponent component;

    public CustomMobDropsListener(CustomMobDropsComponent component) {
        this.component = component;
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onEntityDeath(EntityDeathEvent event) {
        try {
            // A death whose last damage cause is CUSTOM keeps its normal drops. Any exception
            // here, for example when there is no last damage cause, is swallowed and the death is
            // handled as normal.
            if (event.getEntity().getLastDamageCause().getCause().equals(EntityDamageEvent.DamageCause.CUSTOM)) {
                return;
            }
        } catch (Throwable e) { }

        Collection<MobDrops.Entry> entries = MobDrops.get(event.getEntityType());
        if (entries.isEmpty()) return;

        List<ItemStack> drops = event.getDrops();
        // Vanilla drops are cleared as soon as the type has entries, even if the roll below picks
        // nothing.
        drops.clear();

        // Cumulative pick: with chances 0.2 and 0.5, v = 0.6 passes the first entry (tot 0.2) and
        // lands on the second (tot 0.7). Any v above 0.7 gives no drop.
        double v = ThreadLocalRandom.current().nextDouble();
        double tot = 0D;
        for (MobDrops.Entry entry : entries) {
            tot += entry.getChance();
            if (v <= tot) {
                // The template is cloned so that setting the amount does not change the shared
                // entry.
                ItemStack clone = entry.getItemStack().clone();
                // nextInt's upper bound is exclusive, so the +1 makes maxQuantity reachable; min 1
                // and max 3 yield 1, 2 or 3.
                clone.setAmount(ThreadLocalRandom.current().nextInt(entry.getMinQuantity(), entry.getMaxQuantity() + 1));
                drops.add(clone);
                break;
            }
        }
    }
}
