/*
 * Lets staff edit, create and delete duel kits stored in the dorveza_duels_kits SQL table. The
 * Edit and Delete inner subcommands do the work, each running its SQL off the main thread. Edit
 * loads a kit's Base64-encoded contents, or default armour for a new kit, into a 45-slot
 * inventory. That inventory is owned by a DuelKitInventoryHolder that carries the kit name and is
 * opened on the main thread. Delete removes the row by name and reports whether anything matched.
 */
package net.dorveza.DorvezaCore.duels.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.duels.Messages;
import net.dorveza.DorvezaCore.duels.data.DuelKitInventoryHolder;
import net.dorveza.DorvezaCore.utility.CoreUtil;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;
import net.dorveza.DorvezaCore.utility.command.addons.SubCommand;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

@Permissible("dorveza.duels.duelkit")
@NoConsole
public class DuelKitCommand extends DorvezaCommand {

    private final DorvezaCorePlugin plugin;

    public DuelKitCommand(DorvezaCorePlugin plugin) {
        super("duelkit");
        this.plugin = plugin;
        addSubCommands(new Edit(), new Delete());
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // The root command only prints usage, and only when there are fewer than two arguments.
        if (args == null || args.length < 2) {
            Messages.DUELKIT_USAGE.msg(sender);
        }
    }

    @SubCommand
    public class Edit extends DorvezaCommand {

        Edit() {
            // The aliases create, editor and c all open the same editor. A name with no stored row
            // starts a new kit.
            super("edit", Arrays.asList("create", "editor", "c"));
        }

        @Override
        public void onCommand(CommandSender sender, String[] args) {
            if (args == null || args.length < 1) {
                Messages.DUELKIT_USAGE.msg(sender);
            } else {
                final String kit = args[0];
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        try {
                            try (Connection connection = CoreSettings.getInstance().getConnection()) {
                                String sql = "SELECT * FROM dorveza_duels_kits WHERE KitName = ?";
                                try (PreparedStatement st = connection.prepareStatement(sql)) {
                                    // The name is bound in lower case for the lookup.
                                    st.setString(1, kit.toLowerCase());
                                    ResultSet resultSet = st.executeQuery();
                                    // Starts as the typed name for a new kit. For an existing kit
                                    // it is replaced by the stored KitName.
                                    String kitName = kit;
                                    // Fixed layout: slots 0–35 hold items, 36–39 armour and 40–44
                                    // barrier filler.
                                    ItemStack[] contents = new ItemStack[45];
                                    if (resultSet.next()) {
                                        kitName = resultSet.getString("KitName");
                                        ItemStack[] dbContents = CoreUtil.itemStackArrayFromBase64(resultSet.getString("Contents"));
                                        // A stored array must be at most 45 long, or arraycopy
                                        // throws. Shorter arrays leave the remaining slots null.
                                        System.arraycopy(dbContents, 0, contents, 0, dbContents.length);
                                    } else {
                                        // A new kit starts with chainmail armour in slots 36–39,
                                        // from helmet to boots.
                                        contents[36] = new ItemStack(Material.CHAINMAIL_HELMET);
                                        contents[37] = new ItemStack(Material.CHAINMAIL_CHESTPLATE);
                                        contents[38] = new ItemStack(Material.CHAINMAIL_LEGGINGS);
                                        contents[39] = new ItemStack(Material.CHAINMAIL_BOOTS);
                                    }
                                    DuelKitInventoryHolder holder = new DuelKitInventoryHolder(kitName);
                                    Inventory inventory = Bukkit.createInventory(holder, 45, "EDIT/CREATE 1v1 KIT: " + kitName);
                                    // Slots 40–44 are set to barriers after loading, overwriting
                                    // anything stored there.
                                    for (int i = 40; i < 45; i++) {
                                        contents[i] = new ItemStack(Material.BARRIER);
                                    }
                                    inventory.setContents(contents);
                                    // The holder is given the inventory only after its contents
                                    // are set.
                                    holder.setInventory(inventory);
                                    // Opening an inventory must happen on the main thread, so the
                                    // task is scheduled back with runTask.
                                    new BukkitRunnable() {
                                        @Override
                                        public void run() {
                                            ((Player) sender).openInventory(inventory);
                                        }
                                    }.runTask(plugin);

                                }
                            }
                        } catch (SQLException e) {
                            // An SQL failure is rethrown unchecked inside the async task, and the
                            // player gets no message.
                            throw new RuntimeException(e);
                        }

                    }
                }.runTaskAsynchronously(plugin);
            }
        }
    }

    @SubCommand
    public class Delete extends DorvezaCommand {

        Delete() {
            // The aliases remove, r and d all reach this delete.
            super("delete", Arrays.asList("remove", "r", "d"));
        }

        @Override
        public void onCommand(CommandSender sender, String[] args) {
            if (args == null || args.length < 1) {
                Messages.DUELKIT_USAGE.msg(sender);
            } else {
                final String kit = args[0];
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                try {
                                    try (Connection connection = CoreSettings.getInstance().getConnection()) {
                                        String sql = "DELETE FROM dorveza_duels_kits WHERE KitName = ?";
                                        try (PreparedStatement st = connection.prepareStatement(sql)) {
                                            // The name is bound exactly as typed; unlike Edit, it
                                            // is not lowercased.
                                            st.setString(1, kit);
                                            st.executeUpdate();
                                            // An update count of zero means no row matched, which
                                            // is reported as NO_SUCH_KIT; any other count is
                                            // reported as removed.
                                            if (st.getUpdateCount() == 0) {
                                                Messages.NO_SUCH_KIT.msg(sender);
                                            } else {
                                                Messages.DUELKIT_REMOVED.msg(sender);
                                            }
                                        }
                                    }
                                } catch (SQLException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        }.runTaskAsynchronously(plugin);
                    }
                }.runTaskAsynchronously(plugin);
            }
        }
    }

}
