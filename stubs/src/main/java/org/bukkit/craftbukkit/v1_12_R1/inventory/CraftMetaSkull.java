/* Stand-in for CraftBukkit 1.12 (no registry serves it): the meta of SKULL_ITEM stacks. */
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.Map;

import org.bukkit.inventory.meta.SkullMeta;

/** Skull meta: the owner's name (serialized as "skull-owner"). */
public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
    private String owner;

    public CraftMetaSkull() {
    }

    CraftMetaSkull(CraftMetaItem from) {
        super(from);
        if (from instanceof CraftMetaSkull) {
            this.owner = ((CraftMetaSkull) from).owner;
        }
    }

    @Override
    String metaType() {
        return "SKULL";
    }

    @Override
    public String getOwner() {
        return hasOwner() ? owner : null;
    }

    @Override
    public boolean hasOwner() {
        return owner != null && !owner.isEmpty();
    }

    /** Player names are at most 16 characters; a longer name is refused. */
    @Override
    public boolean setOwner(String owner) {
        if (owner != null && owner.length() > 16) {
            return false;
        }
        this.owner = owner;
        return true;
    }

    @Override
    boolean isEmpty() {
        return super.isEmpty() && !hasOwner();
    }

    @Override
    boolean notUncommon(CraftMetaItem other) {
        if (other instanceof CraftMetaSkull) {
            CraftMetaSkull that = (CraftMetaSkull) other;
            return hasOwner() ? that.hasOwner() && owner.equals(that.owner) : !that.hasOwner();
        }
        return !hasOwner();
    }

    @Override
    int uncommonHash() {
        return hasOwner() ? owner.hashCode() : 0;
    }

    @Override
    public CraftMetaSkull clone() {
        return (CraftMetaSkull) super.clone();
    }

    @Override
    void serializeInto(Map<String, Object> map) {
        super.serializeInto(map);
        if (hasOwner()) {
            map.put("skull-owner", owner);
        }
    }

    @Override
    void deserializeFrom(Map<String, Object> map) {
        super.deserializeFrom(map);
        Object rawOwner = map.get("skull-owner");
        if (rawOwner != null) {
            // The name is stored as it is, without the 16-character check of setOwner; CraftBukkit
            // deserializes the owner through setOwner. Only a name is kept, not the game profile
            // that CraftBukkit builds.
            owner = rawOwner.toString();
        }
    }
}
