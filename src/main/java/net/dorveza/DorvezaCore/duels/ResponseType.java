/*
 * Response kinds, from acknowledgement and success to error, fatal and pong.
 */
package net.dorveza.DorvezaCore.duels;

public enum ResponseType {

    ACK,
    OK,
    ERROR,
    FATAL,
    PONG;

}
