/*
 * Holds the default texts for the paper command's messages and registers messages with the shared
 * Localization.
 */
package net.dorveza.DorvezaCore.papers;

import net.dorveza.DorvezaCore.Localization;

public class Messages {

    public static final Localization.Message PAPER_NOT_FOUND = new Localization.Message("paper-not-found", "&cPaper not found!");
    public static final Localization.Message PAPER_USAGE = new Localization.Message("usage", "&b/paper &7<give|reload> &a[player] [handle] [amount]");
    public static final Localization.Message PAPER_GIVE_USAGE = new Localization.Message("give-usage", "&b/paper &7give &a<player> <handle> [amount]");
    public static final Localization.Message DONE = new Localization.Message("done", "&aDone!");

    /**
     * Registers the usage, give-usage and not-found messages under the "dorveza.core.papers" key.
     */
    public static void init() {
        Localization.getInstance()
                .registerMessages(
                        "dorveza.core.papers",
                        PAPER_USAGE,
                        PAPER_GIVE_USAGE,
                        PAPER_NOT_FOUND
                );
    }

}
