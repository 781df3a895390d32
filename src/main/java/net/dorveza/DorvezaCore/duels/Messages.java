/*
 * Holds the duel feature's player-facing texts as constants. Each constant pairs a localization
 * key with default text that uses & colour codes and %name% tokens. Keys are grouped by prefix,
 * mostly after the command that sends them. Callers send a message with msg, optionally passing
 * token and value pairs; for example, DuelCommand passes "%l%" and the weekly limit to
 * WEEKLY_DUEL_LIMIT.
 */
package net.dorveza.DorvezaCore.duels;

import net.dorveza.DorvezaCore.Localization;

public class Messages {

    /**
     * Usage line for /1v1 (alias duel), sent when no target name is given.
     */
    public static final Localization.Message USAGE = new Localization.Message("1v1.usage", "Usage: /duel <player>");
    public static final Localization.Message CANNOT_USE_ARENA = new Localization.Message("1v1.cannot-use-arena", "&cYou cannot use this arena!");
    public static final Localization.Message CANNOT_USE_KIT = new Localization.Message("1v1.cannot-use-kit", "&cYou cannot use this kit!");
    /**
     * Uses a bare %s slot instead of a named token. The 30-second window is written literally into
     * this text and the next two, not taken from any setting here.
     */
    public static final Localization.Message REQUEST_SENT = new Localization.Message("1v1.request-sent", "&fYour duel request was sent to &b%s! &fThey have 30 seconds to deal with it...");
    /**
     * %sender%, %kit% and %arena% name the challenger and the chosen options, and \n splits the
     * text over two chat lines.
     */
    public static final Localization.Message NEW_DUEL_REQUEST = new Localization.Message("1v1.new-duel-request", "&b%sender% &fhas requested a &bduel&f using kit &6%kit% &fon the &6%arena% &farena!\nYou have &c30 seconds &fto deal with this request.");
    /**
     * The sumo variant names neither kit nor arena, so only %sender% applies.
     */
    public static final Localization.Message NEW_DUEL_REQUEST_SUMO = new Localization.Message("1v1.new-duel-request-sumo", "&b%sender% &fhas requested a &6sumo &b1v1&f!\nYou have &c30 seconds &fto deal with this request.");
    public static final Localization.Message NO_DUEL_YOURSELF = new Localization.Message("1v1.no-duel-yourself", "&cYou can't duel yourself!");
    /**
     * DuelAcceptCommand sends DONE_ACCEPT to the player answering a request, while ACCEPTED and
     * REJECTED below are worded for the challenger.
     */
    public static final Localization.Message DONE_ACCEPT = new Localization.Message("duelaccept.done", "&bGreat! &fGive us a few moments while we set everything up...");
    public static final Localization.Message DONE_REJECT = new Localization.Message("duelreject.done", "&bGot it! &fWe'll inform the player...");
    public static final Localization.Message ACCEPTED = new Localization.Message("1v1.accepted", "&bYour request was &aaccepted&b! &fGive us a few moments while we set everything up...");
    public static final Localization.Message REJECTED = new Localization.Message("1v1.rejected", "&bYour request was &crejected&b!");
    /**
     * Shown by /duelkit when arguments are missing, both at the root command and in the Edit and
     * Delete subcommands.
     */
    public static final Localization.Message DUELKIT_USAGE = new Localization.Message("duelkit.usage", "Usage: /duelkit <edit|remove> <kitname>");
    public static final Localization.Message DUELKIT_UPDATED = new Localization.Message("duelkit.kit-updated", "&bKit updated!");
    /**
     * This key has no duelkit prefix. DuelKitCommand's Delete sends it when the DELETE matched no
     * row.
     */
    public static final Localization.Message NO_SUCH_KIT = new Localization.Message("no-such-kit", "&cNo such kit was found!");
    public static final Localization.Message DUELKIT_REMOVED = new Localization.Message("duelkit.kit-removed", "&bKit removed!");
    /**
     * Sent by DuelArenaCommand when WorldEdit reports an empty clipboard, which ends the command.
     */
    public static final Localization.Message DUELARENA_EMPTY_CLIPBOARD = new Localization.Message("duelarena.empty-clipboard", "&cYour clipboard is empty!");
    public static final Localization.Message DUELARENA_FAILED = new Localization.Message("duelarena.failed-to-write", "&cFailed to write the schem to the database. Check console.");
    public static final Localization.Message DUELARENA_USAGE = new Localization.Message("duelarena.usage", "Usage: /duelarena <name>");
    /**
     * DuelArenaCommand sends the first prompt right after handing the clipboard to
     * DuelArenaBuilder. The second prompt and DUELARENA_DONE are worded for the later spawn-point
     * steps.
     */
    public static final Localization.Message DUELARENA_SELECT_P1 = new Localization.Message("duelarena.select-p1", "&bSelect the first spawn point by clicking the block below it.");
    public static final Localization.Message DUELARENA_SELECT_P2 = new Localization.Message("duelarena.select-p2", "&bGreat! Now select the second spawn point by clicking the block below it.");
    public static final Localization.Message DUELARENA_DONE = new Localization.Message("duelarena.done", "&bSaved!");
    /**
     * One rank-requirement text per tier, with a separate line saying where to get the rank.
     */
    public static final Localization.Message REQUIRED_RANK_IRON = new Localization.Message("required-rank.iron", "&cYou need &f&lIRON &crank to use this!");
    public static final Localization.Message REQUIRED_RANK_GOLD = new Localization.Message("required-rank.gold", "&cYou need &6&lGOLD &crank to use this!");
    public static final Localization.Message REQUIRED_RANK_DIAMOND = new Localization.Message("required-rank.diamond", "&cYou need &b&lDIAMOND &crank to use this!");
    public static final Localization.Message REQUIRED_RANK_PURCHASE = new Localization.Message("required-rank.purchase", "&7Get it at &5store.example");
    /**
     * Announcements use %sender% for the challenger and %receiver% for the challenged player, so
     * win and loss are worded from the challenger's side.
     */
    public static final Localization.Message ANNOUNCEMENT_DRAW = new Localization.Message("announcement.draw", "&b%sender%&f's last duel with &b%receiver% &fwas a &e&ldraw&f!");
    /**
     * On a win %lasthealth% is given for the sender and on a loss for the receiver, so it is the
     * winner's health in both cases.
     */
    public static final Localization.Message ANNOUNCEMENT_WIN = new Localization.Message("announcement.win", "&b%sender% &fchallenged &b%receiver% &fto a duel, and &a&lWON&f! &b%sender%&f's last health was &b%lasthealth%&f!");
    public static final Localization.Message ANNOUNCEMENT_LOSS = new Localization.Message("announcement.loss", "&b%sender% &fchallenged &b%receiver% &fto a duel, and &c&lLOST&f! &b%receiver%&f's last health was &b%lasthealth%&f!");
    /**
     * The party variants carry no health token.
     */
    public static final Localization.Message ANNOUNCEMENT_DRAW_PARTY = new Localization.Message("announcement.draw-party", "&b%sender%&f's last party duel with &b%receiver% &fwas a &e&ldraw&f!");
    public static final Localization.Message ANNOUNCEMENT_WIN_PARTY = new Localization.Message("announcement.win-party", "&b%sender% &fchallenged &b%receiver% &fto a duel with their &6parties&f, and they &a&lWON&f!");
    public static final Localization.Message ANNOUNCEMENT_LOSS_PARTY = new Localization.Message("announcement.loss-party", "&b%sender% &fchallenged &b%receiver% &fto a duel with their &6parties&f, and they &c&lLOST&f!");
    /**
     * %rounds% is shown over a fixed 3, so the text assumes three-round sumo matches; a %rounds%
     * of 2 reads "2/3".
     */
    public static final Localization.Message ANNOUNCEMENT_WIN_SUMO = new Localization.Message("announcement.win-sumo", "&b%sender% &fchallenged &b%receiver% &fto a &6sumo &fduel, and &a&lWON&f with &6%rounds%/3 &frounds won by &b%sender%!");
    public static final Localization.Message ANNOUNCEMENT_LOSS_SUMO = new Localization.Message("announcement.loss-sumo", "&b%sender% &fchallenged &b%receiver% &fto a &6sumo &fduel, and &c&lLOST&f with &6%rounds%/3 &frounds won by &b%receiver%!");
    /**
     * DuelCommand fills %l% with WEEKLY_LIMIT, so a limit of 5 reads "weekly limit of 5 duels".
     */
    public static final Localization.Message WEEKLY_DUEL_LIMIT = new Localization.Message("1v1.weekly-duel-limit", "&cYou have reached your weekly limit of &6%l% &cduels!\n&fPurchase a rank at &b&lstore.example!");
    /**
     * These errors are worded for the point where starting a party duel fails.
     */
    public static final Localization.Message PARTIES_DONT_MATCH = new Localization.Message("1v1.party.parties-dont-match", "&cError starting the duel: your parties don't match! Please make sure both of you have a party of the same size.");
    public static final Localization.Message PARTY_NO_SUMO = new Localization.Message("1v1.party.party-no-sumo", "&cError starting the duel: you cannot fight in parties on the sumo arena!");
    public static final Localization.Message DUEL_EXPIRED = new Localization.Message("duel-expired", "&cYour duel request expired!");

}
