/*
 * Builds an ItemStack step by step. Each setter reads the stack's ItemMeta, changes it, writes it
 * back and returns the builder, so calls can be chained. Every name and lore line passes through
 * color, which turns '&' codes into Minecraft color codes. The builder owns a single stack, cloned
 * when built from an existing one, and build hands out a further clone, so later builder calls
 * never change stacks already built.
 */
package net.dorveza.DorvezaCore.utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder {

    private final ItemStack item;

    public ItemBuilder(Material material) {
        this(material, (byte) 0);
    }

    public ItemBuilder(Material material, byte data) {
        this.item = new ItemStack(material, 1, data);
    }

    public ItemBuilder(Material material, byte data, int amount, String name) {
        this.item = new ItemStack(material, amount, data);
        // The name goes through setDisplayName, so its '&' codes are translated too.
        setDisplayName(name);
    }

    public ItemBuilder(ItemStack item) {
        this.item = item.clone();
    }

    public ItemBuilder setDisplayName(String name) {
        ItemMeta meta = item.getItemMeta();
        // A null name stays null, because color passes null through.
        meta.setDisplayName(color(name));
        item.setItemMeta(meta);
        return this;
    }

    public ItemBuilder setLore(String... lore) {
        return setLore(Arrays.asList(lore));
    }

    public ItemBuilder setLore(List<String> lore) {
        List<String> colored = new ArrayList<>();
        for (String line : lore) {
            colored.add(color(line));
        }
        ItemMeta meta = item.getItemMeta();
        meta.setLore(colored);
        item.setItemMeta(meta);
        return this;
    }

    public ItemBuilder addToLore(String... lines) {
        ItemMeta meta = item.getItemMeta();
        // Existing lore is copied into a new list before lines are appended. A stack without lore
        // starts from an empty list.
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        for (String line : lines) {
            lore.add(color(line));
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        return this;
    }

    public ItemBuilder setItemFlags(ItemFlag... flags) {
        ItemMeta meta = item.getItemMeta();
        // Removing every flag first makes this a replace. addItemFlags, by contrast, keeps the
        // flags already set.
        meta.removeItemFlags(ItemFlag.values());
        meta.addItemFlags(flags);
        item.setItemMeta(meta);
        return this;
    }

    public ItemBuilder addItemFlags(ItemFlag... flags) {
        ItemMeta meta = item.getItemMeta();
        meta.addItemFlags(flags);
        item.setItemMeta(meta);
        return this;
    }

    public ItemBuilder setEnchants(Map<Enchantment, Integer> enchants) {
        ItemMeta meta = item.getItemMeta();
        // The loop walks a copy of the keys, so removing enchantments does not change the
        // collection being iterated.
        for (Enchantment enchantment : new ArrayList<>(meta.getEnchants().keySet())) {
            meta.removeEnchant(enchantment);
        }
        for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
            // Passing true ignores the level limit, so levels above an enchantment's normal
            // maximum are kept.
            meta.addEnchant(entry.getKey(), entry.getValue(), true);
        }
        item.setItemMeta(meta);
        return this;
    }

    public ItemBuilder setData(byte data) {
        // The byte is widened to the short durability, which legacy items use as their data value.
        item.setDurability(data);
        return this;
    }

    public ItemStack build() {
        return item.clone();
    }

    private static String color(String s) {
        return s == null ? null : ChatColor.translateAlternateColorCodes('&', s);
    }
}
