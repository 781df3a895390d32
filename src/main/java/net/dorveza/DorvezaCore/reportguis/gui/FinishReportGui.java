/*
 * Offers two actions on one report picked from the list: marking it dealt with or deleting it.
 * Each click publishes a JSON message with the report id and the clicking player's UUID to the
 * Redis "Reports" channel on an async task. The player is then sent back to page one of the list.
 */
package net.dorveza.DorvezaCore.reportguis.gui;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.guis.dynamicnew.DynamicGui;
import net.dorveza.DorvezaCore.reportguis.Report;
import net.dorveza.DorvezaCore.utility.AsyncScheduler;
import net.dorveza.DorvezaCore.utility.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import redis.clients.jedis.Jedis;

public class FinishReportGui extends DynamicGui{
    private final static ItemStack DEAL_WITH = new ItemBuilder(Material.STAINED_GLASS).setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Dealt With").setData((byte) 5).build();
    private final static ItemStack DELETE = new ItemBuilder(Material.STAINED_GLASS).setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "Delete").setData((byte) 6).build();

    FinishReportGui(Report report) {
        super(ChatColor.AQUA + "" + ChatColor.BOLD + "Report #" + report.getId(), 3);
        // The local store is not changed here. The report stays in the list until RedisHandler
        // receives a remove message for its id.
        setItemInteraction(11, new ItemBuilder(DEAL_WITH).build(), (p, ev) -> {
            AsyncScheduler.runTask(DorvezaCorePlugin.getInstance(), () -> {
                Map<String, Object> map = new HashMap<>();
                map.put("action", "guiDealt");
                map.put("id", report.getId());
                map.put("dealtBy", p.getUniqueId().toString());

                try (Jedis jedis = DorvezaCorePlugin.getInstance().getJedis()) {
                    jedis.publish("Reports", new Gson().toJson(map));
                }
            });
            // The list reopens right away without waiting for the publish, so it can still show
            // this report.
            new ReportsGui(1).open(p);
        });
        // Delete publishes guiRemove with removedBy, where the other button publishes guiDealt
        // with dealtBy.
        setItemInteraction(15, new ItemBuilder(DELETE).build(), (p, ev) -> {
            AsyncScheduler.runTask(DorvezaCorePlugin.getInstance(), () -> {
                Map<String, Object> map = new HashMap<>();
                map.put("action", "guiRemove");
                map.put("id", report.getId());
                map.put("removedBy", p.getUniqueId().toString());

                try (Jedis jedis = DorvezaCorePlugin.getInstance().getJedis()) {
                    jedis.publish("Reports", new Gson().toJson(map));
                }
            });
            new ReportsGui(1).open(p);
        });
    }
}
