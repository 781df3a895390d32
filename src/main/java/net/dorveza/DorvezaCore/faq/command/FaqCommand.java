/*
 * Implements /faq, answering from questions and answers that are loaded asynchronously for this
 * instance when the command is constructed. With no argument it lists every question as a
 * clickable "#id: " line. With one argument it prints that question followed by its answer lines.
 * Both maps are keyed by the same database id and filled in the same loop, so they stay in step.
 */
package net.dorveza.DorvezaCore.faq.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.dorveza.DorvezaCore.CoreSettings;
import net.dorveza.DorvezaCore.Localization;
import net.dorveza.DorvezaCore.DorvezaCorePlugin;
import net.dorveza.DorvezaCore.faq.Messages;
import net.dorveza.DorvezaCore.utility.command.DorvezaCommand;
import net.dorveza.DorvezaCore.utility.command.addons.NoConsole;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@NoConsole
public class FaqCommand extends DorvezaCommand {
    private Map<Integer, String> questions = Collections.synchronizedMap(new HashMap<>());
    private Map<Integer, List<String>> answers = Collections.synchronizedMap(new HashMap<>());

    public FaqCommand() {
        super("faq");
        load();
    }

    @Override
    public void onCommand(CommandSender sender, String[] args) {
        // No FAQ
        if (questions.isEmpty() || answers.isEmpty() || questions.size() != answers.size()) {
            Messages.NO_FAQ.msg(sender);
            return;
        }

        Player player = ((Player) sender);
        // Any argument count other than one, including zero, shows the list.
        if (args.length == 1) {
            try {
                // A non-number such as "/faq abc" throws and ends in INVALID_NUMBER; a number with
                // no stored question, such as 99 when only 1–3 exist, sends nothing.
                int questionNum = Integer.parseInt(args[0]);
                String question = getQuestion(questionNum);
                List<String> answer = getAnswer(questionNum);
                if (question != null && answer != null) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', question));
                    // An empty line separates the question from its answer.
                    player.sendMessage("");
                    answer.forEach(line -> sender.sendMessage(ChatColor.translateAlternateColorCodes('&', line)));
                }
            }
            catch (Exception e) {
                Messages.INVALID_NUMBER.msg(sender);
            }
        }
        else {
            Messages.INITIAL.msg(player, "%gamemode%", Localization.Global.SERVER_NAME.getMessage());

            // Questions appear in HashMap iteration order, which is not guaranteed to follow the
            // ids.
            questions.forEach((id, question) -> {
                // Rows with a null question are left out of the list but still count in the size
                // check above.
                if (question == null) return;
                player.spigot().sendMessage(
                        new ComponentBuilder("#" + id + ": ")
                                .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/faq " + id))
                                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("/faq " + id).create()))
                                .append(ChatColor.translateAlternateColorCodes('&', question))
                                .create()
                );
            });
            player.sendMessage("");
            Messages.INSTRUCTIONS.msg(sender);
        }
    }

    private String getQuestion(int id) {
        return questions.get(id);
    }

    private List<String> getAnswer(int id) {
        return answers.get(id);
    }

    public void load() {
        Bukkit.getScheduler().runTaskAsynchronously(DorvezaCorePlugin.getInstance(), () -> {
            try (Connection connection = CoreSettings.getInstance().getConnection()) {
                // Get Questions
                PreparedStatement statement = connection.prepareStatement("SELECT `id`, `question`, `answer` FROM dorveza_faq_questions WHERE instance = ?");
                statement.setString(1, CoreSettings.getInstance().getThisInstance());

                ResultSet set = statement.executeQuery();
                while (set.next()) {
                    int id = set.getInt("id");
                    String question = set.getString("question");
                    String answer = set.getString("answer");
                    List<String> answerList;
                    // Answers are stored as newline-separated text, so "Yes\nSee /rules" becomes
                    // two chat lines; a null answer becomes an empty list so that the id still
                    // appears in both maps.
                    if (answer != null) answerList = new ArrayList<>(Arrays.asList(answer.split("\n")));
                    else answerList = new ArrayList<>();
                    // A repeated id overwrites the earlier row in both maps.
                    questions.put(id, question);
                    answers.put(id, answerList);
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }
}
