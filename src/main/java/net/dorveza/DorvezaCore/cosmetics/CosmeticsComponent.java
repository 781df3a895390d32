/*
 * Sets up the cosmetics feature: settings, the cosmetics listener, the chat messages, the commands
 * and a glow colour in nametags. The static activeGlows map links each player to a glow ChatColor.
 * CosmeticsListener fills it when a player joins, and the nametag provider registered here reads
 * it. The colors BiMap pairs chat colours with Bukkit colours in both directions, so a glow
 * effect's Color can be traced back to its ChatColor. Settings are registered in onLoad. The
 * listener, messages and commands are wired in onEnable.
 */
package net.dorveza.DorvezaCore.cosmetics;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.dorveza.DorvezaCore.Component;
import net.dorveza.DorvezaCore.ConfigEntry;
import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.cosmetics.command.GlowCommand;
import net.dorveza.DorvezaCore.cosmetics.command.HeadCommand;
import net.dorveza.DorvezaCore.cosmetics.command.ToggleCosmeticsCommand;
import net.dorveza.DorvezaCore.utility.scoreboard.ScoreboardManager;

import org.bukkit.ChatColor;
import org.bukkit.Color;

public class CosmeticsComponent extends Component {

    private final DorvezaCorePlugin plugin;

	/**
	 * Shared static map from player UUID to current glow colour; a player with no entry shows no
	 * glow colour in the nametag.
	 */
	private static Map<UUID, ChatColor> activeGlows = new HashMap<>();
	/**
	 * A BiMap is used so inverse() can look up a ChatColor from a potion effect Color. Each Bukkit
	 * Color value must appear only once, since a BiMap refuses duplicate values on put.
	 */
	private static BiMap<ChatColor, Color> colors = HashBiMap.create();
	static {
		colors.put(ChatColor.WHITE, Color.WHITE);
		colors.put(ChatColor.GRAY, Color.GRAY);
		colors.put(ChatColor.BLACK, Color.BLACK);
		colors.put(ChatColor.RED, Color.RED);
		colors.put(ChatColor.DARK_RED, Color.MAROON);
		colors.put(ChatColor.YELLOW, Color.YELLOW);
		colors.put(ChatColor.GREEN, Color.GREEN);
		colors.put(ChatColor.AQUA, Color.AQUA);
		colors.put(ChatColor.DARK_AQUA, Color.TEAL);
		colors.put(ChatColor.BLUE, Color.BLUE);
		colors.put(ChatColor.DARK_BLUE, Color.NAVY);
		colors.put(ChatColor.LIGHT_PURPLE, Color.FUCHSIA);
		colors.put(ChatColor.DARK_PURPLE, Color.PURPLE);
	}

	public static BiMap<ChatColor, Color> getColors() {
		return colors;
	}

	public static Map<UUID, ChatColor> getActiveGlows() {
		return activeGlows;
	}

	/**
	 * Cooldown for the head command, default 3600; the unit is applied where the command reads it.
	 */
	public static final ConfigEntry<Integer> HEAD_COOLDOWN = new ConfigEntry<>("cosmetics", "head-cooldown", 3600);
	public static final ConfigEntry<Boolean> DISABLE_VISUAL_EFFECTS = new ConfigEntry<>("cosmetics", "disable-visual-effects", false);

    public CosmeticsComponent(DorvezaCorePlugin plugin) {
        super("cosmetics", plugin, true);
        this.plugin = plugin;
    }

	/**
	 * Settings are registered during load, before the superclass load result is returned, so they
	 * exist before onEnable runs.
	 */
	@Override
	public boolean onLoad() {
		CoreSettings.getInstance().registerSetting(HEAD_COOLDOWN, DISABLE_VISUAL_EFFECTS);

		return super.onLoad();
	}

	@Override
    public void onEnable() {
        super.onEnable();

        plugin.registerListeners(new CosmeticsListener(this));

		// Keys registered here get the "dorveza.cosmetics" prefix, which tl() adds back when
		// looking them up, for example tl("glow.toggled").
		Localization.getInstance().registerMessages("dorveza.cosmetics",
				new Localization.Message("toggled-on", "&bVisual cosmetics &fhave been toggled &aon&f!"),
				new Localization.Message("toggled-off", "&bVisual cosmetics &fhave been toggled &coff&f!"),
				new Localization.Message("head.usage", "Usage: /head <player>"),
				new Localization.Message("head.cooldown", "&cYou need to wait another &4%s &cbefore running this command again."),
				new Localization.Message("glow.not-supported", "&cGlow is not supported on this server."),
				new Localization.Message("glow.toggled", "&aGlow toggled!"),
				new Localization.Message("glow.unknown-color", "&cUnknown color!"),
				new Localization.Message("glow.access-denied", "&cYou're not allowed to use that glow color!"),
				new Localization.Message("glow.no-colors", "&eYou haven't purchased any glow color yet!"),
				new Localization.Message("glow.available-colors", "&eAvailable colors: "));

		new GlowCommand();

        plugin.getCommand("toggle-cosmetics").setExecutor(new ToggleCosmeticsCommand(plugin));
        plugin.getCommand("head").setExecutor(new HeadCommand(plugin));

		// Only the second function contributes: it returns a one-element list holding the player's
		// glow colour from activeGlows, or null when the player has no entry. The other two
		// functions always return null.
		ScoreboardManager.getInstance().registerNametag(5, (p, v) -> null, (p, v) -> activeGlows.containsKey(p.getUniqueId()) ? Collections.singletonList(activeGlows.get(p.getUniqueId())) : null, (p, v) -> null);
    }

    @Override
    public void onDisable() {
        super.onDisable();
    }

	/**
	 * Adds the component's message prefix so callers pass only the short key, such as
	 * "head.usage".
	 */
	public static String tl(String path) {
		return Localization.getInstance().tl("dorveza.cosmetics." + path);
	}

}
