/*
 * Declares the FAQ chat messages, each a localization key with a default text that uses & color
 * codes, and registers them under the dorveza.faq group so Localization can serve them.
 */
package net.dorveza.DorvezaCore.faq;

import net.dorveza.DorvezaCore.Localization;

public class Messages {

    public static final Localization.Message CHECK_FAQ = new Localization.Message("faq.check-faq", "&aHave a question? Our &c&l/faq &amight have an answer! &aClick &6&lhere &ato view the faq.");
    public static final Localization.Message NO_FAQ = new Localization.Message("faq.no-faq", "&cNo FAQ for this gamemode.");
    public static final Localization.Message INVALID_NUMBER = new Localization.Message("faq.invalid-number", "&cPlease enter a valid number. Example: /faq 1");
    public static final Localization.Message INSTRUCTIONS = new Localization.Message("faq.instructions", "&eIn order to see the answer to a question, click them or type /faq <question number>, example /faq 1.");
    /**
     * %gamemode% is replaced with the server name when /faq lists the questions.
     */
    public static final Localization.Message INITIAL = new Localization.Message("faq.initial", "&a-- &n%gamemode% &e&lFAQ &r&a--\n&e&lWhat would you like to know?\n");

    /**
     * FaqComponent calls this on enable, before it creates the command and listener that send
     * these messages.
     */
    static void loadMessages() {
        Localization.getInstance().registerMessages("dorveza.faq", CHECK_FAQ, NO_FAQ, INVALID_NUMBER, INSTRUCTIONS, INITIAL);
    }
}
