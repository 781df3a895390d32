/*
 * Shows a player's filtered item types as a paged GUI of clickable icons, one per material and
 * durability pair, with up to 36 per page. Clicking an icon moves its pair from the filter to the
 * removed set and reopens page one. The bucket closes the view and opens an add-items inventory
 * whose contents join the filter when it is closed. All state is read from and written back to
 * ItemFilterManager.
 */
package net.dorveza.DorvezaCore.itemfilter;

import com.google.common.collect.Multimap;

import java.util.function.BiConsumer;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.guis.dynamicnew.DynamicGui;
import net.dorveza.DorvezaCore.utility.ItemBuilder;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class ItemFilterGUI extends DynamicGui {

    /**
     * These messages are registered with Localization in the constructor, each with a key and a
     * colour-coded default text.
     */
    private static final Localization.Message ITEM_ADDED = new Localization.Message("item-filter.added", "&aItems added!");
    private static final Localization.Message ITEM_REMOVED = new Localization.Message("item-filter.removed", "&aItem removed!");
    private static final Localization.Message CANNOT_ADD = new Localization.Message("item-filter.cannot-add", "&cItems with lore, names, or enchantments cannot be filtered!");

    /**
     * Template for the add button; the constructor places a clone of it in slot 49.
     */
    private static final ItemStack BUCKET =
            new ItemBuilder(Material.BUCKET)
                    .setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Add Items")
                    .addItemFlags(ItemFlag.values())
                    .build();

    private static final ItemStack BACK =
            new ItemBuilder(Material.ARROW)
                    .setDisplayName(
                            net.md_5.bungee.api.ChatColor.YELLOW + "" + net.md_5.bungee.api.ChatColor.GOLD
                                    + "Go Back")
                    .build();

    private static final ItemStack NEXT =
            new ItemBuilder(Material.ARROW)
                    .setDisplayName(
                            net.md_5.bungee.api.ChatColor.YELLOW + "" + net.md_5.bungee.api.ChatColor.GOLD
                                    + "Next")
                    .build();

    ItemFilterGUI(Player player, int page) {
        // The title carries the owner's name with colour codes stripped, plus the page number.
        super(ChatColor.AQUA + "" + ChatColor.BOLD + ChatColor.stripColor(player.getName()) + "'s Item Filter - Page " + page, 6);

        Localization.getInstance().registerMessages("dorveza.itemfilter", ITEM_ADDED, ITEM_REMOVED, CANNOT_ADD);

        Multimap<Material, Short> filteredTypes = ItemFilterManager.getInstance().getFiltered(player.getUniqueId());

        if (filteredTypes != null) {
            filteredTypes.entries()
                    .stream()
                    .skip((page - 1) * 36)
                    .limit(36)
                    .forEach(entry -> {
                        Material material = entry.getKey();
                        short durability = entry.getValue();

                        ItemStack item =
                                new ItemBuilder(new ItemStack(material, 1, durability))
                                        .setLore(ChatColor.GRAY + "Click to remove!")
                                        .build();

                        // Removal runs in a later tick through the scheduler and reads the pair
                        // back from the clicked stack, which matches the entry because the icon
                        // was built from it.
                        addItemInteraction(item, (p, ev) -> new BukkitRunnable() {

                            @Override
                            public void run() {
                                filterRemoveAction(p, ev.getCurrentItem().getType(), ev.getCurrentItem().getDurability());
                            }

                        }.runTask(DorvezaCorePlugin.getInstance()));
                    });
        }

        if (page != 1) {
            setItemInteraction(45, BACK, (p, ev) -> new BukkitRunnable() {

                @Override
                public void run() {
                    new ItemFilterGUI(player, page - 1).open(p);
                }

            }.runTask(DorvezaCorePlugin.getInstance()));
        }

        setItemInteraction(49, BUCKET.clone(), new FilterAddAction());

        // only offer a next page when there are entries beyond this one
        if (filteredTypes != null && filteredTypes.size() > page * 36) {
            // Example: with 40 entries, page 1 tests 40 > 36 and gets a next arrow; page 2 tests
            // 40 > 72 and does not.
            setItemInteraction(53, NEXT, (p, ev) -> new BukkitRunnable() {

                @Override
                public void run() {
                    new ItemFilterGUI(player, page + 1).open(p);
                }

            }.runTask(DorvezaCorePlugin.getInstance()));
        }
    }

    /**
     * Moves one pair out of the filter and into the removed set, which saveFilter later deletes
     * from the database, then reopens page one.
     */
    private void filterRemoveAction(Player player, Material material, short durability) {

        Multimap<Material, Short> filteredTypes = ItemFilterManager.getInstance().getFiltered(player.getUniqueId());
        Multimap<Material, Short> removedFromFilteredTypes = ItemFilterManager.getInstance().getRemovedFromFilters(player.getUniqueId());

        // Multimap.remove drops a single occurrence of the pair; the put records it for deletion
        // on save.
        filteredTypes.remove(material, durability);
        removedFromFilteredTypes.put(material, durability);

        // Writing both multimaps back keeps them in the manager even when a getter returned a
        // fresh empty one.
        ItemFilterManager.getInstance().setFiltered(player.getUniqueId(), filteredTypes);
        ItemFilterManager.getInstance().setRemovedFromFilters(player.getUniqueId(), removedFromFilteredTypes);

        ITEM_REMOVED.msg(player);

        new ItemFilterGUI(player, 1).open(player);
    }

    /**
     * Bound to the bucket: it closes the GUI and waits for the player to fill and then close an
     * add-items inventory.
     */
    public static class FilterAddAction implements BiConsumer<Player, InventoryClickEvent> {

        @Override
        public void accept(Player player, InventoryClickEvent event) {
            player.closeInventory();

            // The callback runs from the close listener with that inventory's contents, where
            // empty slots may be null or air.
            ItemFilterListener.listenForItems(player.getUniqueId(), (p, items) -> {

                ITEM_ADDED.msg(player);

                Multimap<Material, Short> filteredTypes = ItemFilterManager.getInstance().getFiltered(player.getUniqueId());

                for (ItemStack item : items) {
                    if (item == null || item.getType() == Material.AIR) {
                        continue;
                    }

                    // Pairs that are already filtered skip validation and are only handed back.
                    if (!ItemFilterManager.getInstance().containsItem(player.getUniqueId(), item.getType(), item.getDurability())) {
                        // Named, lored or enchanted stacks are refused and dropped at the player's
                        // feet without being added.
                        if (item.hasItemMeta() && (item.getItemMeta().hasDisplayName() || item.getItemMeta().hasLore() || item.getItemMeta().hasEnchants())) {
                            CANNOT_ADD.msg(player);
                            player.getWorld().dropItem(player.getLocation(), item);
                            continue;
                        }

                        filteredTypes.put(item.getType(), item.getDurability());
                        // Adding a pair also takes it out of the removed set, so a pending delete
                        // on save does not undo it.
                        ItemFilterManager.getInstance().getRemovedFromFilters(player.getUniqueId()).remove(item.getType(), item.getDurability());
                    }

                    // the items are handed back to the player
                    player.getWorld().dropItem(player.getLocation(), item);
                }

                // Stores the updated multimap, which matters when the player had no entry and
                // getFiltered returned a new one.
                ItemFilterManager.getInstance().setFiltered(player.getUniqueId(), filteredTypes);

            });
        }

    }

}
