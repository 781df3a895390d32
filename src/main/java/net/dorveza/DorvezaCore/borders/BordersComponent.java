/*
 * Applies a configured world border center and size to each listed world when the component
 * enables. onEnable builds a default section under "borders" with one sample world entry and
 * passes it to ConfigBuilder.updateConfig together with borders.yml. It then schedules a task 10
 * ticks later that walks each world key and sets that world's border center and size.
 */
package net.dorveza.DorvezaCore.borders;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.ConfigBuilder;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.scheduler.BukkitRunnable;

public class BordersComponent extends Component {

	public BordersComponent(DorvezaCorePlugin plugin) {
		super("borders", plugin, false);
	}

	@Override
	public void onEnable() {
		super.onEnable();
		Map<String, Object> map = new HashMap<>();
		YamlConfiguration def = new YamlConfiguration();
		def.set("my_world.center.x", 0.0);
		def.set("my_world.center.z", 0.0);
		def.set("my_world.diameter", 4000);
		map.put("borders", def);
		YamlConfiguration config = new ConfigBuilder(getPlugin()).updateConfig(new File(getPlugin().getDataFolder(), "borders.yml"), map);

		// The loop reads the config object returned above, so border values come from borders.yml
		// as returned at enable time.
		new BukkitRunnable() {

			@Override
			public void run() {
				ConfigurationSection borders = config.getConfigurationSection("borders");
				for(String worldName : borders.getKeys(false)) {
					World world = Bukkit.getWorld(worldName);
					// Entries naming a world that Bukkit does not return are skipped, so stale or
					// misspelled keys are ignored.
					if(world == null) continue;

					ConfigurationSection worldConfig = borders.getConfigurationSection(worldName);
					world.getWorldBorder().setCenter(worldConfig.getDouble("center.x"), worldConfig.getDouble("center.z"));
					// The setting is a full width, not a radius: the default 4000 around center
					// 0,0 puts the edges at 2000 blocks on each side.
					world.getWorldBorder().setSize(worldConfig.getDouble("diameter"));
				}
			}
		}.runTaskLater(getPlugin(), 10);
	}

	@Override
	public void onDisable() {
		super.onDisable();
	}

}
