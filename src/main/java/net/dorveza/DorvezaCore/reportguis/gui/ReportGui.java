/*
 * Shows a one-row menu of report reasons for a named player. Clicking a reason sends the report
 * through Report.send, with the reason's text as the description, and closes the menu.
 */
package net.dorveza.DorvezaCore.reportguis.gui;

import java.util.Arrays;
import java.util.Comparator;

import net.md_5.bungee.api.ChatColor;
import net.dorveza.DorvezaCore.guis.dynamicnew.DynamicGui;
import net.dorveza.DorvezaCore.reportguis.Report;
import net.dorveza.DorvezaCore.utility.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ReportGui extends DynamicGui {

    /**
     * Nine reasons, each pairing the text sent in the report with the icon shown for it.
     */
    enum ReportType {
        PVP_HACKS("PvP Hacks",
                new ItemBuilder(Material.DIAMOND_SWORD).setDisplayName(ChatColor.YELLOW + "" + ChatColor.GOLD + "PvP Hacks").build()),
        MOVEMENT_HACKS("Movement Hacks",
                new ItemBuilder(Material.DIAMOND_BOOTS).setDisplayName(ChatColor.YELLOW + "" + ChatColor.GOLD + "Movement Hacks").build()),
        XRAY_HACKS("Xray Hacks",
                new ItemBuilder(Material.DIAMOND_ORE).setDisplayName(ChatColor.YELLOW + "" + ChatColor.GOLD + "Xray Hacks").build()),
        BUG_ABUSE("Bug Abuse",
                new ItemBuilder(Material.TNT).setDisplayName(ChatColor.YELLOW + "" + ChatColor.GOLD + "Bug Abuse").build()),
        INAPPROPRIATE_NAME_SKIN_PLOT("Inappropriate Name/Skin/Plot",
                new ItemBuilder(Material.GRASS).setDisplayName(ChatColor.YELLOW + "" + ChatColor.GOLD + "Inappropriate Name/Skin/Plot").build()),
        BOT("Bot",
                new ItemBuilder(Material.BARRIER).setDisplayName(ChatColor.YELLOW + "" + ChatColor.GOLD + "Bot").build()),
        /**
         * Three reasons share the sign icon, so players can tell them apart only by display name.
         */
        SPAM("Spam",
                new ItemBuilder(Material.SIGN).setDisplayName(ChatColor.YELLOW + "" + ChatColor.GOLD + "Spam").build()),
        INAPPROPRIATE_LANGUAGE("Inappropriate Language",
                new ItemBuilder(Material.SIGN).setDisplayName(ChatColor.YELLOW + "" + ChatColor.GOLD + "Inappropriate Language").build()),
        TARGETED_DISRESPECT("Targeted Disrespect",
                new ItemBuilder(Material.SIGN).setDisplayName(ChatColor.YELLOW + "" + ChatColor.GOLD + "Targeted Disrespect").build());

        private final ItemStack itemStack;
        private final String description;

        ReportType(String description, ItemStack itemStack) {
            this.description = description;
            this.itemStack = itemStack;
        }
    }

    /**
     * The target name appears in the title and is also what gets sent as the reported player;
     * ReportCommand passes the name it resolved.
     */
    public ReportGui(String target) {
        super(ChatColor.AQUA + "" + ChatColor.BOLD + "Report " + target, 1);
        // Buttons are added in alphabetical order of constant name, not in declaration order: BOT,
        // BUG_ABUSE, INAPPROPRIATE_LANGUAGE, INAPPROPRIATE_NAME_SKIN_PLOT, MOVEMENT_HACKS,
        // PVP_HACKS, SPAM, TARGETED_DISRESPECT, XRAY_HACKS.
        Arrays.stream(ReportType.values()).sorted(Comparator.comparing(Enum::name)).forEach(t -> {
            addItemInteraction(p -> t.itemStack, (p, i) -> {
                // The reporter is the clicking player's UUID, and the reported name is the target
                // given to the constructor.
                Report.send(p.getUniqueId(), target, t.description);
                p.closeInventory();
            });
        });
    }

}
