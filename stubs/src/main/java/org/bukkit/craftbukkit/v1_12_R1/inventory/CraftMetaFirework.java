/* Stand-in for CraftBukkit 1.12 (no registry serves it): the meta of FIREWORK stacks (and firework entities). */
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.FireworkEffect;
import org.bukkit.inventory.meta.FireworkMeta;

/** Firework meta: the effects and the flight power 0-127 (serialized as "firework-effects" and "power"). */
public class CraftMetaFirework extends CraftMetaItem implements FireworkMeta {
    private List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    public CraftMetaFirework() {
    }

    CraftMetaFirework(CraftMetaItem from) {
        super(from);
        if (from instanceof CraftMetaFirework) {
            this.effects = new ArrayList<>(((CraftMetaFirework) from).effects);
            this.power = ((CraftMetaFirework) from).power;
        }
    }

    @Override
    String metaType() {
        return "FIREWORK";
    }

    @Override
    public void addEffect(FireworkEffect effect) throws IllegalArgumentException {
        if (effect == null) {
            throw new IllegalArgumentException("Effect cannot be null");
        }
        effects.add(effect);
    }

    @Override
    public List<FireworkEffect> getEffects() {
        return Collections.unmodifiableList(new ArrayList<>(effects));
    }

    @Override
    public boolean hasEffects() {
        return !effects.isEmpty();
    }

    @Override
    public int getPower() {
        return power;
    }

    @Override
    public void setPower(int power) throws IllegalArgumentException {
        if (power < 0 || power > 127) {
            throw new IllegalArgumentException("Power must be between 0 and 127, not " + power);
        }
        this.power = power;
    }

    @Override
    boolean isEmpty() {
        return super.isEmpty() && effects.isEmpty() && power == 0;
    }

    @Override
    boolean notUncommon(CraftMetaItem other) {
        if (other instanceof CraftMetaFirework) {
            CraftMetaFirework that = (CraftMetaFirework) other;
            return effects.equals(that.effects) && power == that.power;
        }
        return effects.isEmpty() && power == 0;
    }

    @Override
    int uncommonHash() {
        return effects.isEmpty() && power == 0 ? 0 : 31 * effects.hashCode() + power;
    }

    @Override
    public CraftMetaFirework clone() {
        CraftMetaFirework copy = (CraftMetaFirework) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }

    @Override
    void serializeInto(Map<String, Object> map) {
        super.serializeInto(map);
        if (!effects.isEmpty()) {
            map.put("firework-effects", new ArrayList<>(effects));
        }
        if (power != 0) {
            map.put("power", power);
        }
    }

    @Override
    void deserializeFrom(Map<String, Object> map) {
        super.deserializeFrom(map);
        Object rawEffects = map.get("firework-effects");
        if (rawEffects instanceof Iterable) {
            for (Object effect : (Iterable<?>) rawEffects) {
                // An element that is not a FireworkEffect is skipped silently here; CraftBukkit
                // throws an IllegalArgumentException for it.
                if (effect instanceof FireworkEffect) {
                    effects.add((FireworkEffect) effect);
                }
            }
        }
        Object rawPower = map.get("power");
        if (rawPower instanceof Number) {
            setPower(((Number) rawPower).intValue());
        }
    }
}
