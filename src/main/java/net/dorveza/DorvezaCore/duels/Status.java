/*
 * Status values, from awaiting and preparing through ready and busy to fatal and unknown.
 */
package net.dorveza.DorvezaCore.duels;

public enum Status {

    AWAITING,
    PREPARING,
    READY,
    BUSY,
    FATAL,
    UNKNOWN;

}
