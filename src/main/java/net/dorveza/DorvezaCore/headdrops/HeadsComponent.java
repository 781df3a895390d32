/*
 * Drops a head item when a living entity dies from a direct attack by a player, subject to a
 * percentage chance and two config toggles. onEnable registers this listener and the five
 * settings. onEntityDeath then reads the victim's last damage cause, rolls the chance, and picks
 * the skull owner: the victim's name for players, or a HeadNames lookup for monsters. It then
 * fills the display name and lore from templates and drops the item at the death location.
 */
package net.dorveza.DorvezaCore.headdrops;

import java.util.Collections;
import java.util.Random;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.ConfigEntry;
import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class HeadsComponent extends Component implements Listener {

    private final DorvezaCorePlugin plugin;

    private Random random = new Random();
    /**
     * Chance out of 100 that a qualifying kill drops a head, so the default 20 means about one in
     * five kills.
     */
    private static ConfigEntry<Integer> DROP_CHANCE = new ConfigEntry<Integer>("heads", "drop-chance", 20);
    private static final ConfigEntry<String> HEAD_NAME = new ConfigEntry<String>("heads", "name", "&5&l%killed%");
    private static ConfigEntry<String> HEAD_LORE = new ConfigEntry<String>("heads", "lore", "&7Killed by %killer%");
    private static ConfigEntry<Boolean> ENABLE_FOR_MOBS = new ConfigEntry<Boolean>("heads", "enable-for-mobs", false);
    private static ConfigEntry<Boolean> ENABLE_FOR_PLAYERS = new ConfigEntry<Boolean>("heads", "enable-for-players", true);

    public HeadsComponent(DorvezaCorePlugin plugin) {
        super("heads", plugin, false);

        this.plugin = plugin;
    }

    @Override
    public void onEnable() {
        super.onEnable();
        this.plugin.registerListeners(this);
        CoreSettings.getInstance().registerSetting(DROP_CHANCE, HEAD_NAME, HEAD_LORE, ENABLE_FOR_MOBS, ENABLE_FOR_PLAYERS);
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        EntityDamageEvent cause = event.getEntity().getLastDamageCause();
        // Only ENTITY_ATTACK counts, so deaths from projectiles, fire or falls never drop a head.
        if (cause != null && cause.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK) {
            if (!(cause instanceof EntityDamageByEntityEvent)) return;
            if (!(((EntityDamageByEntityEvent) cause).getDamager() instanceof Player)) return;

            // nextInt(100) gives 0 to 99, so with 20 only rolls 0 to 19 continue. A value of 0
            // never drops and 100 or more always does.
            if (random.nextInt(100) >= DROP_CHANCE.getValue() ) {
                return;
            }

            // Damage value 3 selects the player-head variant of the skull item.
            ItemStack head = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            LivingEntity entity = event.getEntity();
            Player killer = (Player) ((EntityDamageByEntityEvent) cause).getDamager();

            // The roll has already happened, so a kill of an entity that is neither an enabled
            // player nor an enabled monster uses up its chance and drops nothing.
            if (entity instanceof Player && ENABLE_FOR_PLAYERS.getValue()) {
                meta.setOwner(entity.getName());
            } else if (entity instanceof Monster && ENABLE_FOR_MOBS.getValue()) {
                meta.setOwner(HeadNames.getName(entity.getType()));
            } else {
                return;
            }

            // Placeholders are replaced before '&' codes are translated, so the default
            // "&5&l%killed%" for a victim named Steve becomes a purple bold "Steve".
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', HEAD_NAME.getValue().replace("%killed%", entity.getName())));
            meta.setLore(Collections.singletonList(ChatColor.translateAlternateColorCodes('&', HEAD_LORE.getValue().replace("%killer%", killer.getName()))));
            head.setItemMeta(meta);
            entity.getLocation().getWorld().dropItemNaturally(entity.getLocation(), head);
        }
    }

}
