/*
 * Keeps a static registry of configured papers, keyed by handle, and holds the item building and
 * matching that all paper types share. newPaper builds a paper for a type and stores it under its
 * lower-cased handle. The static getPaper later looks the paper up, builds its stack and passes it
 * through ItemRegistry.register. byItem works the other way, asking every registered paper whether
 * an item belongs to it. The registry is static and shared, so clear must run before a reload
 * refills it.
 */
package net.dorveza.DorvezaCore.papers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dorveza.DorvezaCore.antidupe.ItemRegistry;
import net.dorveza.DorvezaCore.utility.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public abstract class BasePaper implements Paper {

    /**
     * Keys are lower-cased handles, so a later newPaper with the same handle in any case replaces
     * the earlier paper.
     */
    private static Map<String, Paper> papers = new HashMap<>();

    protected String handle;
    protected Material material;
    protected String itemName;
    protected List<String> itemLore;
    protected boolean isEnchanted;

    /**
     * Creates a paper of the given type and registers it under its handle.
     */
    @SuppressWarnings("incomplete-switch")
    public static Paper newPaper(Type type, String handle, Material material, String itemName, List<String> itemLore, boolean isEnchanted, ConfigurationSection options) {
        Paper paper = null;
        switch (type) {
            case KIT:
                paper = new KitPaper(handle, material, itemName, itemLore, isEnchanted);
                break;
            case MONEY:
                paper = new MoneyPaper(handle, material, itemName, itemLore, isEnchanted);
                break;
            case COMMAND:
                // Only COMMAND reads options, taking its commands list from it; if the options
                // section is missing this throws before anything is registered.
                paper = new CommandPaper(
                        handle,
                        material,
                        itemName,
                        itemLore,
                        isEnchanted,
                        options.getStringList("commands")
                );
                break;
        }

        papers.put(handle.toLowerCase(), paper);
        return paper;

    }

    BasePaper(String handle, Material material, String itemName, List<String> itemLore, boolean isEnchanted) {
        this.handle = handle;
        this.material = material;
        this.itemName = itemName;
        this.itemLore = itemLore;
        this.isEnchanted = isEnchanted;
    }

    @Override
    public ItemStack getPaper(Object param) {
        // The base item ignores param. It hides every flag and takes its name and lore straight
        // from the fields, and subclasses append their own lines to it.
        ItemBuilder builder = new ItemBuilder(material)
                .setDisplayName(itemName)
                .setLore(itemLore)
                .setItemFlags(ItemFlag.values());

        if (isEnchanted)
            builder = builder.setEnchants(Collections.singletonMap(Enchantment.DURABILITY, 10));
        return builder.build();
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
        // The lore must equal the configured list exactly, line for line and colour codes
        // included, so an item with an extra kit or money line fails here.
        return meta.getLore().equals(itemLore);
    }

    public static void clear() {
        papers.clear();
    }

    /**
     * Returns null when no paper accepts the item; if several do, the one returned depends on
     * HashMap order.
     */
    public static Paper byItem(ItemStack item) {
        return papers.values()
                .stream()
                .filter(p -> p.isPaper(item))
                .findAny()
                .orElse(null);
    }

    public static ItemStack getPaper(String handle, Object param) {
        Paper paper = papers.getOrDefault(handle.toLowerCase(), null);
        // An unknown handle returns null without touching ItemRegistry; otherwise every call
        // builds and registers a new stack.
        return paper == null ? null : ItemRegistry.register(paper.getPaper(param));
    }

}
