/*
 * Money papers carry an amount as an extra final lore line, and redeeming one runs the economy
 * give command from the console for that amount.
 */
package net.dorveza.DorvezaCore.papers;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MoneyPaper extends BasePaper {
    MoneyPaper(String handle, Material material, String itemName, List<String> itemLore, boolean isEnchanted) {
        super(handle, material, itemName, itemLore, isEnchanted);
    }

    @Override
    public Type getType() {
        return Type.MONEY;
    }

    @Override
    public boolean redeem(Player player, ItemStack item) {

        PaperRedeemEvent evt = new PaperRedeemEvent(item, player);
        Bukkit.getPluginManager().callEvent(evt);
        // If a listener cancels PaperRedeemEvent, no money is given and false is returned.
        if (evt.isCancelled())
            return false;

        List<String> lore = item.getItemMeta().getLore();
        String[] split = ChatColor.stripColor(lore.get(lore.size() - 1)).split(" ");
        double amount;
        try {
            // Example: "Money: $ 250" splits to "Money:", "$" and "250", which parses to 250.0, so
            // the console runs "eco give <player> 250.0".
            amount = Double.parseDouble(split[split.length - 1]);
        } catch (Exception e) {
            // A last word that does not parse, such as a text param, becomes 0; the command still
            // runs and true is returned.
            amount = 0;
        }
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "eco give " + player.getName() + " " + amount);
        return true;
    }

    @Override
    public ItemStack getPaper(Object param) {
        ItemStack is = super.getPaper(param);
        ItemMeta meta = is.getItemMeta();
        List<String> lore = new ArrayList<>(meta.getLore());
        // The space after "$" keeps the amount as a separate last word for redeem to parse.
        lore.add(ChatColor.AQUA + "Money: " + ChatColor.WHITE + "$ " + param);
        meta.setLore(lore);
        is.setItemMeta(meta);
        return is;
    }

    @Override
    public boolean isPaper(ItemStack item) {
        if (item == null || !item.getType().equals(material)) return false;
        if (!item.hasItemMeta())
            return false;
        ItemMeta meta = item.getItemMeta();

        if (meta.getDisplayName() == null || !meta.getDisplayName().equals(itemName))
            return false;
        if (!meta.hasLore())
            return false;
        // The configured lines must match the item's first lines in order; only then is the final
        // line checked for the money prefix.
        int x = 0;
        List<String> lore = meta.getLore();
        for (String s : itemLore)
            if (x >= lore.size() || !lore.get(x).equals(s)) return false;
        else x++;
        return ChatColor.stripColor(lore.get(lore.size() - 1)).startsWith("Money: ");
    }
}
