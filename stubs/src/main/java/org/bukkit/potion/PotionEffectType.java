/* Stand-in for the Bukkit 1.12 API (no registry serves it): only the members DorvezaCore calls. */
package org.bukkit.potion;

public class PotionEffectType {
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("INVISIBILITY");
    public static final PotionEffectType GLOWING = new PotionEffectType("GLOWING");

    private final String name;

    protected PotionEffectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Bukkit also prints the numeric id here.
     */
    @Override
    public String toString() {
        return "PotionEffectType[" + name + "]";
    }
}
