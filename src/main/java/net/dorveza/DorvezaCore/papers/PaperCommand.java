/*
 * Provides the /paper command with give and reload subcommands, each gated by the same permission.
 * A bare /paper prints the usage message. Give builds papers through BasePaper and hands them to
 * an online player. Reload makes the owning component re-read the paper config.
 */
package net.dorveza.DorvezaCore.papers;

import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.utility.command.InventoryUtil;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.Permissible;
import net.dorveza.DorvezaCore.utility.command.addons.SubCommand;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Permissible("dorveza.core.paper")
public class PaperCommand extends DorvezaCommand {

    private final PaperComponent component;

    public PaperCommand(PaperComponent component) {
        super("paper");
        this.component = component;
        addSubCommands(new Give(), new Reload());
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        Messages.PAPER_USAGE.msg(sender);
    }

    @SubCommand
    @Permissible("dorveza.core.paper")
    public class Give extends DorvezaCommand {

        public Give() {
            super("give");
        }

        @Override
        public void onCommand(CommandSender sender, String[] args) {
            // Arguments are player, handle, optional amount and optional param; param is read only
            // when an amount is also given.
            int amount = 1;
            if (args.length < 2) {
                Messages.PAPER_GIVE_USAGE.msg(sender);
                return;
            }

            Player player = Bukkit.getPlayer(args[0]);
            if (player == null || !player.isOnline()) {
                Localization.Global.PLAYER_NOT_FOUND.msg(sender);
                return;
            }

            // With no fourth argument the param is the text "null", which kit and money papers
            // then print in their last lore line.
            String rawParam = "null";
            if (args.length > 2){
                try {
                    amount = Integer.parseInt(args[2]);
                } catch(NumberFormatException nfe) {
                    Localization.Global.INVALID_INTEGER.msg(sender);
                    return;
                }
                if (args.length > 3){
                    rawParam = args[3];
                }
            }

            // param gets the narrowest type that parses: "5" becomes Integer 5, "2.5" becomes
            // Double 2.5, and "abc" stays a String.
            Object param;
            try {
                param = Integer.parseInt(rawParam);
            } catch (Exception e) {
                try {
                    param = Double.parseDouble(rawParam);
                } catch (Exception e2) {
                    param = rawParam;
                }
            }

            // The lookup ignores case because the registry keys are lower-cased.
            ItemStack paper = BasePaper.getPaper(args[1], param);
            if (paper == null) {
                Messages.PAPER_NOT_FOUND.msg(sender);
                return;
            }
            // An unknown handle is reported before an amount of zero or less.
            if(amount <= 0){
                Localization.Global.INVALID_INTEGER.msg(sender);
                return;
            }
            // One paper is given here and the loop adds amount minus one more; for amount 3 that
            // is one here and two from the loop.
            InventoryUtil.giveItems(player, paper);
            for (int i = 1; i < amount; i++) // each paper its own anti-dupe id
                InventoryUtil.giveItems(player, BasePaper.getPaper(args[1], param));
            Messages.DONE.msg(sender);
        }

    }

    @SubCommand
    @Permissible("dorveza.core.paper")
    public class Reload extends DorvezaCommand {

        public Reload() {
            super("reload");
        }

        @Override
        public void onCommand(CommandSender sender, String[] args) {
            // Reload clears and rebuilds the static registry, so existing items are recognised
            // again only if their material, name and lore still match.
            component.loadConfig();
            Messages.DONE.msg(sender);
        }

    }

}
