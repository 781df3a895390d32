/*
 * Builds one page of the report list from Report's newest-first set, showing up to 36 reports as
 * player heads with reason, server, reporter, age and id in the lore. Clicking a head opens
 * FinishReportGui for that report. The arrow buttons rebuild the list for the previous or next
 * page.
 */
package net.dorveza.DorvezaCore.reportguis.gui;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.dorveza.DorvezaCore.guis.dynamicnew.DynamicGui;
import net.dorveza.DorvezaCore.reportguis.Report;
import net.dorveza.DorvezaCore.utility.CoreUtil;
import net.dorveza.DorvezaCore.utility.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class ReportsGui extends DynamicGui {

    private final static ItemStack BACK = new ItemBuilder(Material.ARROW).setDisplayName(ChatColor.YELLOW + "" + ChatColor.GOLD + "Go Back").build();
    private final static ItemStack NEXT = new ItemBuilder(Material.ARROW).setDisplayName(ChatColor.YELLOW + "" + ChatColor.GOLD + "Next").build();


    public ReportsGui(int page) {

        super(ChatColor.AQUA + "" + ChatColor.BOLD + "Reports List - Page " + page, 6);
        // Read once, so every head's age is measured from when this page was built rather than
        // when it is shown.
        long now = System.currentTimeMillis();
        // Page n skips (n - 1) * 36 reports; page 2, for example, shows the 37th to 72nd newest.
        Report.getReports().stream().skip((page - 1) * (6 * 6)).limit(36).forEach(report -> addItemInteraction(p -> {
            ItemStack item = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
            SkullMeta skullMeta = (SkullMeta) Bukkit.getItemFactory().getItemMeta(Material.SKULL_ITEM);
            skullMeta.setOwner(report.getName());
            skullMeta.setDisplayName(ChatColor.RED + report.getName());
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.WHITE + "Reported For: " + ChatColor.AQUA + report.getReason());
            lore.add(ChatColor.WHITE + "Reported On: " + ChatColor.GREEN + report.getCurrentServer());
            lore.add(ChatColor.WHITE + "Reported By: " + ChatColor.GOLD + report.getReportedBy());
            lore.add(ChatColor.WHITE + "Reported Time: " + ChatColor.GRAY +
                    CoreUtil.niceFormat(Long.valueOf((now - report.getTimestamp()) / 1000).intValue()) + " ago");
            lore.add(ChatColor.WHITE + "Report Number: " + ChatColor.DARK_GRAY + report.getId());
            skullMeta.setLore(lore);
            item.setItemMeta(skullMeta);
            return item;
        }, (p, ev) -> new FinishReportGui(report).open(p)));

        if (page > 1) {
            setItemInteraction(45, new ItemBuilder(BACK).build(), (p, ev) -> new ReportsGui(page - 1).open(p));
        }

        // Next appears only when more reports exist than fit on this page and the pages before it.
        // With 40 reports, page 1 has it (40 > 36) and page 2 does not (40 > 72 fails).
        if (Report.getReports().size() > (page * (6 * 6))) {
            setItemInteraction(53, new ItemBuilder(NEXT).build(), (p, ev) -> new ReportsGui(page + 1).open(p));
        }

    }


}
