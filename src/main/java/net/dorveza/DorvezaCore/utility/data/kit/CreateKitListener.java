/*
 * Guards and saves the kit-editing inventory. A click handler blocks slots 40 and above. A close
 * handler takes the first 40 slots as the kit's items, registers and saves the kit through
 * Kits.addKit, and sends the player the translated confirmation. Both handlers act only when the
 * inventory's holder is a CreateKitInventoryHolder.
 */
package net.dorveza.DorvezaCore.utility.data.kit;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dorveza.DorvezaCore.utility.UtilityComponent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

public class CreateKitListener implements Listener {
    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getInventory().getHolder() instanceof CreateKitInventoryHolder)) {return;}
        // Slot indexes 40 and above are locked, matching the 40-slot cut made on close; lower
        // slots can be edited freely.
        if (e.getSlot() >= 40) {e.setCancelled(true);}
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!(e.getInventory().getHolder() instanceof CreateKitInventoryHolder)) {return;}
        // Only players get the confirmation message, so other closers are skipped before anything
        // is saved.
        if (!(e.getPlayer() instanceof Player)) {return;}

        Kits.Kit kit = ((CreateKitInventoryHolder) e.getInventory().getHolder()).getKit();
        ItemStack[] orig = e.getInventory().getContents();
        ItemStack[] contents;
        if (orig.length == 0) {contents = new ItemStack[0];} else {
            // Keeps at most the first 40 slots: a 54-slot inventory yields 40 items, and a 27-slot
            // one keeps all 27.
            contents = Arrays.copyOfRange(orig, 0, orig.length > 40 ? 40 : orig.length);
        }

        kit.setItems(contents);

        // addKit replaces any kit with the same lower-cased name and triggers an asynchronous save
        // of every kit.
        Kits.addKit(kit);

        String tl = UtilityComponent.tl("createkit.saved");
        Pattern p = Pattern.compile("%kit%");
        Matcher matcher = p.matcher(tl);
        // Replaces every %kit% placeholder in the translated text with the kit's name.
        while (matcher.find()) {tl = tl.replaceAll("%kit%", kit.getName()); matcher = p.matcher(tl);}
        e.getPlayer().sendMessage(tl);
    }
}
