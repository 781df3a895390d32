/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemFactory;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftMetaItem;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of items: type, amount, durability (data) and meta. Meta is created by the item factory per material. */
public class ItemStack implements Cloneable, ConfigurationSerializable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        if (type == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount, stack.durability);
        this.meta = stack.meta == null ? null : stack.meta.clone();
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        if (type == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        this.type = type;
        if (meta != null) {
            meta = CraftItemFactory.instance().asMetaFor(meta, type);
        }
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy of this stack's meta (changes apply only through setItemMeta), or a fresh one; null for AIR. */
    public ItemMeta getItemMeta() {
        return meta == null ? CraftItemFactory.instance().getItemMeta(type) : meta.clone();
    }

    public boolean hasItemMeta() {
        return !CraftItemFactory.instance().equals(meta, null);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        ItemMeta converted = CraftItemFactory.instance().asMetaFor(itemMeta, type);
        if (converted == null) {
            return false;
        }
        meta = converted == itemMeta ? itemMeta.clone() : converted;
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Collections.<Enchantment, Integer>emptyMap() : meta.getEnchants();
    }

    /** Same type, durability and meta; the amount is not compared. */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.type && durability == stack.durability
                && CraftItemFactory.instance().equals(meta, stack.meta);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ItemStack)) {
            return false;
        }
        ItemStack stack = (ItemStack) obj;
        return amount == stack.amount && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        int hash = 1;
        // This adds the Material enum's identity hash, which can differ between runs, whereas
        // Bukkit 1.12 adds the numeric type id, so hashes here are not stable across restarts.
        hash = hash * 31 + type.hashCode();
        hash = hash * 31 + amount;
        hash = hash * 31 + (durability & 0xffff);
        hash = hash * 31 + (hasItemMeta() ? meta.hashCode() : 0);
        return hash;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("ItemStack{").append(type.name()).append(" x ").append(amount);
        if (hasItemMeta()) {
            s.append(", ").append(meta);
        }
        return s.append('}').toString();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", type.name());
        if (durability != 0) {
            result.put("damage", durability);
        }
        if (amount != 1) {
            result.put("amount", amount);
        }
        if (hasItemMeta()) {
            result.put("meta", meta.clone());
        }
        return result;
    }

    /**
     * Reads what serialize() wrote. "meta" may be an ItemMeta (already deserialized) or a plain map in the
     * ItemMeta serialized form; the legacy "enchantments" map (name to level) is read as well.
     */
    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.valueOf((String) args.get("type"));
        short damage = 0;
        int amount = 1;
        if (args.containsKey("damage")) {
            damage = ((Number) args.get("damage")).shortValue();
        }
        if (args.containsKey("amount")) {
            amount = ((Number) args.get("amount")).intValue();
        }
        ItemStack result = new ItemStack(type, amount, damage);

        // Meta is read first here, and the legacy enchantments map only when no meta is present,
        // whereas Bukkit 1.12 reads enchantments first and then ignores meta.
        Object raw = args.get("meta");
        if (raw instanceof ItemMeta) {
            result.setItemMeta((ItemMeta) raw);
        } else if (raw instanceof Map) {
            // A plain map given as meta is deserialized here, whereas Bukkit 1.12 takes only an
            // ItemMeta object and drops any other meta value.
            result.setItemMeta(CraftMetaItem.SerializableMeta.deserialize((Map<String, Object>) raw));
        } else if (args.get("enchantments") instanceof Map) {
            ItemMeta enchanted = result.getItemMeta();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) args.get("enchantments")).entrySet()) {
                Enchantment enchantment = Enchantment.getByName(String.valueOf(entry.getKey()));
                // Any Number is accepted as a level here, whereas Bukkit 1.12 accepts only an
                // Integer.
                if (enchantment != null && entry.getValue() instanceof Number && enchanted != null) {
                    enchanted.addEnchant(enchantment, ((Number) entry.getValue()).intValue(), true);
                }
            }
            result.setItemMeta(enchanted);
        }
        return result;
    }
}
