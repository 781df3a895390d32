/* Stand-in for CraftBukkit 1.12 (no registry serves it): the item meta the stand-in server hands out. */
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.v1_12_R1.NBTBase;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.NBTTagLong;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.SerializableAs;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Plain item meta: display name, lore, enchantments, item flags, unbreakable, plus the NBT tags Bukkit has no
 * field for ("unhandled", e.g. the anti-dupe ids set through CraftItemStack.asNMSCopy). All of them count in
 * equals, so they count in ItemStack.isSimilar/equals. Serialized in the ItemMeta form ("meta-type",
 * "display-name", "lore", "enchants", "ItemFlags", "Unbreakable", "internal").
 */
public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    Map<String, NBTBase> unhandledTags = new LinkedHashMap<>();

    public CraftMetaItem() {
    }

    /** Copies the common part of another meta (used when an item changes to a material with another meta kind). */
    CraftMetaItem(CraftMetaItem from) {
        this.displayName = from.displayName;
        this.lore = from.lore == null ? null : new ArrayList<>(from.lore);
        this.enchants = new LinkedHashMap<>(from.enchants);
        this.flags = EnumSet.noneOf(ItemFlag.class);
        this.flags.addAll(from.flags);
        this.unbreakable = from.unbreakable;
        this.unhandledTags = copyTags(from.unhandledTags);
    }

    String metaType() {
        return "UNSPECIFIC";
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public boolean hasEnchant(Enchantment ench) {
        return enchants.containsKey(ench);
    }

    @Override
    public int getEnchantLevel(Enchantment ench) {
        Integer level = enchants.get(ench);
        return level == null ? 0 : level;
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchants));
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (ench == null) {
            throw new IllegalArgumentException("Enchantment cannot be null");
        }
        if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) {
            return false;
        }
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchants.remove(ench) != null;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag flag : itemFlags) {
            flags.remove(flag);
        }
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        Set<ItemFlag> copy = EnumSet.noneOf(ItemFlag.class);
        copy.addAll(flags);
        return Collections.unmodifiableSet(copy);
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    /** True when nothing is set, so that the item counts as having no meta. */
    boolean isEmpty() {
        return !(hasDisplayName() || hasLore() || hasEnchants() || !flags.isEmpty() || unbreakable
                || !unhandledTags.isEmpty());
    }

    /** True when the other meta agrees on the fields of this meta kind (or this kind's fields are unset). */
    boolean notUncommon(CraftMetaItem other) {
        return true;
    }

    int uncommonHash() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CraftMetaItem)) {
            return false;
        }
        CraftMetaItem that = (CraftMetaItem) obj;
        return (hasDisplayName() ? that.hasDisplayName() && displayName.equals(that.displayName) : !that.hasDisplayName())
                && (hasLore() ? that.hasLore() && lore.equals(that.lore) : !that.hasLore())
                && enchants.equals(that.enchants)
                && flags.equals(that.flags)
                && unbreakable == that.unbreakable
                && unhandledTags.equals(that.unhandledTags)
                && notUncommon(that) && that.notUncommon(this);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 61 * hash + (hasDisplayName() ? displayName.hashCode() : 0);
        hash = 61 * hash + (hasLore() ? lore.hashCode() : 0);
        hash = 61 * hash + enchants.hashCode();
        hash = 61 * hash + flags.hashCode();
        hash = 61 * hash + (unbreakable ? 1231 : 1237);
        hash = 61 * hash + unhandledTags.hashCode();
        return 61 * hash + uncommonHash();
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem copy = (CraftMetaItem) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.noneOf(ItemFlag.class);
            copy.flags.addAll(flags);
            copy.unhandledTags = copyTags(unhandledTags);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        return metaType() + "_META:" + serialize();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("meta-type", metaType());
        serializeInto(map);
        return map;
    }

    void serializeInto(Map<String, Object> map) {
        if (hasDisplayName()) {
            map.put("display-name", displayName);
        }
        if (hasLore()) {
            map.put("lore", new ArrayList<>(lore));
        }
        if (hasEnchants()) {
            Map<String, Object> names = new LinkedHashMap<>();
            for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
                names.put(entry.getKey().getName(), entry.getValue());
            }
            map.put("enchants", names);
        }
        if (!flags.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (ItemFlag flag : flags) {
                names.add(flag.name());
            }
            map.put("ItemFlags", names);
        }
        if (unbreakable) {
            map.put("Unbreakable", true);
        }
        if (!unhandledTags.isEmpty()) {
            // CraftBukkit stores the unhandled tags under "internal" as one Base64 string of
            // compressed NBT; this stub writes a nested map instead, and on reading it takes
            // "internal" only when it is a Map, so such a string is skipped.
            map.put("internal", tagsToPlain(unhandledTags));
        }
    }

    void deserializeFrom(Map<String, Object> map) {
        Object name = map.get("display-name");
        if (name != null) {
            displayName = name.toString();
        }
        Object rawLore = map.get("lore");
        if (rawLore instanceof Iterable) {
            lore = new ArrayList<>();
            for (Object line : (Iterable<?>) rawLore) {
                lore.add(String.valueOf(line));
            }
        }
        Object rawEnchants = map.get("enchants");
        if (rawEnchants instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) rawEnchants).entrySet()) {
                Enchantment enchantment = Enchantment.getByName(String.valueOf(entry.getKey()));
                if (enchantment != null && entry.getValue() instanceof Number) {
                    enchants.put(enchantment, ((Number) entry.getValue()).intValue());
                }
            }
        }
        Object rawFlags = map.get("ItemFlags");
        if (rawFlags instanceof Iterable) {
            for (Object flag : (Iterable<?>) rawFlags) {
                try {
                    flags.add(ItemFlag.valueOf(String.valueOf(flag)));
                } catch (IllegalArgumentException ignored) {
                    // a flag of another version
                }
            }
        }
        Object rawUnbreakable = map.get("Unbreakable");
        unbreakable = Boolean.TRUE.equals(rawUnbreakable);
        Object internal = map.get("internal");
        if (internal instanceof Map) {
            unhandledTags = plainToTags((Map<?, ?>) internal);
        }
    }

    static Map<String, NBTBase> copyTags(Map<String, NBTBase> tags) {
        Map<String, NBTBase> copy = new LinkedHashMap<>();
        for (Map.Entry<String, NBTBase> entry : tags.entrySet()) {
            copy.put(entry.getKey(), entry.getValue().clone());
        }
        return copy;
    }

    private static Map<String, Object> tagsToPlain(Map<String, NBTBase> tags) {
        Map<String, Object> plain = new LinkedHashMap<>();
        for (Map.Entry<String, NBTBase> entry : tags.entrySet()) {
            NBTBase value = entry.getValue();
            // Only long and compound tags reach the map; a tag of any other NBT kind is left out,
            // so it is lost in a serialize and deserialize round trip, whereas CraftBukkit's NBT
            // string keeps every tag.
            if (value instanceof NBTTagLong) {
                plain.put(entry.getKey(), ((NBTTagLong) value).asLong());
            } else if (value instanceof NBTTagCompound) {
                NBTTagCompound compound = (NBTTagCompound) value;
                Map<String, NBTBase> inner = new LinkedHashMap<>();
                for (String key : compound.getKeys()) {
                    inner.put(key, compound.get(key));
                }
                plain.put(entry.getKey(), tagsToPlain(inner));
            }
        }
        return plain;
    }

    private static Map<String, NBTBase> plainToTags(Map<?, ?> plain) {
        Map<String, NBTBase> tags = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : plain.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Number) {
                // Every number read back becomes a long tag, so an Integer 5 loaded from YAML
                // gives NBTTagLong 5.
                tags.put(String.valueOf(entry.getKey()), new NBTTagLong(((Number) value).longValue()));
            } else if (value instanceof Map) {
                NBTTagCompound compound = new NBTTagCompound();
                for (Map.Entry<String, NBTBase> inner : plainToTags((Map<?, ?>) value).entrySet()) {
                    compound.set(inner.getKey(), inner.getValue());
                }
                tags.put(String.valueOf(entry.getKey()), compound);
            }
        }
        return tags;
    }

    /**
     * The alias "ItemMeta" that ConfigurationSerialization resolves: deserialize builds the meta kind named by
     * "meta-type" (SKULL, FIREWORK, else the plain meta, keeping the common fields).
     */
    @SerializableAs("ItemMeta")
    public static final class SerializableMeta implements ConfigurationSerializable {

        private SerializableMeta() {
        }

        public static ItemMeta deserialize(Map<String, Object> map) {
            Object type = map.get("meta-type");
            CraftMetaItem meta;
            if ("SKULL".equals(type)) {
                meta = new CraftMetaSkull();
            } else if ("FIREWORK".equals(type)) {
                meta = new CraftMetaFirework();
            } else {
                // A missing or unknown "meta-type" gives a plain meta here; CraftBukkit throws an
                // IllegalArgumentException for a type it has no meta class for.
                meta = new CraftMetaItem();
            }
            meta.deserializeFrom(map);
            return meta;
        }

        @Override
        public Map<String, Object> serialize() {
            throw new UnsupportedOperationException("SerializableMeta only deserializes");
        }
    }
}
