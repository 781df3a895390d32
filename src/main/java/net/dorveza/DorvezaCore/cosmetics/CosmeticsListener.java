/*
 * Handles cosmetic effects: join fireworks, teleport particle spirals, styled chat shortcuts and
 * glow restore on join. Visual effects first fire a PreVisualCosmeticsEvent. onPreVisualCosmetics
 * cancels it when effects are disabled server-wide, when the player turned cosmetics off or when
 * the player is vanished. Each player's on/off choice is read from the Redis hash
 * "cosmetics-toggle" through a static cache that expires two hours after loading, and poison()
 * drops one entry so it is read again. Fireworks that cosmetics spawn never deal damage, and no
 * fireworks spawn on the "creative" instance.
 */
package net.dorveza.DorvezaCore.cosmetics;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.vanish.VanishStatus;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Effect;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

import redis.clients.jedis.Jedis;

public class CosmeticsListener implements Listener {

	private final CosmeticsComponent component;

	/**
	 * Loaded on first lookup: a missing hash field or "1" means cosmetics are on, and any other
	 * stored value means off. Each load opens a Jedis connection and closes it through
	 * try-with-resources.
	 */
	private static LoadingCache<UUID, Boolean> cache = CacheBuilder.newBuilder().expireAfterWrite(2, TimeUnit.HOURS)
			.build(new CacheLoader<UUID, Boolean>() {
				@Override
				public Boolean load(@Nonnull UUID key) {
					DorvezaCorePlugin plugin = JavaPlugin.getPlugin(DorvezaCorePlugin.class);
					try (Jedis j = plugin.getJedis()) {
						String hget = j.hget("cosmetics-toggle", key.toString());
						return hget == null || hget.equalsIgnoreCase("1");
					}
				}
			});

	/**
	 * Colour pool for join fireworks; each firework picks one at random.
	 */
	private static Color[] colors = Arrays.asList(Color.WHITE, Color.SILVER, Color.GRAY, Color.BLACK, Color.RED,
			Color.MAROON, Color.YELLOW, Color.OLIVE, Color.LIME, Color.GREEN, Color.AQUA, Color.TEAL, Color.BLUE,
			Color.NAVY, Color.FUCHSIA, Color.PURPLE, Color.ORANGE).toArray(new Color[0]);

	private static FireworkEffect.Type[] types = FireworkEffect.Type.values();

	private final List<ChatColor> chatColors;

	public CosmeticsListener(CosmeticsComponent component) {
		this.component = component;
		// Keeps only colour codes (no bold, reset and so on) and leaves out DARK_GRAY, giving the
		// pool for randomly coloured chat shortcuts.
		this.chatColors = Arrays.stream(ChatColor.values()).filter(c -> c.isColor() && c != ChatColor.DARK_GRAY)
				.collect(Collectors.toList());
	}

	@EventHandler(ignoreCancelled = true)
	public void onEntitySpawn(EntitySpawnEvent event) {
		// On the instance named "creative" every firework spawn is cancelled, including the join
		// fireworks below.
		if (CoreSettings.getInstance().getThisInstance().equalsIgnoreCase("creative")
				&& event.getEntityType().equals(EntityType.FIREWORK)) {
			event.setCancelled(true);
		}
	}

	@EventHandler(ignoreCancelled = true)
	public void onPlayerJoin(PlayerJoinEvent event) {
		// Restore or clear the glow when the player logs back in
		Player player = event.getPlayer();
		// Glow handling is skipped when the server implementation's package name contains "1_8".
		// On other servers, a glowing effect without a colour is removed, and a coloured one is
		// written back into activeGlows.
		if (!player.getServer().getClass().getPackage().getName().contains("1_8") && player
				.hasPotionEffect(PotionEffectType.GLOWING)) {

			PotionEffect effect = player.getPotionEffect(PotionEffectType.GLOWING);

			if (effect.getColor() == null) {
				player.removePotionEffect(PotionEffectType.GLOWING);
				CosmeticsComponent.getActiveGlows().remove(player.getUniqueId());
			} else {
				CosmeticsComponent.getActiveGlows().put(player.getUniqueId(), CosmeticsComponent.getColors().inverse().get(effect.getColor()));
			}
		}

		// The highest permission tier wins: a player with tiers 3 and 1 gets 3 fireworks, and a
		// player with none gets no event and no fireworks.
		int amount = 0;
		if (player.hasPermission("dorveza.core.fireworks-on-join.3")) {
			amount = 3;
		} else if (player.hasPermission("dorveza.core.fireworks-on-join.2")) {
			amount = 2;
		} else if (player.hasPermission("dorveza.core.fireworks-on-join.1")) {
			amount = 1;
		} else {
			return;
		}
		final Location location = player.getLocation();
		PreVisualCosmeticsEvent e = new PreVisualCosmeticsEvent(player, location);
		Bukkit.getPluginManager().callEvent(e);
		if(e.isCancelled()) return;
		// Fireworks are staggered 30 ticks apart; amount 3 schedules them at 0, 30 and 60 ticks.
		for (int i = 0; i < amount; i++) {
			new FireworkRunnable(location).runTaskLater(component.getPlugin(), i * 30);
		}
	}

	@EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
	public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
		// The match is exact and case-sensitive, so "gg" or "GG!" are left unchanged.
		switch (event.getMessage()) {
			case "GG":
				if (event.getPlayer().hasPermission("dorveza.core.fat-gold-gg")) {
					event.setMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "GG");
				} else if (event.getPlayer().hasPermission("dorveza.core.fat-gray-gg")) {
					event.setMessage(ChatColor.GRAY + "" + ChatColor.BOLD + "GG");
				}
				break;
			case "L":
				if (event.getPlayer().hasPermission("dorveza.core.fat-l")) {
					// A random colour from chatColors is picked on each use.
					ChatColor color = chatColors.get(ThreadLocalRandom.current().nextInt(chatColors.size()));
					event.setMessage(color + "" + ChatColor.BOLD + "L");
				}
				break;
			case "RIP":
				if (event.getPlayer().hasPermission("dorveza.core.rip")) {
					event.setMessage(ChatColor.WHITE + "" + ChatColor.BOLD + "RIP");
				}
				break;
			case "<3":
				if (event.getPlayer().hasPermission("dorveza.core.heart")) {
					event.setMessage(ChatColor.RED + "" + ChatColor.BOLD + "<3");
				}
				break;
			case "#BlameSam":
				if (event.getPlayer().hasPermission("dorveza.core.blame-sam")) {
					ChatColor color = chatColors.get(ThreadLocalRandom.current().nextInt(chatColors.size()));
					event.setMessage(color + "" + ChatColor.BOLD + "#BlameSam");
				}
				break;
		}
	}

	@EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
	public void onPreVisualCosmetics(PreVisualCosmeticsEvent event) {
		if(CosmeticsComponent.DISABLE_VISUAL_EFFECTS.getValue()) {
			event.setCancelled(true);
			return;
		}
		// getUnchecked triggers a Redis load on a cache miss. A player who toggled cosmetics off,
		// or who is vanished, gets no visual effect.
		if(!cache.getUnchecked(event.getPlayer().getUniqueId()) || VanishStatus.isVanished(event.getPlayer().getUniqueId())) {
			event.setCancelled(true);
		}
	}

	@EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
		// Only explosion damage whose damager is a firework entity is cancelled; other explosion
		// damage is untouched.
		if (event.getCause().equals(EntityDamageEvent.DamageCause.ENTITY_EXPLOSION)
				&& event.getDamager().getType().equals(EntityType.FIREWORK)) {
			// Firework explosions never deal damage
			event.setCancelled(true);
		}
	}

	/**
	 * MONITOR priority with ignoreCancelled means the effect plays only for teleports that remain
	 * uncancelled after every other handler.
	 */
	@EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
	public void onPlayerTeleport(PlayerTeleportEvent event) {

		// Only teleports caused by a command or a plugin trigger the effect, not portals, ender
		// pearls or other causes.
		if (!event.getCause().equals(PlayerTeleportEvent.TeleportCause.COMMAND) && !event.getCause().equals(PlayerTeleportEvent.TeleportCause.PLUGIN)) {
			return;
		}

		if (!event.getPlayer().hasPermission("dorveza.core.teleport-effects")) {
			return;
		}

		Location to = event.getTo();
		PreVisualCosmeticsEvent e = new PreVisualCosmeticsEvent(event.getPlayer(), to);
		Bukkit.getPluginManager().callEvent(e);
		if(e.isCancelled()) return;
		// The spiral runs as an asynchronous task one tick later.
		new BukkitRunnable() {
			@Override
			public void run() {
				// Draws 120 points over two turns, advancing 2π/60 per point. Height rises from 0
				// to just under 3 while the radius shrinks from 1.5 toward 0. At i = 60 the angle
				// is 2π, perc is 0.5 and y is 1.5, so pos1 is (0.75, 1.5, 0).
				int num = 60;
				double maxY = 3.0;

				int turns = 2;
				double radius = 1.5;
				for (int i = 0; i < num * turns; i++) {
					double angle = i * 2 * Math.PI / num;
					double perc = 1 - (double) i / (num * turns);
					Vector pos1 = new Vector(
							radius * Math.cos(angle) * perc,
							(maxY * i / (num * turns)),
							radius * Math.sin(angle) * perc);
					// pos2 mirrors pos1 through the vertical axis, so the two points trace a
					// double helix; at i = 60 it is (-0.75, 1.5, 0).
					Vector pos2 = new Vector(
							-radius * Math.cos(angle) * perc,
							(maxY * i / (num * turns)),
							-radius * Math.sin(angle) * perc);
					// Servers whose package name contains "1_8" use playEffect; all others use
					// spawnParticle with 5 particles per call. Either way each point is drawn
					// twice.
					if (Bukkit.getServer().getClass().getPackage().getName().contains("1_8")) {
						for (int j = 0; j < 2; j++) {
							to.getWorld().playEffect(to.clone().add(pos1), Effect.HAPPY_VILLAGER, null);
							to.getWorld().playEffect(to.clone().add(pos2), Effect.HAPPY_VILLAGER, null);
						}
					} else {
						for (int j = 0; j < 2; j++) {
							to.getWorld().spawnParticle(Particle.VILLAGER_HAPPY, to.clone().add(pos1), 5);
							to.getWorld().spawnParticle(Particle.VILLAGER_HAPPY, to.clone().add(pos2), 5);
						}
					}
				}
			}
		}.runTaskLaterAsynchronously(component.getPlugin(), 1);
	}

	/**
	 * Drops the cached toggle for one player, so the next visual check reloads it from Redis.
	 */
	public static void poison(UUID uuid) {
		cache.invalidate(uuid);
	}

	/**
	 * Spawns one firework at a fixed location when run. It picks a random colour from colors and a
	 * random effect type, always with a trail.
	 */
	private static class FireworkRunnable extends BukkitRunnable {
		private final Location location;

		public FireworkRunnable(Location location) {
			this.location = location;
		}

		@Override
		public void run() {
			Firework f = (Firework) location.getWorld().spawnEntity(location, EntityType.FIREWORK);
			FireworkMeta meta = f.getFireworkMeta();
			FireworkEffect effect = FireworkEffect.builder()
					.withColor(colors[ThreadLocalRandom.current().nextInt(colors.length)])
					.with(types[ThreadLocalRandom.current().nextInt(types.length)]).withTrail().build();
			meta.addEffect(effect);
			// nextInt(1, 3) excludes the upper bound, so the power is 1 or 2.
			meta.setPower(ThreadLocalRandom.current().nextInt(1, 3));
			f.setFireworkMeta(meta);
		}
	}
}
