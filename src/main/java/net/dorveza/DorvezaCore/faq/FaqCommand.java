/*
 * Serves a per-gamemode FAQ from faq.yml in the plugin's data folder, read once when the command
 * is constructed. loadConfig opens or creates the file, then loadData caches the initial lines and
 * the questions and answers sections found under faq.<instance name in lower case>. onCommand uses
 * only those cached values, so edits to the file take effect only when a new instance is built.
 */
package net.dorveza.DorvezaCore.faq;

import static org.bukkit.ChatColor.translateAlternateColorCodes;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

@NoConsole
public class FaqCommand extends DorvezaCommand {
    private File file;
    private YamlConfiguration yaml;

    private DorvezaCorePlugin plugin = DorvezaCorePlugin.getInstance();

    private List<String> initial;
    private ConfigurationSection questions, answers;

    public FaqCommand() {
        super("faq", "Displays a short FAQ about the gamemode.");
        loadConfig();
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // The FAQ is shown only when this instance's section exists and questions and answers hold
        // the same nonzero number of top-level keys; for example, 3 questions and 2 answers gives
        // the "No FAQ" message.
        if (yaml.contains("faq." + CoreSettings.getInstance().getThisInstance().toLowerCase())
                && questions.getKeys(false).size() > 0 && answers.getKeys(false).size() > 0
                && questions.getKeys(false).size() == answers.getKeys(false).size()) {
            Player player = (Player) sender;
            if (args.length == 1) {
                // The argument is used as a key exactly as typed, and any exception raised during
                // lookup or sending is reported as an invalid number.
                String questionNum = args[0];

                try {
                    List<String> question = getQuestion(questionNum);
                    List<String> answer = getAnswer(questionNum);

                    if (question != null && answer != null) {
                        question.forEach(message -> sender.sendMessage(translateAlternateColorCodes('&', message)));
                        player.sendMessage("");
                        answer.forEach(message -> sender.sendMessage(translateAlternateColorCodes('&', message)));
                    }
                } catch (Exception e) {
                    player.sendMessage(ChatColor.RED + "Please enter a valid number. Example: /faq 1");
                }
            } else {
                // Reached with any argument count other than one, including none.
                initial.forEach(message -> sender.sendMessage(translateAlternateColorCodes('&', message)));
                questions.getKeys(false).forEach(key -> {
                    List<String> questionLines = getQuestion(key);

                    if (questionLines != null) {
                        // Every line of a question gets its own "#key: " prefix, which runs /faq
                        // key on click and shows that command on hover.
                        questionLines.forEach(message -> player.spigot().sendMessage(new ComponentBuilder("#" + key + ": ")
                                .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/faq " + key))
                                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("/faq " + key).create()))
                                .append(translateAlternateColorCodes('&', message))
                                .create()));
                    }
                });

                player.sendMessage("");
                player.sendMessage(translateAlternateColorCodes('&', "&6In order to see the answer to a question, click them or type /faq <question number>, example /faq 1"));

            }
        } else
            sender.sendMessage(translateAlternateColorCodes('&', "&cNo FAQ for this gamemode."));
    }

    private List<String> getQuestion(String key) {
        return questions.getStringList(key);
    }

    private List<String> getAnswer(String key) {
        return answers.getStringList(key);
    }

    /**
     * Converts the delay at 20 ticks per second, so 3 seconds becomes 60 ticks, and the online
     * check happens only when scheduling, not when the task runs.
     */
    private void sendDelayedMessage(Player p, int secondsDelay, String message) {
        if (!p.isOnline())
            return;
        Bukkit.getScheduler().runTaskLater(plugin, () -> { p.sendMessage("§7" + message); }, secondsDelay * 20);
    }

    private void loadConfig() {
        file = new File(plugin.getDataFolder(), "faq.yml");
        // Both branches save at once, so a missing faq.yml is created empty.
        if (!file.exists()) {
            yaml = new YamlConfiguration();
            save();
        } else {
            yaml = YamlConfiguration.loadConfiguration(file);
            save();
        }

        // loadData reads yaml, which must be set above first.
        loadData();
    }

    private void loadData() {
        initial = yaml.getStringList("faq." + CoreSettings.getInstance().getThisInstance().toLowerCase() + ".initial");
        // Bukkit returns null for a missing section, so questions or answers stay null when the
        // file lacks them.
        questions = yaml.getConfigurationSection("faq." + CoreSettings.getInstance().getThisInstance().toLowerCase() + ".questions");
        answers = yaml.getConfigurationSection("faq." + CoreSettings.getInstance().getThisInstance().toLowerCase() + ".answers");
    }

    private void save() {
        try {
            // Failures are logged and swallowed, and loading continues with the in-memory
            // configuration.
            yaml.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Couldn't save faq yaml file.", e);
        }
    }
}
