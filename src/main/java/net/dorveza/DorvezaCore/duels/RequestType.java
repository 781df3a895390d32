/*
 * Request kinds: duel start and stop, server restart, and ping.
 */
package net.dorveza.DorvezaCore.duels;

public enum RequestType {

    DUEL_START,
    DUEL_STOP,
    SERVER_RESTART,
    PING;

}
