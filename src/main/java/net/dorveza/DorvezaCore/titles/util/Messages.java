/*
 * Holds the chat texts for the custom title and custom name colour commands as
 * Localization.Message constants, each pairing a key with a default text, and hands them to the
 * shared Localization instance under the dorveza.core.customtitle namespace when init is called.
 * The texts use &-prefixed colour codes, and tokens such as %name%, %title% and %time% are
 * placeholders inside the text.
 */
package net.dorveza.DorvezaCore.titles.util;

import net.dorveza.DorvezaCore.Localization;

public class Messages {
    /**
     * The 13-character limit and the language rule appear only in this text; nothing in this class
     * checks a title against them.
     */
    public static final Localization.Message TITLE_UNACCEPTABLE = new Localization.Message("unacceptable", "&cThat title is too long (max 13 characters) or contains forbidden language.");
    public static final Localization.Message NAME_UNACCEPTABLE = new Localization.Message("name.unacceptable", "&cThat name does not match your current IGN. Pay attention to case sensitivity.");
    public static final Localization.Message NAME_COLOR_UNACCEPTABLE = new Localization.Message("namecolor.unacceptable", "&cThat name has too many colors. Limit of two.");
    /**
     * The text spans three chat lines joined with \n, and %name% is the token for the previewed
     * name; the second line tells the player that only /confirm accepts and any other input
     * cancels.
     */
    public static final Localization.Message CONFIRM_NAME_SET = new Localization.Message("confirm-set", "&bYour name will look like this: &r%name%\n&aType &6/confirm &ato confirm. Type anything else to cancel.\n&eYou will not be able to edit this name for a week.");
    public static final Localization.Message CONFIRM_NAME_RESET = new Localization.Message("confirm-reset", "&bYou are about to remove your custom name color.\n&aType &6/confirm &ato confirm. Type anything else to cancel.\n&eYou will not be able to set a name color for a week since you created it.");
    /**
     * Same three-line layout as the name confirmation, with %title% as the preview token.
     */
    public static final Localization.Message CONFIRM_TITLE_SET = new Localization.Message("title.confirm-set", "&bYour title will look like this: &r%title%\n&aType &6/confirm &ato confirm. Type anything else to cancel.\n&eYou will not be able to edit this title for a week.");
    public static final Localization.Message CONFIRM_TITLE_RESET = new Localization.Message("title.confirm-reset", "&bYou are about to remove your custom title.\n&aType &6/confirm &ato confirm. Type anything else to cancel.\n&eYou will not be able to set a title for a week since you created it.");
    public static final Localization.Message CANCELLED = new Localization.Message("cancelled", "&aCancelled!");
    /**
     * %time% is the token for how long the lock still lasts; the text points the player to the
     * reset subcommand as the way out.
     */
    public static final Localization.Message TITLE_LOCKED = new Localization.Message("title.locked", "&cYou can edit your custom title in %time%. To remove it, use &e/customtitle reset");
    public static final Localization.Message NAME_COLOR_LOCKED = new Localization.Message("namecolor.locked", "&cYou can edit your custom name color in %time%. To remove it, use &e/customnamecolor reset");
    public static final Localization.Message TITLE_DONE = new Localization.Message("title.done", "&aTitle set!");
    public static final Localization.Message NAME_COLOR_DONE = new Localization.Message("namecolor.done", "&aName color set!");
    /**
     * Usage lines are built from colour codes around the command name, subcommand and argument
     * placeholder.
     */
    public static final Localization.Message PREFIX_USAGE = new Localization.Message("prefix.usage", "&7/&bcustomtitle &7prefix &a<your suffix>");
    public static final Localization.Message SUFFIX_USAGE = new Localization.Message("suffix.usage", "&7/&bcustomtitle &7suffix &a<your suffix>");
    public static final Localization.Message SET_USAGE = new Localization.Message("set.usage", "&7/&bcustomnamecolor &7set &a<your name color>");
    public static final Localization.Message NO_TITLE = new Localization.Message("no-title", "&cYou don't have a custom title.");
    public static final Localization.Message NO_NAME = new Localization.Message("no-name", "&cYou don't have a custom name color.");

    /**
     * Only the constants passed in this call are registered, and their order here differs from the
     * declaration order; a new constant must be added to this list to be registered with the
     * others.
     */
    public static void init() {
        Localization.getInstance().registerMessages("dorveza.core.customtitle",
            TITLE_UNACCEPTABLE,
            NAME_UNACCEPTABLE,
            NAME_COLOR_UNACCEPTABLE,
            CONFIRM_TITLE_SET,
            CONFIRM_TITLE_RESET,
            CONFIRM_NAME_SET,
            CONFIRM_NAME_RESET,
            CANCELLED,
            TITLE_LOCKED,
            NAME_COLOR_LOCKED,
            TITLE_DONE,
            NAME_COLOR_DONE,
            PREFIX_USAGE,
            SUFFIX_USAGE,
            NO_TITLE,
            SET_USAGE
        );
    }
}
