/*
 * Redeems papers on right-click. The held item is matched to a Paper and checked against the
 * ItemRegistry; then the paper is redeemed, marked as used, and one item is taken from the stack.
 * An untagged paper is refused, and one already used or unknown is logged as a violation.
 */
package net.dorveza.DorvezaCore.papers;

import net.dorveza.DorvezaCore.antidupe.ItemRegistry;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class PaperListener implements Listener {

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only right-clicks, in the air or on a block, redeem; left-clicks and physical actions
        // pass through.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK)
            return;

        ItemStack item = event.getItem();
        Paper paper = BasePaper.byItem(item);
        if (paper == null)
            return;

        // The interaction is cancelled for every paper, even one that is refused, so the item's
        // normal right-click use never happens.
        event.setCancelled(true);
        Player player = event.getPlayer();

        ItemRegistry.Result result = ItemRegistry.isUsed(item);
        if (result == ItemRegistry.Result.NOT_TAGGED) {
            player.sendMessage(ChatColor.RED + "This paper is not valid!");
            return;
        }
        // Any result other than NOT_USED or NOT_TAGGED counts as a duplicate.
        if (result != ItemRegistry.Result.NOT_USED) {
            // a used or unknown paper is a duplicate
            ItemRegistry.registerViolation(player.getUniqueId(), player.getName(), item);
            player.sendMessage(ChatColor.RED + "This paper has already been used!");
            return;
        }

        // If redeeming fails or is cancelled, the paper is neither marked used nor consumed.
        if (!paper.redeem(player, item))
            return;
        // Marked used before the stack shrinks, recording the paper type's enum name.
        ItemRegistry.use(item, player, paper.getType().name());

        // A stack of 3 becomes 2; a single item empties the hand.
        if (item.getAmount() > 1) {
            item.setAmount(item.getAmount() - 1);
            player.getInventory().setItemInHand(item);
        } else {
            player.getInventory().setItemInHand(null);
        }
    }
}
