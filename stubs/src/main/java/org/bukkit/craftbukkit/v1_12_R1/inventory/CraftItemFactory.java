/* Stand-in for CraftBukkit 1.12 (no registry serves it): the item factory behind Bukkit.getItemFactory(). */
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Picks the meta kind by material (SKULL_ITEM: skull, FIREWORK: firework, AIR: none, else plain) and registers
 * the "ItemMeta" serialization alias when first used (the server calls instance() at start-up).
 */
public final class CraftItemFactory implements ItemFactory {
    private static final CraftItemFactory INSTANCE = new CraftItemFactory();

    static {
        // Metas are written with the alias "ItemMeta", which reads back through SerializableMeta (registered last).
        ConfigurationSerialization.registerClass(CraftMetaItem.class, "ItemMeta");
        ConfigurationSerialization.registerClass(CraftMetaSkull.class, "ItemMeta");
        ConfigurationSerialization.registerClass(CraftMetaFirework.class, "ItemMeta");
        ConfigurationSerialization.registerClass(CraftMetaItem.SerializableMeta.class, "ItemMeta");
    }

    private CraftItemFactory() {
    }

    public static CraftItemFactory instance() {
        return INSTANCE;
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        if (material == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        if (material == Material.AIR) {
            return null;
        }
        switch (material.name()) {
            case "SKULL_ITEM":
                return new CraftMetaSkull();
            case "FIREWORK":
                return new CraftMetaFirework();
            default:
                return new CraftMetaItem();
        }
    }

    /** Equal metas; a missing meta equals an empty one. */
    @Override
    public boolean equals(ItemMeta meta1, ItemMeta meta2) {
        if (meta1 == meta2) {
            return true;
        }
        if (meta1 == null) {
            return ((CraftMetaItem) meta2).isEmpty();
        }
        if (meta2 == null) {
            return ((CraftMetaItem) meta1).isEmpty();
        }
        return meta1.equals(meta2);
    }

    /** The meta itself when it fits the material, else a meta of the fitting kind with the common fields; null for AIR. */
    @Override
    public ItemMeta asMetaFor(ItemMeta meta, Material material) {
        if (!(meta instanceof CraftMetaItem)) {
            throw new IllegalArgumentException("Meta of " + (meta == null ? "null" : meta.getClass().getName())
                    + " not created by " + CraftItemFactory.class.getName());
        }
        ItemMeta fresh = getItemMeta(material);
        if (fresh == null) {
            return null;
        }
        if (fresh.getClass() == meta.getClass()) {
            return meta;
        }
        CraftMetaItem from = (CraftMetaItem) meta;
        if (fresh instanceof CraftMetaSkull) {
            return new CraftMetaSkull(from);
        }
        if (fresh instanceof CraftMetaFirework) {
            return new CraftMetaFirework(from);
        }
        return new CraftMetaItem(from);
    }
}
