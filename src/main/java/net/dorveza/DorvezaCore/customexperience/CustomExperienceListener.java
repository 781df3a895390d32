/*
 * Sets the experience dropped by a broken block from CustomExperienceData, keyed by the block's
 * material.
 */
package net.dorveza.DorvezaCore.customexperience;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class CustomExperienceListener implements Listener {

    /**
     * HIGH priority runs after lower-priority listeners; cancelled breaks are skipped.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onBlockBreak(BlockBreakEvent event) {
        Integer experience = CustomExperienceData.getInstance().getExperience(event.getBlock().getType());
        // With no entry for the material, the normal drop stays; with 5 set for a material,
        // breaking it drops 5.
        if (experience != null) {
            event.setExpToDrop(experience);
        }
    }
}
